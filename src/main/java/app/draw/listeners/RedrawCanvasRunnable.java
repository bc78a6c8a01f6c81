/*
 * Runnable that calls redraw on the draw view of the Draw reached through a StoryLoadTask, so the
 * task can post a repaint.
 */
package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

public class RedrawCanvasRunnable implements Runnable
{
	public final Draw.StoryLoadTask loadTask;

	public RedrawCanvasRunnable(Draw.StoryLoadTask loadTask)
	{
		this.loadTask = loadTask;
	}

	@Override
	public void run()
	{
		loadTask.draw.drawView.redraw();
	}
}
