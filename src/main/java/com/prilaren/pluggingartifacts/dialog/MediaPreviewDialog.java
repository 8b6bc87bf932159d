/*
 * Full-screen preview of a ClipInfo. showMedia stores the clip and shows the dialog, and onCreate
 * then builds either a video player or an image view depending on the clip type. For video, it
 * reads missing dimensions and rotation with MediaMetadataRetriever, fits the player container
 * inside the screen width and the player area height, and wires up play, tap-to-pause, completion
 * and seek bar handlers. While video plays, a background thread polls every 200 ms and posts seek
 * bar updates (0–100) to the UI thread. For images, it reads bounds if needed, fits the view, and
 * loads the file with Glide.
 */
package com.prilaren.pluggingartifacts.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.prilaren.feedback.util.BitmapUtil;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.pluggingartifacts.util.FitUtils;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.ryzenrise.seffct.R;

public class MediaPreviewDialog extends LayoutDialog {

    /**
     * These three views are only set for video clips and stay null for images, which is why
     * dismiss null-checks videoView.
     */
    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;

    /**
     * Must be set by showMedia before the first show, because onCreate dereferences it.
     */
    private ClipInfo media;

    public MediaPreviewDialog(Context context) {
        // -1 for both sizes is MATCH_PARENT; touching outside does not cancel, while the back key
        // does.
        super(context, R.layout.pulsely_dialog_media_preview, -1, -1, false, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // For example, a 1920 px tall screen at density 3 gives 1920 − 600 = 1320 px for the
        // player area.
        int playerAreaHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(200);
        View playerContainer = findViewById(R.id.player_container);

        // A clip that is neither video nor image gets no media view; only the close button is
        // wired.
        if (media.type.isVideo()) {

            findViewById(R.id.imageView).setVisibility(View.GONE);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // If the path cannot be opened, the retriever is released, the player is hidden,
                // and dismissal is posted 100 ms later instead of being called from inside
                // onCreate.
                retriever.setDataSource(media.path);
            } catch (Exception e) {
                release(retriever);
                playerContainer.setVisibility(View.GONE);
                closeBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
                return;
            }

            // Metadata is read only when the clip lacks a size. A missing key makes parseInt
            // throw, which takes the same release-and-dismiss path.
            if (media.sourceWidth == 0 || media.sourceHeight == 0) {
                try {
                    media.sourceWidth = Integer.parseInt(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    media.sourceHeight = Integer.parseInt(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                    release(retriever);
                    playerContainer.setVisibility(View.GONE);
                    closeBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                    return;
                }
            }

            // Writes rotation back into the caller's ClipInfo. A missing or non-numeric value
            // leaves the previous rotation unchanged.
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotate != null && rotate.length() > 0) {
                try {
                    media.rotation = Integer.parseInt(rotate);
                } catch (NumberFormatException ignored) {
                }
            }

            // Every path that leaves the video branch releases the retriever exactly once.
            release(retriever);

            // The ratio is computed in float; for example, a 1080×1920 clip gives 0.5625.
            FitUtils.FitRect fitRect = FitUtils.computeFitRect(
                    ScreenUtil.getScreenWidth(), playerAreaHeight, media.getWidth() * 1.0f / media.getHeight());


            // The params object is edited in place during onCreate, before the first layout pass.
            ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
            layoutParams.width = (int) fitRect.width;
            layoutParams.height = (int)fitRect.height;

            videoView = (VideoView) findViewById(R.id.videoView);
            playButton = (ImageView) findViewById(R.id.play_btn);
            seekBar = (SeekBar) findViewById(R.id.seek_bar);

            videoView.setVideoPath(media.path);
            videoView.requestFocus();

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Player state errors from starting playback are ignored, so a tap in a bad
                    // state does nothing.
                    try {
                        playVideo();
                    } catch (IllegalStateException ignored) {
                    }
                }
            });
            // Tapping the video area only pauses; playback restarts only through the play button.
            playerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePlayback();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion only the button returns; the seek bar keeps its last polled
                    // value.
                    playButton.setVisibility(View.VISIBLE);
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // True only while the user drags, so progress set by the polling thread never
                // triggers a seek.
                boolean tracking;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!videoView.isPlaying() && tracking) {
                        // For example, progress 40 of a 50 000 ms clip seeks to 40 × 50000 / 100 =
                        // 20000 ms.
                        videoView.seekTo(progress * videoView.getDuration() / 100);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    tracking = true;

                    if (videoView.isPlaying()) {
                        // Pausing at drag start makes the !isPlaying condition in
                        // onProgressChanged hold, so dragging seeks.
                        pausePlayback();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    tracking = false;
                }
            });

        } else if (media.type.isImage()) {
            playerContainer.setVisibility(View.GONE);

            if (media.sourceWidth == 0 || media.sourceHeight == 0) {
                BitmapFactory.Options op = BitmapUtil.decodeBounds(media.path);
                media.sourceWidth = op.outWidth;
                media.sourceHeight = op.outHeight;
            }

            FitUtils.FitRect fitRect = FitUtils.computeFitRect(
                    ScreenUtil.getScreenWidth(), playerAreaHeight, media.getWidth() * 1.0f / media.getHeight());

            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.getLayoutParams().width = (int) fitRect.width;
            imageView.getLayoutParams().height = (int)fitRect.height;

            GlideLoader.load(media.path).into(imageView);
        }
    }

    public void showMedia(ClipInfo media) {
        // The clip must be stored before show, since show triggers onCreate on first display and
        // onCreate reads media.
        this.media = media;
        super.show();
    }

    @Override
    public void dismiss() {
        // Stopping playback makes isPlaying false, which ends the polling thread's loop.
        super.dismiss();
        if (videoView != null)
            videoView.stopPlayback();
    }

    private void playVideo() {
        // This guard keeps a second polling thread from starting while one is already running.
        if (!videoView.isPlaying()) {
            playButton.setVisibility(View.INVISIBLE);
            videoView.start();

            // The loop runs until playback stops from pause, completion or stopPlayback; it
            // re-checks before posting so no update is queued after a stop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (videoView.isPlaying()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (videoView.isPlaying()) {
                                videoView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread. For example, position 15000 of
                                        // 60000 ms gives progress 25.
                                        int progress = (int) (videoView.getCurrentPosition() * 100.0f / videoView.getDuration());
                                        seekBar.setProgress(progress);
                                    }
                                });
                            }
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the play button only when playback was actually running; player state errors are
     * ignored.
     */
    void pausePlayback() {
        try {
            if (videoView.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
            }
        } catch (IllegalStateException ignored) {
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // The catch is required because release declares IOException; a failed release is
            // ignored.
            retriever.release();
        } catch (java.io.IOException ignored) {
        }
    }
}
