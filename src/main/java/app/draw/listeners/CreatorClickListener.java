package app.draw.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

/**
 * Opens the creator credit link from the credits dialog in a browser. A toast is shown when no app
 * can open it.
 */
public class CreatorClickListener implements View.OnClickListener {

    private final Title title;

    public CreatorClickListener(Title title) {
        this.title = title;
    }

    public void onClick(View v) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://link.example/creator"));
            title.startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(title.getApplicationContext(), R.string.no_browser_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
