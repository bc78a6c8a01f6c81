package app;

import android.content.DialogInterface;

/**
 * Negative button of the storage permission dialog: only dismisses the dialog.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
