/*
 * Dismiss callback that chains dismissal: when the dialog it is attached to closes, the stored
 * FlatDialog is dismissed too, and the Draw reference goes unused.
 */
package app.draw.listeners;

import android.content.DialogInterface;

import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.activity.Draw;

public class DialogDismissListener implements DialogInterface.OnDismissListener
{
	public final Draw draw;
	public final FlatDialog dialog;

	public DialogDismissListener(Draw draw, FlatDialog dialog)
	{
		this.draw = draw;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.dialog.dismiss();
	}
}
