package app;

import android.content.Context;

import app.bitmap.BitmapSnapshot;

import java.util.HashMap;

/**
 * Holds every frame of the open story by its key. One cache is made per process.
 */
public class FrameCache {
    public static FrameCache frameCache;
    public static Context context;

    public final HashMap<Long, BitmapSnapshot> frames = new HashMap<>();

    public FrameCache() {
        frameCache = this;
    }

    public static BitmapSnapshot getFrame(long key) {
        return frameCache.frames.get(key);
    }

    public static void saveFrame(long key, BitmapSnapshot frame) {
        frameCache.frames.put(key, frame);
    }

    public static void removeFrame(long key) {
        frameCache.frames.remove(key);
    }
}
