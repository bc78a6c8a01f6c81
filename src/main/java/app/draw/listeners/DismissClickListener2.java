package app.draw.listeners;

import android.content.DialogInterface;

import com.DorleVia.PixelStudio.activity.Draw;

public class DismissClickListener2 implements DialogInterface.OnClickListener {

    private final Draw draw;

    public DismissClickListener2(Draw draw) {

        this.draw = draw;
    }

    /**
     * Whichever button is pressed, only Draw's export progress dialog is dismissed.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        draw.exportProgressDialog.dismiss();
    }
}
