package app;

import android.os.Handler;
import android.widget.TextView;

import com.DorleVia.PixelStudio.DrawView;

import java.util.Locale;

/**
 * Plays the story in the DrawView: shows each frame for its speed's time, from the first frame
 * round to the first again, and shows the time played in the timer. While paused it waits; once
 * playing and paused are both cleared, or a newer playback has started, it ends.
 */
public class FramePlaybackTask implements Runnable {
    public final DrawView drawView;
    public final TextView timer;
    public final Handler handler;
    public boolean started = false;
    public long elapsed = 0;
    public static FramePlaybackTask current;

    public FramePlaybackTask(DrawView drawView, TextView timer, Handler handler) {
        this.drawView = drawView;
        this.timer = timer;
        this.handler = handler;
        current = this;
    }

    /**
     * Milliseconds a frame of the given speed is shown; the same amounts DrawView.addFrameTime
     * adds to the total time.
     */
    public static int frameDuration(int speed) {
        switch (speed) {
            case 2:
                return 500;
            case 3:
                return 200;
            case 4:
                return 60;
            case 5:
                return 30;
            default:
                return 1000;
        }
    }

    @Override
    public void run() {
        if (current != this) {
            return;
        }
        if (drawView.musicPaused) {
            handler.postDelayed(this, 100);
            return;
        }
        if (!drawView.playing) {
            return;
        }
        if (!started) {
            started = true;
            drawView.seekFrame(1);
        } else if (!drawView.nextFrame()) {
            elapsed = 0;
            drawView.seekFrame(1);
        }
        timer.setText(String.format(Locale.US, "%.2f s", elapsed / 1000f));
        int duration = frameDuration(drawView.getFrameSpeed());
        elapsed += duration;
        handler.postDelayed(this, duration);
    }
}
