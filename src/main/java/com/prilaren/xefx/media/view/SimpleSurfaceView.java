/*
 * Keeps at most one SurfaceHolder callback registered for the player.
 */
package com.prilaren.xefx.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The preview's surface; the player listens to its holder.
 */
public class SimpleSurfaceView extends SurfaceView {
    private SurfaceHolder.Callback viewListener;

    public SimpleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(SurfaceHolder.Callback listener) {
        // The old callback is removed first, so a replaced listener no longer gets surface events;
        // null only detaches.
        if (viewListener != null) {
            getHolder().removeCallback(viewListener);
        }
        viewListener = listener;
        if (listener != null) {
            getHolder().addCallback(listener);
        }
    }
}
