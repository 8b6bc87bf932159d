/*
 * Shows a new-resource tutorial dialog with the resource's title and a looping video played from a
 * locally stored file. bindViews wires the VideoView listeners first and only then sets the path,
 * if the file exists. Once the video is prepared, its height is rescaled to the view's width.
 * Playback pauses and resumes as window focus changes, and dismiss releases the video before
 * closing the dialog.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.databinding.DialogTutorialResBinding;
import com.prilaren.xefx.util.cache.NewResManager;
import com.ryzenrise.seffct.R;

import java.io.File;

public class TutorialResDialog extends BaseDialog {

    private final Activity activity;
    private final NewResConfig.NewPopRes popRes;

    public TutorialResDialog(Activity activity, NewResConfig.NewPopRes popRes) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.popRes = popRes;
    }

    private DialogTutorialResBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogTutorialResBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindViews();
    }

    private void bindViews() {
        binding.nameText.setText(popRes.popTitle);

        binding.showVideo.setOnPreparedListener(this::onVideoPrepared);
        binding.showVideo.setOnCompletionListener(this::onVideoCompleted);
        binding.showVideo.setOnErrorListener(TutorialResDialog::onVideoError);

        File file = NewResManager.getPopResFile(popRes);
        // With no local file no path is set, so the dialog opens with only the title and the close
        // button.
        if (file.exists()) binding.showVideo.setVideoPath(file.getAbsolutePath());

        binding.closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onVideoPrepared(MediaPlayer mp) {
        if (mp != null) {
            // The resize is posted so that it reads the view width after layout; start() is still
            // called at once.
            binding.showVideo.post(() -> adjustVideoSize(mp));
        }
        binding.showVideo.start();
    }

    private void adjustVideoSize(MediaPlayer mp) {
        // Keeps the video's aspect ratio at the view's current width; for example, a 1080x1920
        // video in a 540-wide view gets height 1920*540/1080 = 960.
        float width = binding.showVideo.getWidth(), height = (float) mp.getVideoHeight() * width / (float) mp.getVideoWidth();

        ViewGroup.LayoutParams lp = binding.showVideo.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        binding.showVideo.setLayoutParams(lp);
    }

    private void onVideoCompleted(MediaPlayer mp) {
        // Restarting on completion makes the video loop for as long as the dialog is open.
        binding.showVideo.start();
    }

    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        // Returning true tells the MediaPlayer the error was handled, so VideoView shows no error
        // dialog of its own and the completion listener is not called.
        return true;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void pausePlayback() {
        try {
            if (binding.showVideo.canPause()) binding.showVideo.pause();
        } catch (Exception e) {
            LogUtils.logError("TutorialResDialog", "pausePlay: ", e);
        }
    }

    private void resumePlayback() {
        try {
            // canPause() is also used as the guard before resuming, so playback only resumes when
            // the player reports it can pause.
            if (binding.showVideo.canPause()) binding.showVideo.start();
        } catch (Exception e) {
            LogUtils.logError("TutorialResDialog", "resumePlay: ", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Failures while releasing are only logged, so super.dismiss() always runs and the
            // dialog still closes.
            binding.showVideo.release();
        } catch (Exception e) {
            LogUtils.logError("TutorialResDialog", "dismiss: ", e);
        }
        super.dismiss();
    }

}
