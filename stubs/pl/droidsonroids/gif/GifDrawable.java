// Stand-in for the animated GIF drawable: draws the current frame of a decoded GIF scaled to its
// bounds and moves to the next frame after that frame's delay, looping forever.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    private final GifInfoHandle handle;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int frameIndex;
    private boolean running;
    private boolean scheduled;

    /**
     * Frames are advanced on the thread that draws, and the next frame is scheduled when the
     * current one is drawn, so the old drawable, the executor and the draw flag go unused.
     */
    public GifDrawable(GifInfoHandle handle, Drawable oldDrawable, ScheduledThreadPoolExecutor executor, boolean isRenderingTriggeredOnDraw) {
        this.handle = handle;
        this.running = handle.getNumberOfFrames() > 1;
    }

    public int getCurrentFrameIndex() {
        return frameIndex;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(handle.getFrame(frameIndex), null, getBounds(), paint);
        if (running && !scheduled) {
            scheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + handle.getFrameDuration(frameIndex));
        }
    }

    /** Moves to the next frame and asks to be drawn again. */
    @Override
    public void run() {
        scheduled = false;
        if (!running) {
            return;
        }
        frameIndex = (frameIndex + 1) % handle.getNumberOfFrames();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (handle.getNumberOfFrames() > 1 && !running) {
            running = true;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            scheduled = false;
            unscheduleSelf(this);
        } else if (restart) {
            frameIndex = 0;
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return handle.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return handle.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
