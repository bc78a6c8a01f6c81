package common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Dialog setup and toast helpers shared by the screens and listeners.
 */
public class AppUtils {

    /**
     * Sets the window flags under mask, then the content view and whether the dialog can be
     * cancelled.
     */
    public static void setupDialog(Dialog dialog, int flags, int mask, int layoutResId, boolean cancelable) {
        dialog.getWindow().setFlags(flags, mask);
        dialog.setContentView(layoutResId);
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows the string stringId from res as a toast for duration (Toast.LENGTH_SHORT or LENGTH_LONG).
     */
    public static void showToast(Resources res, int stringId, Context ctx, int duration) {
        Toast.makeText(ctx, res.getString(stringId), duration).show();
    }
}
