/*
 * Holds the editable pixel grid as an ARGB bitmap, sized from gridColumns and gridRows as they are
 * at each reset, with every pixel starting at 0 (transparent). isPixelSet counts any nonzero ARGB
 * value as set.
 */
package app.bitmap;

import android.graphics.Bitmap;

import static app.ProjectState.gridColumns;
import static app.ProjectState.gridRows;

public class PixelCanvas {

    public Bitmap bitmap;

    public PixelCanvas() {
        reset();
    }

    public void reset() {
        int pixels[] = new int[gridColumns * gridRows];
        for (int column = 0; column < gridColumns; column++) {
            for (int row = 0; row < gridRows; row++) {
                int index = row * gridColumns + column;
                pixels[index] = 0;
            }
        }
        bitmap = Bitmap.createBitmap(pixels, gridColumns, gridRows, Bitmap.Config.ARGB_8888);
    }

    public void setPixel(int x, int y, int color) {
        if (bitmap == null)
            return;
        // createBitmap from an int array gives an immutable bitmap, so each change is made on a
        // mutable copy; references taken earlier keep the old pixels.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        newBitmap.setPixel(x, y, color);
        bitmap = newBitmap;
    }

    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    public boolean isPixelSet(int x, int y) {
        return (bitmap.getPixel(x, y) != 0);
    }
}
