package com.prilaren.xefx.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bottom panels slide by animating their bottom margin, e.g. from -200dp (below the screen edge)
 * to 0. slideIn shows the view first; slideOut hides it (GONE) when done.
 */
public class AnimUtil {

    private static final long DURATION = 300L;

    public static void slideIn(View view, int fromMargin, int toMargin) {
        view.setVisibility(View.VISIBLE);
        animateMargin(view, fromMargin, toMargin, false);
    }

    public static void slideOut(View view, int fromMargin, int toMargin) {
        animateMargin(view, fromMargin, toMargin, true);
    }

    public static void showWithTranslation(View view, int fromMargin, int toMargin) {
        slideIn(view, fromMargin, toMargin);
    }

    public static void hideWithTranslation(View view, int fromMargin, int toMargin) {
        slideOut(view, fromMargin, toMargin);
    }

    private static void animateMargin(View view, int from, int to, boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
        animator.start();
    }
}
