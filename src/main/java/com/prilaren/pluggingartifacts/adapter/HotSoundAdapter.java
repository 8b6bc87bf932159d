/*
 * Lists downloadable sound tracks in a RecyclerView, lets one row at a time preview its audio
 * through a single MediaPlayer, and passes a downloaded track to a listener when its add button is
 * pressed. Playback state (current config, playing, prepared, buffer percent) lives in adapter
 * fields so that each row's bind can read it, and only the row whose config is currentConfig shows
 * an expanded seek bar. A row click goes to togglePlay, which creates a player through
 * startPlayback. Once the player is prepared, startProgressUpdates runs a background loop that
 * posts a rebind of the current row every 200 ms, and that rebind moves the seek bar. The seek bar
 * callbacks pause playback while the user drags, seek, and then resume.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.manager.ResourceManager;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.pluggingartifacts.util.TimeUtils;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The adapter is the completion listener of each player it creates and the change listener of
 * every row's seek bar, so all of them act on the one shared player.
 */
public class HotSoundAdapter extends RecyclerView.Adapter implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Rows index straight into this list, and indexOf(currentConfig) finds the playing row for
     * targeted refreshes.
     */
    private List<MusicConfig> musicList;
    private OnSoundSelectedListener listener;

    /**
     * Row whose player is expanded, compared by reference in bind and togglePlay; tryDownload also
     * sets it.
     */
    private MusicConfig currentConfig;
    private MediaPlayer mediaPlayer;
    /**
     * Wanted play state, which can be true before the player is prepared; onPrepared then starts
     * playback.
     */
    private boolean isPlaying;
    /**
     * True only between start and stop of a seek bar drag.
     */
    private boolean isTracking;
    /**
     * Buffer percent (0–100) from the player, drawn as the current row's secondary progress.
     */
    private int bufferProgress;
    /**
     * Set only by the onPrepared callback of the player still held in mediaPlayer; position and
     * seek calls are guarded by it.
     */
    private boolean isPrepared;

    /**
     * Tells the refresh loop in startProgressUpdates to leave at its next check.
     */
    private boolean progressStopped;
    /**
     * Latch of the latest refresh loop, counted down when that loop ends.
     */
    private CountDownLatch progressLatch;

    public HotSoundAdapter(List<MusicConfig> musicList) {
        this.musicList = musicList;
    }

    public void setListener(OnSoundSelectedListener listener) {
        this.listener = listener;
    }

    public List<MusicConfig> getMusicList() {
        return musicList;
    }

    public void releasePlayer() {
        // Clearing the flags first makes a running refresh loop exit at its next check.
        // currentConfig and bufferProgress are kept.
        isPlaying = false;
        isPrepared = false;
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in some states (for example before
                // preparation), so errors are swallowed so that release still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        mediaPlayer = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pulsely_item_hot_music, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SoundViewHolder) holder).bind(musicList.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload means a full bind. Any payload refreshes only the download widgets, so
        // the title and seek bar are not redrawn.
        if (payloads.isEmpty()) {
            ((SoundViewHolder) holder).bind(musicList.get(position));
        } else {
            MusicConfig config = musicList.get(position);
            DownloadState state = ResourceManager.getInstance().prepareMusic(config.music);
            if (state == DownloadState.SUCCESS) {
                SoundViewHolder viewHolder = (SoundViewHolder) holder;
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.progressLabel.setVisibility(View.INVISIBLE);
                viewHolder.addButton.setSelected(true);
            } else if (state == DownloadState.ING) {
                SoundViewHolder viewHolder = (SoundViewHolder) holder;
                viewHolder.addButton.setVisibility(View.INVISIBLE);
                viewHolder.progressLabel.setVisibility(View.VISIBLE);
                // While downloading, the add button is swapped for a percent label such as "42%".
                viewHolder.progressLabel.setText(config.getPercent() + "%");
            } else if (state == DownloadState.FAIL) {
                SoundViewHolder viewHolder = (SoundViewHolder) holder;
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.progressLabel.setVisibility(View.INVISIBLE);
                viewHolder.addButton.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing isPlaying ends the refresh loop, and the full refresh deselects the play
        // button. The player stays prepared, so the next toggle calls start(), which restarts a
        // completed MediaPlayer from the beginning.
        isPlaying = false;
        notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This handler seeks only during a user drag. bind() calls setProgress every refresh tick,
        // and without the fromUser and isTracking checks that would seek the player back to its own position.
        // Progress is 0–100, so 50 on a 180000 ms track seeks to 90000.
        if (fromUser && isTracking && mediaPlayer != null && isPrepared) {
            float rate = progress / 100f;
            try {
                mediaPlayer.seekTo((int) (rate * mediaPlayer.getDuration()));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // isPlaying is left true so that onStopTrackingTouch knows to resume after the drag.
        isTracking = true;
        if (mediaPlayer != null && isPlaying && isPrepared) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        // Resumes only if the row was still meant to be playing; a track paused before the drag
        // stays paused.
        if (mediaPlayer != null && isPlaying && isPrepared) {
            try {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One track row. A click anywhere on the row toggles playback, and the add button downloads or
     * selects the track.
     */
    class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SeekBar seekBar;
        private TextView titleLabel;
        private TextView durationLabel;
        private TextView progressLabel;
        private TextView tagLabel;
        private ImageView playButton;
        private ImageView addButton;
        private ImageView categoryIcon;
        private ImageView vipMark;
        private FrameLayout playerContainer;
        /**
         * Last bound config; togglePlay and tryDownload act on it, not on the adapter position.
         */
        private MusicConfig config;

        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);
            playerContainer = itemView.findViewById(R.id.player_container);
            titleLabel = itemView.findViewById(R.id.title_label);
            durationLabel = itemView.findViewById(R.id.duration_label);
            progressLabel = itemView.findViewById(R.id.progress_label);
            tagLabel = itemView.findViewById(R.id.tag_label);
            playButton = itemView.findViewById(R.id.play_btn);
            addButton = itemView.findViewById(R.id.add_btn);
            // The row and its add button share this listener, and onClick tells them apart by
            // view.
            addButton.setOnClickListener(this);
            vipMark = itemView.findViewById(R.id.vipMark);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            categoryIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemView.setOnClickListener(this);
            seekBar = itemView.findViewById(R.id.audio_seek_bar);
            // Every row's seek bar reports to the adapter, so a drag seeks the single shared
            // player.
            seekBar.setOnSeekBarChangeListener(HotSoundAdapter.this);
        }

        public void bind(MusicConfig config) {
            this.config = config;
            seekBar.setTag(config);
            titleLabel.setText(config.name);
            durationLabel.setText(TimeUtils.formatDuration((long) (config.duration * 1e6)));
            // The VIP mark shows only on pro tracks while pro is locked; INVISIBLE keeps its
            // layout space.
            vipMark.setVisibility(config.pro && !ProManager.isProUnlocked() ? View.VISIBLE : View.INVISIBLE);

            tagLabel.setText("by " + config.author);

            // A state other than these three leaves the widgets as a recycled holder last had
            // them.
            DownloadState state = ResourceManager.getInstance().prepareMusic(config.music);
            if (state == DownloadState.SUCCESS) {
                addButton.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
                addButton.setSelected(true);
            } else if (state == DownloadState.ING) {
                addButton.setVisibility(View.INVISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText(config.getPercent() + "%");
            } else if (state == DownloadState.FAIL) {
                addButton.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
                addButton.setSelected(false);
            }

            // Reference comparison: only the exact MusicConfig object being played counts as
            // current.
            if (config == currentConfig) {
                int progress = 0;
                if (isPrepared) {
                    try {
                        // Multiplying before dividing keeps integer precision: 45000 ms of 180000
                        // gives 25. A zero duration throws ArithmeticException, and the catch
                        // leaves progress at 0.
                        progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                    } catch (Exception e) {
                    }
                }
                seekBar.setProgress(progress);
                seekBar.setSecondaryProgress(bufferProgress);
                playButton.setSelected(isPlaying);
                // The current row's player area is opened to 20 dp. Other rows get height 0 so
                // that a recycled holder does not keep an open bar.
                playerContainer.getLayoutParams().height = ScreenUtil.dpToPx(20f);
            } else {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                playButton.setSelected(false);
                playerContainer.getLayoutParams().height = 0;
            }
        }

        @Override
        public void onClick(View v) {
            if (v == addButton) {
                tryDownload();
            } else {
                togglePlay();
            }
        }

        private void togglePlay() {
            // Same row: flip the wanted state. With no player one is created; with a prepared
            // player it is started and the refresh loop restarted; an unprepared player is started
            // later by onPrepared.
            if (currentConfig == config) {
                isPlaying = !isPlaying;
                try {
                    if (isPlaying) {
                        if (mediaPlayer == null) {
                            startPlayback();
                        } else if (isPrepared) {
                            mediaPlayer.start();

                            startProgressUpdates();
                        }
                    } else {
                        // Pausing with a null player throws; the catch below then restores the
                        // previous state.
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    // Restores the flag so that it and the play button match the player after a
                    // failed call.
                    isPlaying = !isPlaying;
                }
                playButton.setSelected(isPlaying);
            } else {
                // A different row: drop the old player, make this row current, start a new player
                // and refresh every row so that the old bar closes and the new one opens.
                releasePlayer();
                isPlaying = true;
                currentConfig = config;
                startPlayback();
                notifyDataSetChanged();
            }
        }

        private void startPlayback() {
            try {
                // Reset before the new player exists, so binds show 0 progress and no buffer until
                // preparation ends.
                isPrepared = false;
                bufferProgress = 0;
                mediaPlayer = new MediaPlayer();
                // A downloaded local file is used when present; otherwise the track is streamed
                // from its URL.
                File file = ResourceManager.getInstance().getMusicFile(config.music);
                if (file.exists()) {
                    mediaPlayer.setDataSource(file.getPath());
                } else {
                    String url = ResourceManager.getInstance().getMusicUrl(config.music);
                    mediaPlayer.setDataSource(itemView.getContext(), Uri.parse(url));
                }
                mediaPlayer.setOnCompletionListener(HotSoundAdapter.this);
                // Captured so the prepared callback can tell whether this player has been replaced
                // since.
                MediaPlayer player = mediaPlayer;
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Ignore callbacks from a player that has since been replaced
                        if (player == mediaPlayer) {
                            isPrepared = true;
                            // A tap that paused the track before preparation finished leaves
                            // isPlaying false, so the player stays paused and the loop exits at
                            // once.
                            if (isPlaying) {
                                mediaPlayer.start();
                            }
                            startProgressUpdates();
                        }
                    }
                });
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Unlike onPrepared, this callback does not check which player sent it; it
                        // records the percent and fully rebinds the current row.
                        bufferProgress = percent;

                        int position = musicList.indexOf(currentConfig);
                        if (position > -1) {
                            notifyItemChanged(position);
                        }
                    }
                });
                // Preparation runs asynchronously, so the callbacks above must be set before this
                // call.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // Clears the wanted state so that the play button shows stopped.
                isPlaying = false;
            }
        }

        private void tryDownload() {
            // Both states are read up front; the detail state is used only to decide whether to
            // start its download.
            DownloadState state = ResourceManager.getInstance().prepareMusic(config.music);
            DownloadState detailState = ResourceManager.getInstance().prepareDetail(config.detail);
            if (state == DownloadState.ING) {
                // Taps are ignored while the track is downloading.
                return;
            }
            // The add button's selected flag, set by bind, must agree with the state, so a stale
            // row cannot trigger the wrong branch.
            if (state == DownloadState.SUCCESS && addButton.isSelected()) {
                currentConfig = config;
                // The refresh is applied on a later layout pass, after releasePlayer below has
                // cleared the flags, so the rows rebind as stopped.
                notifyDataSetChanged();
                releasePlayer();

                // A locked pro track is made current and playback stopped, but the listener is not
                // called.
                if (config.pro && !ProManager.isProUnlocked()) {
                    return;
                }

                if (listener != null) {
                    listener.onSoundSelected(config);
                }
            } else if (state == DownloadState.FAIL && !addButton.isSelected()) {

                // The UI switches to "0%" at once, before the first progress payload arrives.
                addButton.setVisibility(View.INVISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText("0%");
                // The detail is downloaded only if it is neither ready nor already downloading;
                // the music download always starts.
                if (detailState != DownloadState.SUCCESS && detailState != DownloadState.ING) {
                    ResourceManager.getInstance().downloadDetail(config.detail);
                }
                ResourceManager.getInstance().downloadMusic(config);
            }
        }
    }

    /**
     * Runs the wait on the caller's thread. If that wait is interrupted the method returns and
     * starts no new loop.
     */
    private void startProgressUpdates() {
        // Stop a running refresh loop and wait for it to end before starting a new one
        progressStopped = true;
        if (progressLatch != null) {
            try {
                progressLatch.await();
            } catch (InterruptedException e) {
                return;
            }
        }
        // The flag is reset and a fresh latch is created before the task is posted, so the next
        // call waits on this loop.
        progressStopped = false;
        final CountDownLatch latch = new CountDownLatch(1);
        progressLatch = latch;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The loop ends on a new start request, on pause or completion, or on
                        // release.
                        if (progressStopped || !isPlaying || !isPrepared) {
                            break;
                        }
                        // Each tick does a full rebind of the current row, so the seek bar follows
                        // the player about five times a second.
                        ThreadUtils.postNow(new Runnable() {
                            @Override
                            public void run() {
                                int position = musicList.indexOf(currentConfig);
                                if (position > -1) {
                                    notifyItemChanged(position);
                                }
                            }
                        });
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                }
                // Counted down outside the try, so a later call is released even if the loop ended
                // on an exception such as an interrupted sleep.
                latch.countDown();
            }
        });
    }

    /**
     * Called from tryDownload with a downloaded track that is not pro-locked.
     */
    public interface OnSoundSelectedListener {
        void onSoundSelected(MusicConfig config);
    }
}
