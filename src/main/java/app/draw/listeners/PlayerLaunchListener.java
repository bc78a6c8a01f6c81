/*
 * Opens the just-exported story in a player matching Draw.format: Player for mp4, GifPlayer for
 * gif. Each player receives the file name plus extension as the storyName extra. The draw view's
 * render thread is paused first in every case, and for any other format nothing is launched after
 * the pause.
 */
package app.draw.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.DorleVia.PixelStudio.GifPlayer;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Player;

public class PlayerLaunchListener implements View.OnClickListener
{
	public final Draw.ExportTask exportTask;

	public PlayerLaunchListener(Draw.ExportTask exportTask)
	{
		this.exportTask = exportTask;
	}

	@Override
	public void onClick(View v)
	{
		// Launch a player for the exported file
		exportTask.draw.drawView.pauseRenderThread();
		if (exportTask.draw.format.equals("mp4"))
		{
			// Launch MP4 player
			Intent mp4Play = new Intent(exportTask.draw, Player.class);

			Bundle bundle = new Bundle();
			// For example, fileName "walk" and format "mp4" give storyName "walk.mp4".
			bundle.putString("storyName", exportTask.draw.fileName + "." + exportTask.draw.format);
			mp4Play.putExtras(bundle);
			exportTask.draw.startActivity(mp4Play);
		}
		else if (exportTask.draw.format.equals("gif"))
		{
			// Launch GIF player
			Intent gifPlay = new Intent(exportTask.draw, GifPlayer.class);

			Bundle bundle = new Bundle();
			bundle.putString("storyName", exportTask.draw.fileName + "." + exportTask.draw.format);
			gifPlay.putExtras(bundle);
			exportTask.draw.startActivity(gifPlay);
		}
	}
}
