/*
 * Slides a view vertically by animating its top margin from a start value to an end value, with an
 * optional callback when the move ends. Both short overloads use a 200 ms duration. The view's
 * layout params must be RelativeLayout.LayoutParams, or the casts throw ClassCastException.
 */
package com.prilaren.album.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

public class AlbumAnimUtil {
    public interface AnimationListener{
        void onEnd();
    }

    public static void move(final View view, int startTopMargin, int endTopMargin) {
        move(view, startTopMargin, endTopMargin, 200, null);
    }

    public static void move(final View view, int startTopMargin, int endTopMargin, AnimationListener listener) {
        move(view, startTopMargin, endTopMargin, 200, listener);
    }

    /**
     * A null view returns at once and the listener is never called. Otherwise the view is placed
     * at the start margin and made visible before the animation begins, so it does not flash at
     * its old position.
     */
    public static void move(final View view, int startTopMargin, int endTopMargin, long duration, final AnimationListener listener) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = startTopMargin;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);
        // No target is given, so this works as a plain int ValueAnimator. Each frame writes the
        // value into topMargin and reapplies the params to force a new layout; for example, 0 to
        // -300 over 200 ms moves the view up by 300 px.
        final ValueAnimator animator = ObjectAnimator.ofInt(startTopMargin, endTopMargin);
        animator.addUpdateListener(animation -> {
            int update = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = update;
            view.setLayoutParams(params);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                if (listener != null) {
                    listener.onEnd();
                }
                // Clearing the listeners after the callback keeps the animator from holding on to
                // the view and the listener.
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
}
