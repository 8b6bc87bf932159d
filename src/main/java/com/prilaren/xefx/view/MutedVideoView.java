package com.prilaren.xefx.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;

/**
 * Video preview without sound: the player's volume is set to 0 once it is prepared, and it does
 * not take audio focus, so music of other apps keeps playing.
 */
public class MutedVideoView extends VideoTextureBestView {

    private MediaPlayer.OnPreparedListener preparedListener;

    public MutedVideoView(Context context) {
        this(context, null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MutedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        super.setOnPreparedListener(this::onPrepared);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setVolume(0f, 0f);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }
}
