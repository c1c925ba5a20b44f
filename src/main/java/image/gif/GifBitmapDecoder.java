/*
 * A Glide decoder that turns a GifDecoder into a pooled Bitmap resource by taking the decoder's
 * next frame. handles always returns true, so it accepts every source. Each decode advances the
 * decoder by one frame.
 */
package image.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class GifBitmapDecoder implements ResourceDecoder<GifDecoder, Bitmap> {

    private final BitmapPool bitmapPool;

    public GifBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(GifDecoder source, Options options) {
        return canDecode(source, options);
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height, Options options) {
        return decodeFrame(source, width, height, options);
    }

    // Wraps the bitmap returned by the decoder in a pooled resource.
    public Resource<Bitmap> decodeFrame(GifDecoder source, int width, int height, Options options) {
        // The width, height and options are not applied, so the frame keeps the size it was
        // decoded at. The pool receives the bitmap when the resource is recycled.
        return BitmapResource.obtain(source.getNextFrame(), this.bitmapPool);
    }

    public boolean canDecode(GifDecoder source, Options options) {
        return true;
    }
}
