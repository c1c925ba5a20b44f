/*
 * A Glide resource wrapping a GifDrawable that reports the drawable's size for cache accounting
 * and stops the animation before freeing it.
 */
package image.gif;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class GifDrawableResource extends DrawableResource<GifDrawable> {

    public GifDrawableResource(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public int getSize() {
        return drawable.getSize();
    }

    /**
     * The drawable is stopped before recycle() is called.
     */
    @Override
    public void recycle() {
        drawable.stop();
        drawable.recycle();
    }

    @Override
    public Class<GifDrawable> getResourceClass() {
        return GifDrawable.class;
    }

    @Override
    public void initialize() {
        // prepareToDraw builds the first frame's drawing caches ahead of its first draw.
        drawable.getFirstFrame().prepareToDraw();
    }
}
