package image.gif;

import android.graphics.Bitmap;

/**
 * Bitmaps always go through bitmapPool. Arrays go through arrayPool when one is given.
 */
public final class GifBitmapProvider implements e2.a_2.a_3 {

    private final i2.d_2 bitmapPool;

    private final i2.b_2 arrayPool;

    public GifBitmapProvider(i2.d_2 bitmapPool, i2.b_2 arrayPool) {
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    @Override
    public Bitmap c(int width, int height, Bitmap.Config config) {
        return this.bitmapPool.e(width, height, config);
    }

    @Override
    public void a(Bitmap bitmap) {
        this.bitmapPool.c(bitmap);
    }

    @Override
    public byte[] b(int size) {
        i2.b_2 arrayPool = this.arrayPool;
        // Without an array pool, each request allocates a new array. The matching release method
        // then just returns.
        return arrayPool == null ? new byte[size] : (byte[]) arrayPool.c(size, byte[].class);
    }

    @Override
    public void e(byte[] bytes) {
        i2.b_2 arrayPool = this.arrayPool;
        if (arrayPool == null)
            return;
        arrayPool.put(bytes);
    }

    @Override
    public int[] d(int size) {
        i2.b_2 arrayPool = this.arrayPool;
        return arrayPool == null ? new int[size] : (int[]) arrayPool.c(size, int[].class);
    }

    @Override
    public void f(int[] array) {
        i2.b_2 arrayPool = this.arrayPool;
        if (arrayPool == null)
            return;
        arrayPool.put(array);
    }
}
