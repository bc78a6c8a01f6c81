/*
 * Closes the FlatDialog it was given when clicked; the Saved activity reference is stored but
 * never read.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Saved;

import app.dialog.FlatDialog;

public class SavedDismissListener implements View.OnClickListener {

    private final Saved saved;
    private final FlatDialog dialog;

    public SavedDismissListener(Saved saved, FlatDialog dialog) {
        this.saved = saved;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
