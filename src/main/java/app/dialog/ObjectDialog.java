/*
 * Plain Dialog that only applies R.style.object_dialog_style; callers set its content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.DorleVia.PixelStudio.R;

public class ObjectDialog extends Dialog {

    public ObjectDialog(Context context) {
        super(context, R.style.object_dialog_style);
    }
}
