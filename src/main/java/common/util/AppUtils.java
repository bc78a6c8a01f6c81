package common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Small string building, dialog setup and toast helpers shared by the screens and listeners.
 */
public class AppUtils {

    /**
     * Appends every part to sb, in order.
     */
    public static void appendAll(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
    }

    /**
     * Returns a new StringBuilder holding every argument, in order.
     */
    public static StringBuilder appendArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb;
    }

    /**
     * Appends a and b to sb and returns the whole text.
     */
    public static String appendPath(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * The same as appendPath, under the name some callers use.
     */
    public static String buildPath(StringBuilder sb, String a, String b) {
        return appendPath(sb, a, b);
    }

    /**
     * The same as appendPath, under the name some callers use.
     */
    public static String concat(StringBuilder sb, String a, String b) {
        return appendPath(sb, a, b);
    }

    /**
     * The same as appendPath, under the name some callers use.
     */
    public static String joinPath(StringBuilder sb, String a, String b) {
        return appendPath(sb, a, b);
    }

    /**
     * Returns a new StringBuilder that starts with text.
     */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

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
     * Shows the string stringId from res as a toast for duration (0 short, 1 long).
     */
    public static void showToast(Resources res, int stringId, Context ctx, int duration) {
        Toast.makeText(ctx, res.getString(stringId), duration).show();
    }
}
