// Stand-in for the GIF file handle, whose real decoder is native code: reads a GIF file and
// decodes every frame up front with a pure-Java decoder, keeping the frames, their delays and
// the image size.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GifInfoHandle {
    private static final int DEFAULT_DELAY_MS = 100;

    private final int width;
    private final int height;
    private final Bitmap[] frames;
    private final int[] delays;

    /** Throws IOException if the file is missing, unreadable or not a GIF with frames. */
    public GifInfoHandle(String path) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF file: " + path);
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("Cannot decode GIF file: " + path);
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new PlainBitmapProvider(), header, ByteBuffer.wrap(data));
        width = decoder.getWidth();
        height = decoder.getHeight();
        int count = decoder.getFrameCount();
        frames = new Bitmap[count];
        delays = new int[count];
        for (int index = 0; index < count; index++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                throw new IOException("Cannot decode frame " + index + " of GIF file: " + path);
            }
            // The decoder may draw the next frame over this bitmap, so keep a copy.
            frames[index] = frame.copy(Bitmap.Config.ARGB_8888, false);
            int delay = decoder.getDelay(index);
            delays[index] = delay > 0 ? delay : DEFAULT_DELAY_MS;
        }
        decoder.clear();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumberOfFrames() {
        return frames.length;
    }

    /** The decoded frame at index, full image size. */
    public Bitmap getFrame(int index) {
        return frames[index];
    }

    /** How long the frame at index is shown, in milliseconds. */
    public int getFrameDuration(int index) {
        return delays[index];
    }

    /** Hands the decoder new buffers and bitmaps; nothing is pooled. */
    private static class PlainBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
