package image.gif;

public class GifDrawableResource extends q2.j_2 {

    /**
     * Wraps a GifDrawable. Size and lifecycle calls are passed to it.
     */
    public GifDrawableResource(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public int getSize() {
        return ((GifDrawable) a).i();
    }

    /**
     * The drawable is stopped before k() is called.
     */
    @Override
    public void b() {
        ((GifDrawable) a).stop();
        ((GifDrawable) a).k();
    }

    @Override
    public Class c() {
        return GifDrawable.class;
    }

    @Override
    public void initialize() {
        ((GifDrawable) a).e().prepareToDraw();
    }
}
