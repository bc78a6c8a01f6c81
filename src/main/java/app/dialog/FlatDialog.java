/*
 * Plain Dialog themed with R.style.flat_dialog_style; onCreate only defers to Dialog, so
 * subclasses supply content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.DorleVia.PixelStudio.R;

public class FlatDialog extends Dialog {

    public FlatDialog(Context context) {
        super(context, R.style.flat_dialog_style);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
