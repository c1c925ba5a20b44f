/*
 * Points a tap target at an on-screen View. The constructor rejects a null view. prepare waits
 * until the view is laid out, records its screen bounds, and snapshots the view into a drawable
 * when none was supplied. It then signals the caller.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.taptargetview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A {@link TapTarget} which points at a View on the screen.
 */
class ViewTarget extends TapTarget {
    final View view;

    ViewTarget(View view, CharSequence title, CharSequence description) {
        super(title, description);
        if (view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.view = view;
    }

    @Override public void prepare(final Runnable drawableLoadedCallback) {
        ViewUtils.runWhenLaidOut(view, new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                // Bounds are in screen coordinates, so a 48 by 48 view at (100, 200) gets bounds
                // (100, 200, 148, 248).
                view.getLocationOnScreen(location);
                targetBounds = new Rect(location[0], location[1],
                        location[0] + view.getWidth(),
                        location[1] + view.getHeight());
                // If a target drawable is not provided, grab the View's bitmap and construct
                // a drawable out of it.
                if (targetDrawable == null && view.getWidth() > 0 && view.getHeight() > 0) {
                    // The ARGB_8888 bitmap keeps transparency. The size check above keeps a zero
                    // width or height away from Bitmap.createBitmap, which rejects such sizes.
                    Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    view.draw(c);
                    targetDrawable = new BitmapDrawable(view.getContext().getResources(), b);
                    Drawable drawable = targetDrawable;
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(),
                            targetDrawable.getIntrinsicHeight());
                }
                // Runs in every case, including when the view has zero size and no drawable was
                // built.
                drawableLoadedCallback.run();
            }
        });
    }
}
