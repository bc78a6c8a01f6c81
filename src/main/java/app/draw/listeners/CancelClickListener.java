/*
 * Click handler that closes the given FlatDialog; the Draw reference is kept but onClick never
 * reads it.
 */
package app.draw.listeners;

import android.view.View;

import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.activity.Draw;

public class CancelClickListener implements View.OnClickListener
{
	public final Draw draw;
	public final FlatDialog dialog;

	public CancelClickListener(Draw draw, FlatDialog dialog)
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
