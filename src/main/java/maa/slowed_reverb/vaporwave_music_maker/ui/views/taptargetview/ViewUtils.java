/*
 * Static helpers for deferring work until a View has been measured and laid out with a non-zero
 * size, and for removing a view from a ViewManager with any exception swallowed.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.taptargetview;

import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

abstract class ViewUtils {
    private static boolean isLaidOutWithSize(View view) {
        return ViewCompat.isLaidOut(view)
                && view.getWidth() > 0
                && view.getHeight() > 0;
    }

    static void runWhenLaidOut(View view, final Runnable action) {
        if (isLaidOutWithSize(view)) {
            action.run();
            return;
        }

        // Otherwise the action waits for the next global layout pass. The listener removes itself
        // before running the action, so it fires only once.
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The captured observer can stop being alive, so in that case the view's current
                // observer is used for removal.
                removeListener(observer.isAlive() ? observer : view.getViewTreeObserver(), this);
                action.run();
            }
        });
    }

    static void removeListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    static void removeViewSafely(ViewManager manager, View view) {
        if (manager == null || view == null) return;
        try {
            manager.removeView(view);
        } catch (Exception e) {
        }
    }
}
