package common.util;

import android.graphics.Bitmap;
import android.util.Log;

import app.bitmap.BitmapSnapshot;

/**
 * Frame conversions. A frame is stored in a .ps file as "speed,width,height" followed by each
 * pixel's ARGB colour in hex, row by row, all separated by commas.
 */
public class BitmapUtil {

    public static String serialize(BitmapSnapshot frame) {
        int w = frame.bitmap.getWidth(), h = frame.bitmap.getHeight();
        int[] pixels = new int[w * h];
        frame.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        StringBuilder sb = new StringBuilder().append(frame.speed).append(',').append(w).append(',').append(h);
        for (int color : pixels) {
            sb.append(',').append(Integer.toHexString(color));
        }
        return sb.toString();
    }

    /**
     * Reads a frame written by serialize into a new snapshot with its own key.
     */
    public static BitmapSnapshot deserialize(String data) {
        String[] parts = data.split(",");
        int w = Integer.parseInt(parts[1]), h = Integer.parseInt(parts[2]);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (int) Long.parseLong(parts[i + 3], 16);
        }
        BitmapSnapshot frame = new BitmapSnapshot();
        frame.speed = Integer.parseInt(parts[0]);
        frame.bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return frame;
    }

    /**
     * The bitmap's colours indexed [x][y].
     */
    public static int[][] toPixelGrid(Bitmap bitmap) {
        int[][] grid = new int[bitmap.getWidth()][bitmap.getHeight()];
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                grid[x][y] = bitmap.getPixel(x, y);
            }
        }
        return grid;
    }

    public static Bitmap toBitmap(int[][] grid) {
        int w = grid.length, h = grid[0].length;
        int[] pixels = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                pixels[x + w * y] = grid[x][y];
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static void logError(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }
}
