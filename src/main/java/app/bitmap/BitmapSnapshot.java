package app.bitmap;

import android.graphics.Bitmap;

import static app.ProjectState.gridColumns;
import static app.ProjectState.gridRows;
import static app.ProjectState.newFrameColor;

public class BitmapSnapshot {

    public Bitmap bitmap;
    public int speed; // 1 for a new frame
    public long timestamp;
    public static long lastTimestamp;

    /**
     * Every pixel is set to newFrameColor, used as an ARGB colour. Size comes from gridColumns and
     * gridRows as they are at construction, e.g. 16x16 gives 256 ints.
     */
    public BitmapSnapshot() {
        int pixels[] = new int[gridColumns * gridRows];
        for (int column = 0; column < gridColumns; column++) {
            for (int row = 0; row < gridRows; row++) {
                // Row-major order, as createBitmap expects.
                int index = row * gridColumns + column;
                pixels[index] = newFrameColor;
            }
        }
        speed = 1;
        bitmap = Bitmap.createBitmap(pixels, gridColumns, gridRows, Bitmap.Config.ARGB_8888);
        // The key is the time, moved past the last key handed out so that snapshots made in the
        // same millisecond keep distinct keys.
        timestamp = lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
    }

    public void setPixel(int x, int y, int color) {
        if (bitmap == null)
            return;
        // Each write makes a full copy, so anyone holding the old bitmap keeps the old pixels.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        newBitmap.setPixel(x, y, color);
        bitmap = newBitmap;
    }

    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }
}
