package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

/**
 * Redraws the drawing view of the restore task's Draw.
 */
public class RefreshCanvasRunnable implements Runnable
{
	public final Draw.RestoreTask drawHolder;

	public RefreshCanvasRunnable(Draw.RestoreTask drawHolder)
	{
		this.drawHolder = drawHolder;
	}

	@Override
	public void run()
	{
		drawHolder.draw.drawView.redraw();
	}
}
