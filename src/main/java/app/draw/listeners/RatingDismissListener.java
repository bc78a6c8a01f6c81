/*
 * Dismiss button of the rating dialog: it clears Draw.isExporting, stores showRatingDialog as
 * false in the private "PS" preferences and closes the dialog.
 */
package app.draw.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.dialog.FlatDialog;
import com.DorleVia.PixelStudio.activity.Draw;

public class RatingDismissListener implements View.OnClickListener
{
	public final Draw draw;
	public final FlatDialog dialog;

	public RatingDismissListener(Draw draw, FlatDialog dialog)
	{
		this.draw = draw;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		this.draw.isExporting = false;
		SharedPreferences.Editor spe = this.draw.getSharedPreferences("PS", Context.MODE_PRIVATE).edit();
		// This is the opposite of the value the accept button stores under the same key.
		spe.putBoolean("showRatingDialog", false);
		spe.apply();
		this.dialog.dismiss();
	}
}
