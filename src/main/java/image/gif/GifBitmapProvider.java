/*
 * Supplies a GIF decoder with bitmaps and scratch arrays from Glide's pools and takes them back
 * when released. Bitmaps always go through the BitmapPool. The ArrayPool may be null: then arrays
 * are freshly allocated and releases are dropped.
 */
package image.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class GifBitmapProvider implements GifDecoder.BitmapProvider {

    private final BitmapPool bitmapPool;

    private final ArrayPool arrayPool;

    public GifBitmapProvider(BitmapPool bitmapPool, ArrayPool arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        // getDirty may return a reused bitmap whose pixels are not cleared, so the decoder must
        // overwrite every pixel.
        return this.bitmapPool.getDirty(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        this.bitmapPool.put(bitmap);
    }

    @Override
    public byte[] obtainByteArray(int size) {
        ArrayPool arrayPool = this.arrayPool;
        // The local copy reads the field once for both the null check and the call.
        return arrayPool == null ? new byte[size] : arrayPool.get(size, byte[].class);
    }

    @Override
    public void release(byte[] bytes) {
        ArrayPool arrayPool = this.arrayPool;
        // With no pool, the array is left for the garbage collector.
        if (arrayPool == null)
            return;
        arrayPool.put(bytes);
    }

    @Override
    public int[] obtainIntArray(int size) {
        ArrayPool arrayPool = this.arrayPool;
        return arrayPool == null ? new int[size] : arrayPool.get(size, int[].class);
    }

    @Override
    public void release(int[] array) {
        ArrayPool arrayPool = this.arrayPool;
        if (arrayPool == null)
            return;
        arrayPool.put(array);
    }
}
