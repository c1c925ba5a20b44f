/*
 * Builds a float ValueAnimator through chained setters that each change the same animator and
 * return the builder. Update listeners are attached as soon as they are set, while the end
 * listener is only stored and attached inside build. setEndListener therefore has to be called
 * before build to take effect.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.views.taptargetview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * This helper makes it easier to construct {@link ValueAnimator}s.
 */
class AnimatorBuilder {
    final ValueAnimator animator;
    /**
     * Held until build. Only the value from the most recent setEndListener call is used.
     */
    EndListener endListener;

    /**
     * Create an animator moving from 0 to 1 by default.
     */
    protected AnimatorBuilder() {
        this(false);
    }

    /**
     * @param inverse animate from 1 to 0 instead of 0 to 1
     */
    protected AnimatorBuilder(boolean inverse) {
        if (inverse) {
            animator = ValueAnimator.ofFloat(1, 0);
        } else {
            animator = ValueAnimator.ofFloat(0, 1);
        }
    }

    public ValueAnimator build() {
        if (endListener != null) {
            // The adapter lets only onAdAnimationEnd-style handling be written, overriding
            // onAnimationEnd alone. With a repeat count set, onEnd fires once after the last
            // repetition, not once per cycle.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    endListener.onEnd();
                }
            });
        }
        return animator;
    }

    public AnimatorBuilder setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }

    public AnimatorBuilder setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public AnimatorBuilder setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public AnimatorBuilder setEndListener(EndListener listener) {
        endListener = listener;
        return this;
    }

    public AnimatorBuilder setUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The cast to Float holds because both constructors create the animator with
                // ofFloat.
                listener.onUpdate((Float) animator.getAnimatedValue());
            }
        });
        return this;
    }

    public AnimatorBuilder setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
        return this;
    }

    interface UpdateListener {
        void onUpdate(float value);
    }

    interface EndListener {
        void onEnd();
    }
}
