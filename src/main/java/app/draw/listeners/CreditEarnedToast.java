/*
 * Runnable that shows the short credit-earned toast, using the Draw activity as both Context and
 * string source, so it can be posted to the UI thread.
 */
package app.draw.listeners;

import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

public class CreditEarnedToast implements Runnable
{
	public final Draw draw;

	public CreditEarnedToast(Draw draw)
	{
		this.draw = draw;
	}

	@Override
	public void run()
	{
		Toast.makeText(this.draw, this.draw.getString(R.string.credit_earned), Toast.LENGTH_SHORT).show();
	}
}
