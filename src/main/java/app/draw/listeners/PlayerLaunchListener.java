package app.draw.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.DorleVia.PixelStudio.GifPlayer;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Player;

/**
 * Opens the exported file in the player that matches draw.format. The player receives
 * "<fileName>.<format>" as "storyName".
 */
public class PlayerLaunchListener implements View.OnClickListener
{
	public final Draw.ExportTask drawHolder;

	public PlayerLaunchListener(Draw.ExportTask drawHolder)
	{
		this.drawHolder = drawHolder;
	}

	@Override
	public void onClick(View v)
	{
		// Launch a player for the exported file
		drawHolder.draw.drawView.pauseRenderThread();
		if (drawHolder.draw.format.equals("mp4"))
		{
			// Launch MP4 player
			Intent mp4Play = new Intent(drawHolder.draw, Player.class);

			Bundle bundle = new Bundle();
			bundle.putString("storyName", drawHolder.draw.fileName + "." + drawHolder.draw.format);
			mp4Play.putExtras(bundle);
			drawHolder.draw.startActivity(mp4Play);
		}
		else if (drawHolder.draw.format.equals("gif"))
		{
			// Launch GIF player
			Intent gifPlay = new Intent(drawHolder.draw, GifPlayer.class);

			Bundle bundle = new Bundle();
			bundle.putString("storyName", drawHolder.draw.fileName + "." + drawHolder.draw.format);
			gifPlay.putExtras(bundle);
			drawHolder.draw.startActivity(gifPlay);
		}
	}
}
