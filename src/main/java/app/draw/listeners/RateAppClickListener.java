/*
 * Handles the rate button: it clears draw.isExporting and stores showRatingDialog as false in the
 * "PS" preferences. It then opens the rating link with a viewing app and closes the dialog.
 */
package app.draw.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.FlatDialog;

public class RateAppClickListener implements View.OnClickListener {

    public final Draw draw;
    public final FlatDialog dialog;

    public RateAppClickListener(Draw draw, FlatDialog dialog) {
        this.draw = draw;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        draw.isExporting = false;
        SharedPreferences.Editor toSet = draw.getSharedPreferences("PS", Activity.MODE_PRIVATE).edit();
        toSet.putBoolean("showRatingDialog", false);
        toSet.apply();
        // The preference is saved before the launch, so the prompt stays off even if no app can
        // open the link. In that case startActivity throws, the catch shows the no-browser toast,
        // and the dialog is still dismissed below.
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("https://link.example/rate"));
            draw.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(draw.getApplicationContext(), R.string.no_browser_installed, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
