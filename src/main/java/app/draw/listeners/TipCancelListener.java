/*
 * When the tip dialog is cancelled, stores showTip as false in the private "PS" preferences if the
 * checkbox is unchecked; a checked box leaves the stored value unchanged.
 */
package app.draw.listeners;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.DorleVia.PixelStudio.activity.Draw;

public class TipCancelListener implements DialogInterface.OnCancelListener
{
	public final Draw draw;
	public final CheckBox tipCheckBox;

	public TipCancelListener(Draw draw, CheckBox tipCheckBox)
	{
		this.draw = draw;
		this.tipCheckBox = tipCheckBox;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling covers back presses and outside touches where the dialog allows them, but not
		// a plain dismiss call.
		if(!tipCheckBox.isChecked())
		{
			SharedPreferences.Editor spe = this.draw.getSharedPreferences("PS", Context.MODE_PRIVATE).edit();
			spe.putBoolean("showTip", false);
			spe.apply();
		}
	}
}
