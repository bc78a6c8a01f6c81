/*
 * A click listener that ignores every click; the Title reference it stores is never read.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Title;

public class NoOpClickListener implements View.OnClickListener {

    private final Title title;

    public NoOpClickListener(Title title) {
        this.title = title;
    }

    public void onClick(View v) {
        // Do nothing.
    }
}
