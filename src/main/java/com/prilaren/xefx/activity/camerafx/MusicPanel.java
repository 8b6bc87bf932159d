/*
 * Lets the editor add one background track: loadMusic opens MusicActivity, and onActivityResult
 * turns the returned LibMusic into a Music and passes it to the preview player through applyMusic.
 * The panel's views come from a ViewStub inflated lazily by prepare, which must run before
 * nameView or volumeBar is touched. The volume bar writes into music and the player, and the
 * editor calls updateProgress with playback times. player is public and set from outside; while it
 * is null, applyMusic changes nothing.
 */
package com.prilaren.xefx.activity.camerafx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.MusicActivity;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.Music;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.TimeFormatUtil;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.ryzenrise.seffct.R;

/**
 * 背景音乐面板: picks a track in MusicActivity, plays it with the preview, keeps it for export.
 */
public class MusicPanel extends BasePanel {
    /**
     * Must match the request code checked in onActivityResult.
     */
    public static final int REQUEST_MUSIC = 102;

    private EditActivity activity;
    private MediaInfo mediaInfo;
    public VideoPreviewDrawer player;

    /** The track picked in MusicActivity. */
    public LibMusic selectedMusic;
    /** What the preview plays and the export mixes in; null when no music. */
    public Music music;

    private RelativeLayout panelLayout;
    private TextView nameView;
    private TextView progressView;
    private SeekBar volumeBar;
    private boolean panelShown;
    private boolean playing;

    public MusicPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /** Inflates the panel once. */
    public void prepare() {
        // A ViewStub can inflate only once, so a second pass would find no stub; the guard makes
        // repeat calls harmless.
        if (panelLayout != null) return;
        ((ViewStub) activity.findViewById(R.id.stub_music_panel)).inflate();
        panelLayout = activity.findViewById(R.id.rl_music_panel);
        nameView = activity.findViewById(R.id.tv_music_name);
        progressView = activity.findViewById(R.id.tv_music_progress);
        volumeBar = activity.findViewById(R.id.seekbar_music_volume);
        ImageView deleteView = activity.findViewById(R.id.iv_music_delete);
        ImageView doneView = activity.findViewById(R.id.iv_music_done);
        View replaceView = activity.findViewById(R.id.tv_music_replace);
        // Kept hidden until setPanelShown(true) slides it in.
        panelLayout.setVisibility(View.GONE);

        deleteView.setOnClickListener(v -> removeMusic());
        doneView.setOnClickListener(v -> closePanel());
        replaceView.setOnClickListener(v -> loadMusic());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume; setProgress in onActivityResult reports
                // fromUser false and leaves music.volume alone. Progress 50 gives volume 0.5.
                if (fromUser && music != null) {
                    music.volume = progress / 100f;
                    if (player != null) player.setAudioVolume(music.volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Opens the music library; the track comes back in onActivityResult. */
    public void loadMusic() {
        // Playback is paused before the library screen covers the editor.
        activity.pause();
        Intent intent = new Intent(activity, MusicActivity.class);
        intent.putExtra("mediaType", mediaInfo.mediaType);
        activity.startActivityForResult(intent, REQUEST_MUSIC);
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "music_enter", "1.9.5");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, cancelled picks and empty intents leave the current music
        // unchanged.
        if (requestCode != REQUEST_MUSIC || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        LibMusic libMusic = data.getParcelableExtra("music");
        if (libMusic == null) return;
        selectedMusic = libMusic;
        music = toMusic(libMusic);
        applyMusic();
        // prepare comes before the name and volume are set, because those views exist only after
        // the stub inflates.
        prepare();
        nameView.setText(libMusic.getShowNameByLanguage());
        // The default volume of 1.0 puts the bar at 100.
        volumeBar.setProgress(Math.round(music.volume * 100));
        activity.showMusicPanel();
        // Restarts the preview from 0 so the new track plays from its start.
        activity.play(0);
    }

    private Music toMusic(LibMusic libMusic) {
        Music m = new Music();
        // Device tracks carry their content uri in filename; library tracks are files downloaded
        // by MusicActivity.
        m.path = libMusic.fromPhone ? libMusic.filename : LibMusicManager.getMusicFile(libMusic).getPath();
        m.free = libMusic.free;
        m.fromPhone = libMusic.fromPhone;
        m.category = libMusic.category;
        m.fileName = libMusic.filename;
        // Converts the track length to microseconds, so 2.5 becomes 2,500,000.
        m.durationUs = (long) (libMusic.duration * 1000000L);
        m.startInVideoUs = 0;
        m.starTimeUs = 0;
        // Caps the track at the clip's cut length, so a 30 s track over a 10 s cut plays for 10 s.
        m.durationInVideo = Math.min(m.durationUs, mediaInfo.getCutDuration());
        m.volume = 1.0f;
        return m;
    }

    /** Hands the music (or none) to the player, which mixes it with the preview. */
    private void applyMusic() {
        if (player == null) return;
        if (music == null) {
            // A null path with zero times clears the music source.
            player.configureSource((String) null, 0, 0, 0, 1f);
        } else if (MediaPathHelper.isContentUri(music.path)) {
            player.configureSource(activity.getApplicationContext(), Uri.parse(music.path),
                    music.starTimeUs, music.startInVideoUs, music.durationUs, music.volume);
        } else {
            player.configureSource(music.path, music.starTimeUs, music.startInVideoUs, music.durationUs, music.volume);
        }
    }

    private void removeMusic() {
        selectedMusic = null;
        music = null;
        applyMusic();
        closePanel();
    }

    private void closePanel() {
        setPanelShown(false);
        activity.showMainControls();
    }

    public void setPanelShown(boolean shown) {
        // Hiding a panel never inflated does nothing, while showing one inflates it first.
        if (!shown && panelLayout == null) return;
        prepare();
        panelShown = shown;
        if (shown) {
            // Slides in from 200 dp above its place and slides back there on hide.
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-200.0F), 0);
        } else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-200.0F));
        }
    }

    public void updateProgress(long position, long duration) {
        // Skips work while the panel is hidden or no music is set. Both times are divided by 1000
        // before formatting.
        if (!panelShown || progressView == null || music == null) return;
        final String text = TimeFormatUtil.format(position / 1000) + " / " + TimeFormatUtil.format(duration / 1000);
        // Posted to the UI thread because setText must run there, and the caller may be on another
        // thread.
        activity.runOnUiThread(() -> progressView.setText(text));
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void onPaused() {
        playing = false;
    }

    public void onStopped() {
        playing = false;
    }

    /** Logs the music kept in the export. */
    public void saveMusic() {
        // Logs only when a track is kept; with no music nothing is sent.
        if (music != null) {
            music.sendFirebaseResEvent(mediaInfo.mediaType, "done");
        }
    }
}
