/*
 * Shows the editor's loaded interstitial ad when forced or when at least 45 seconds (45000 ms)
 * have passed since ProjectState.lastEditTime. Otherwise it shows the rating dialog, unless the
 * editor is set to exit after saving.
 */
package app.draw.listeners;

import app.ProjectState;

import com.DorleVia.PixelStudio.activity.Draw;

public class AdDisplayRunnable implements Runnable {

    public final Draw draw;
    public final boolean force;

    public AdDisplayRunnable(Draw draw, boolean force) {
        this.draw = draw;
        this.force = force;
    }

    @Override
    public void run() {
        if (force || System.currentTimeMillis() - ProjectState.lastEditTime >= 45000L) {
            try {
                if (draw.interstitialAd != null && draw.interstitialAd.isLoaded()) {
                    // The timestamp is reset before showing, so a second unforced run soon after
                    // does nothing until another 45 seconds pass.
                    ProjectState.lastEditTime = System.currentTimeMillis();
                    draw.interstitialAd.show();
                } else if (!draw.exitAfterSave) {
                    Draw.showRateDialog(draw);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
