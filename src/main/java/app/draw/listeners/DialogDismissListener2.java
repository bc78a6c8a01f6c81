/*
 * When the dialog this is attached to is dismissed, it dismisses the FlatDialog it was given; the
 * Title reference is stored but never read.
 */
package app.draw.listeners;

import android.content.DialogInterface;

import com.DorleVia.PixelStudio.activity.Title;

import app.dialog.FlatDialog;

public class DialogDismissListener2 implements DialogInterface.OnDismissListener {

    private final Title title;
    private final FlatDialog dialog;

    public DialogDismissListener2(Title title, FlatDialog dialog) {
        this.title = title;
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface v) {
        dialog.dismiss();
    }
}
