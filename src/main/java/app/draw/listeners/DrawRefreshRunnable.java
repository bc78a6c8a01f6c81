/*
 * Each time it runs, it calls refreshLayout(true) on the Draw activity it was given.
 */
package app.draw.listeners;

import com.DorleVia.PixelStudio.activity.Draw;

public class DrawRefreshRunnable implements Runnable {

    private final Draw draw;

    public DrawRefreshRunnable(Draw draw) {
        this.draw = draw;
    }

    public void run() {
        draw.refreshLayout(true);
    }
}
