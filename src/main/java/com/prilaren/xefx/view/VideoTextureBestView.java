package com.prilaren.xefx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that can free its player when the screen or dialog showing it goes away.
 */
public class VideoTextureBestView extends VideoView {

    public VideoTextureBestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureBestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops playback and releases the media player; setVideoPath opens a new one.
     */
    public void release() {
        stopPlayback();
    }
}
