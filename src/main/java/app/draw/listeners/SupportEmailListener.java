/*
 * Opens a chooser, started from the Draw activity, for sending an email to the support address
 * with a fixed subject about importing a sprite from a project. ACTION_SENDTO with a mailto URI
 * limits the choices to apps that handle mailto.
 */
package app.draw.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.DorleVia.PixelStudio.activity.Draw;

public class SupportEmailListener implements View.OnClickListener {

    public SupportEmailListener(Draw draw) {
        this.draw = draw;
    }

    private final Draw draw;

    @Override
    public void onClick(View view) {

        // Make the intent
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@app-support.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support - Pixel Studio - Import Sprite From Project");

        // Display
        draw.startActivity(Intent.createChooser(intent, "Send email..."));
    }
}
