package com.prilaren.texteditassist.bitmap;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Runs a progress value from 0 up to a maximum over a duration, easing out, and hands each value
 * to a listener.
 */
public class ProgressAnimation extends Animation {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    private float maxProgress;
    private final ProgressListener listener;

    public ProgressAnimation(long duration, float maxProgress, ProgressListener listener) {
        this.maxProgress = maxProgress;
        this.listener = listener;
        setDuration(duration);
        setInterpolator(new DecelerateInterpolator());
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        listener.onProgress(interpolatedTime * maxProgress);
    }
}
