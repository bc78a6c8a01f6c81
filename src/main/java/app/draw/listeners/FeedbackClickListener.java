/*
 * Clears draw.isExporting and opens a chooser for an email app, with the recipient and subject
 * already filled in. It then stores showRatingDialog as false in the "PS" preferences and closes
 * the dialog.
 */
package app.draw.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.DorleVia.PixelStudio.activity.Draw;

import app.dialog.FlatDialog;

public class FeedbackClickListener implements View.OnClickListener {

    public final Draw draw;
    public final FlatDialog dialog;

    public FeedbackClickListener(Draw draw, FlatDialog dialog) {
        this.draw = draw;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        draw.isExporting = false;
        Intent sendFeedback = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@apps.example", null));
        sendFeedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Pixel Studio");
        draw.startActivity(Intent.createChooser(sendFeedback, "Send email..."));
        // startActivity returns at once, so this preference is saved even if the user backs out of
        // the chooser.
        SharedPreferences.Editor toSet = draw.getSharedPreferences("PS", Activity.MODE_PRIVATE).edit();
        toSet.putBoolean("showRatingDialog", false);
        toSet.apply();
        dialog.dismiss();
    }
}
