/*
 * Runnable that calls redraw on the draw view of the Draw reached through a RestoreTask, so a
 * restore can post a repaint.
 */
package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

public class RefreshCanvasRunnable implements Runnable
{
	public final Draw.RestoreTask restoreTask;

	public RefreshCanvasRunnable(Draw.RestoreTask restoreTask)
	{
		this.restoreTask = restoreTask;
	}

	@Override
	public void run()
	{
		restoreTask.draw.drawView.redraw();
	}
}
