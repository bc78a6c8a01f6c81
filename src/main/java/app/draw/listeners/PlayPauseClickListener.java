/*
 * Toggles playback in the editor. If drawView reports musicPaused, it shows the pause icon and
 * resumes the animation; otherwise it shows the play icon and calls draw.play with the clicked
 * view.
 */
package app.draw.listeners;

import android.view.View;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

public class PlayPauseClickListener implements View.OnClickListener {

    public final Draw draw;

    public PlayPauseClickListener(Draw draw) {
        this.draw = draw;
    }

    @Override
    public void onClick(View v) {
        if (draw.drawView.musicPaused) {
            draw.pauseButton.setBackgroundResource(R.drawable.pause);
            draw.pauseButton.setVisibility(View.VISIBLE);
            draw.drawView.resumeAnimation();
        } else {
            draw.pauseButton.setBackgroundResource(R.drawable.play);
            draw.pauseButton.setVisibility(View.VISIBLE);
            draw.play(v);
        }
    }
}
