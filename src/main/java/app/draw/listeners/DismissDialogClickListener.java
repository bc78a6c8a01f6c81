/*
 * Click handler that closes the FlatDialog given to its constructor and does nothing else, leaving
 * files, preferences and activity state unchanged.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Title;

import app.dialog.FlatDialog;

public class DismissDialogClickListener implements View.OnClickListener {

    public final Title activity;
    public final FlatDialog dialog;

    public DismissDialogClickListener(Title activity, FlatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
