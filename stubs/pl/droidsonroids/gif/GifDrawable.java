/*
 * Stand-in for android-gif-drawable: the served library loads a native decoder that this host
 * can't, so frames are decoded with Glide's served gifdecoder instead.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.GifHeader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame into memory when constructed and then loops without end, whatever loop count
 * the GIF holds. The real class decodes frames natively while it plays and honours the loop count.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int width;
    private final int height;
    private int current;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            current = (current + 1) % frames.size();
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(current));
        }
    };

    public GifDrawable(byte[] bytes) throws IOException {
        this(ByteBuffer.wrap(bytes));
    }

    public GifDrawable(String filePath) throws IOException {
        this(Files.readAllBytes(Paths.get(filePath)));
    }

    public GifDrawable(ByteBuffer buffer) throws IOException {
        ByteBuffer data = buffer.asReadOnlyBuffer();
        data.position(0);
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("Not a readable GIF");
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider(), header, data);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) throw new IOException("GIF frame " + i + " can't be decoded");
            // Each frame is copied because the decoder may reuse the same bitmap for the next
            // frame.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(Math.max(decoder.getDelay(i), 20));
        }
        width = header.getWidth();
        height = header.getHeight();
    }

    /** Total length of one loop, in ms. */
    public int getDuration() {
        int total = 0;
        for (int delay : delays) total += delay;
        return total;
    }

    public void seekToFrame(int index) {
        current = Math.max(0, Math.min(index, frames.size() - 1));
        invalidateSelf();
    }

    public Bitmap seekToFrameAndGet(int index) {
        seekToFrame(index);
        return frames.get(current).copy(Bitmap.Config.ARGB_8888, false);
    }

    public void pause() {
        stop();
    }

    public boolean isPlaying() {
        return running;
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + delays.get(current));
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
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
