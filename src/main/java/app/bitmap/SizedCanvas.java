/*
 * Keeps a zero-filled ARGB bitmap of a caller-chosen width and height; setPixel writes into a
 * mutable copy and swaps it in, like the grid-sized canvas.
 */
package app.bitmap;

import android.graphics.Bitmap;

public class SizedCanvas {

    public Bitmap bitmap;
    public int width, height;

    public SizedCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        // Bitmap.createBitmap rejects non-positive sizes, so for those bitmap stays null and
        // setPixel returns without effect.
        if (width > 0 && height > 0)
            reset();
    }

    public void reset() {
        int pixels[] = new int[width * height];
        for (int column = 0; column < this.width; column++) {
            for (int row = 0; row < this.height; row++) {
                int index = row * this.width + column;
                pixels[index] = 0;
            }
        }
        bitmap = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
    }

    public void setPixel(int x, int y, int color) {
        if (bitmap == null)
            return;
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        newBitmap.setPixel(x, y, color);
        bitmap = newBitmap;
    }

    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

}
