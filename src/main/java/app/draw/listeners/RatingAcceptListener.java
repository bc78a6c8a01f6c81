/*
 * Accept button of the rating dialog: it stores showRatingDialog as true in the private "PS"
 * preferences, then closes the dialog.
 */
package app.draw.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.activity.Draw;

public class RatingAcceptListener implements View.OnClickListener
{
	public final Draw draw;
	public final FlatDialog dialog;

	public RatingAcceptListener(Draw draw, FlatDialog dialog)
	{
		this.draw = draw;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		SharedPreferences.Editor spe = this.draw.getSharedPreferences("PS", Context.MODE_PRIVATE).edit();
		spe.putBoolean("showRatingDialog", true);
		// apply writes to disk asynchronously, so the dialog closes without waiting for the write.
		spe.apply();
		this.dialog.dismiss();
	}
}
