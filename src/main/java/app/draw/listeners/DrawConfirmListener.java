/*
 * Closes the FlatDialog it was given, then opens Draw's import help dialog, so the confirm dialog
 * is gone before the help dialog appears.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.FlatDialog;

public class DrawConfirmListener implements View.OnClickListener {

    private final Draw draw;
    private final FlatDialog dialog;

    public DrawConfirmListener(Draw draw, FlatDialog dialog) {
        this.draw = draw;
        this.dialog = dialog;
    }

    public void onClick(View v) {

        dialog.dismiss();

        // Show the import help dialog
        Draw.showImportHelpDialog(draw);
    }
}
