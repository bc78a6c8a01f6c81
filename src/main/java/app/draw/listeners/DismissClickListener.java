/*
 * Click handler whose only effect is to dismiss the stored FlatDialog; the Draw reference is held
 * but not read.
 */
package app.draw.listeners;

import android.view.View;

import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.activity.Draw;

public class DismissClickListener implements View.OnClickListener
{
	public final Draw draw;
	public final FlatDialog dialog;

	public DismissClickListener(Draw draw, FlatDialog dialog)
	{
		this.draw = draw;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog.dismiss();
	}
}
