/*
 * Click handler that does nothing on click, holding only a Draw reference.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Draw;

public class IdleDrawClickListener implements View.OnClickListener
{
	public final Draw draw;

	public IdleDrawClickListener(Draw draw)
	{
		this.draw = draw;
	}

	@Override
	public void onClick(View v)
	{
	}
}
