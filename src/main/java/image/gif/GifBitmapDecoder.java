package image.gif;

import h2.v_2;

/**
 * Decodes through the given source and wraps the result with bitmapPool.
 */
public final class GifBitmapDecoder implements f2.j_2 {

    private final i2.d_2 bitmapPool;

    public GifBitmapDecoder(i2.d_2 bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean b(Object source, f2.h_2 options) {
        return canDecode((e2.a_2) source, options);
    }

    @Override
    public v_2 a(Object source, int width, int height, f2.h_2 options) {
        // width, height and options are not used when decoding.
        return decodeFrame((e2.a_2) source, width, height, options);
    }

    // Wraps the bitmap returned by the decoder in a pooled resource.
    public v_2 decodeFrame(e2.a_2 source, int width, int height, f2.h_2 options) {
        return o2.g_2.d(source.a(), this.bitmapPool);
    }

    /**
     * Accepts every source without checks.
     */
    public boolean canDecode(e2.a_2 source, f2.h_2 options) {
        return true;
    }
}
