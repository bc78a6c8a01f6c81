/*
 * Closes the FlatDialog it was given when clicked; the Title reference is stored but never read.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Title;

import app.dialog.FlatDialog;

public class TitleDismissListener implements View.OnClickListener {

    private final Title title;
    private final FlatDialog dialog;

    public TitleDismissListener(Title title, FlatDialog dialog) {
        this.title = title;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
