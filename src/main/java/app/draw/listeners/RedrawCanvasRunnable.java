package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

/**
 * Redraws the drawing view of the story-load task's Draw.
 */
public class RedrawCanvasRunnable implements Runnable
{
	public final Draw.StoryLoadTask holder;

	public RedrawCanvasRunnable(Draw.StoryLoadTask holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
		holder.draw.drawView.redraw();
	}
}
