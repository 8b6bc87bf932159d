/*
 * Shows library music tracks as RecyclerView rows and previews one track at a time inline through
 * a single shared MediaPlayer. Binding a row reads the shared playback fields (currentMusic,
 * isPlaying, started, loading, playPosition) to decide whether to show its play panel and seek
 * bar. Taps on the row, play button, download button or seek bar change those fields through
 * playMusic, pausePlayback, resumePlayback and stopPlayback. Once a track is prepared, a
 * background loop has the UI thread rebind the playing row so the seek bar and time advance.
 * Favorites live in a caller-supplied list matched by filename, and selections and locked items
 * are reported through MusicActionListener; releaseAll or releasePlayer frees the player.
 */
package com.prilaren.xefx.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.TimeFormatUtil;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class LibMusicAdapter extends BaseAdapter<LibMusic> {

    /**
     * Passed to GlideLoader's rounded() for every cover image.
     */
    private boolean roundedCover = false;

    /**
     * Passed to every sendFirebaseResEvent call made by the rows.
     */
    private final MediaType2 analytics;
    private List<LibMusic> musicList;
    /**
     * Caller-supplied list that addFavorite and the remove methods change in place; while null, no
     * track counts as a favorite and toggling does nothing.
     */
    private List<LibMusic> favorites;
    private String category;
    /**
     * When true, a favorite toggle rebinds the whole list instead of only the tapped row.
     */
    private boolean refreshAllOnToggle;

    /**
     * One player reused for every track: created on first playMusic, reset before each new source,
     * and set to null by releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Volatile because progressLoop reads it on a background thread. playMusic points it at the
     * new track before preparing, and onPrepared compares by reference so a late callback for an
     * earlier track is ignored.
     */
    private volatile LibMusic currentMusic;
    /**
     * Filename of the track the user last asked to play, download or select; a finished download
     * starts playback only if it still matches.
     */
    private volatile String playingFilename;
    private volatile boolean isPlaying;
    /**
     * Last position in milliseconds read while binding the playing row; onPlayClicked passes it as
     * the start position when it restarts preparation.
     */
    private volatile int playPosition;

    /**
     * True only after onPrepared has started the player; resuming and seeking require it.
     */
    private boolean started;
    /**
     * True from playMusic until preparation finishes, playback completes or setup throws.
     */
    private boolean loading;

    /**
     * May be null; every call site checks it first.
     */
    private MusicActionListener listener2;

    public LibMusicAdapter(MediaType2 analytics, boolean roundedCover) {
        this.analytics = analytics;
        this.roundedCover = roundedCover;
    }

    public void setData(List<LibMusic> musicList, String category, boolean refreshAllOnToggle) {
        this.musicList = musicList;
        this.refreshAllOnToggle = refreshAllOnToggle;
        this.category = category;
        // Clearing this stops a download that finishes later from auto-playing a track of the
        // previous list.
        playingFilename = null;
        notifyDataSetChanged();
    }

    public void setActionListener(MusicActionListener listener) {
        this.listener2 = listener;
    }

    public void setFavorites(List<LibMusic> favorites) {
        this.favorites = favorites;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_libmusic, parent, false);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LibMusicAdapter.MusicViewHolder viewHolder = (LibMusicAdapter.MusicViewHolder) holder;
        viewHolder.bind(musicList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // With no list set, no rows exist, so onBindViewHolder never reads a null musicList.
        return musicList != null ? musicList.size() : 0;
    }

    /**
     * Linear scan matching by filename. If the list changes during the scan, the
     * ConcurrentModificationException is printed and the track is reported as not a favorite.
     */
    private boolean isFavorite(LibMusic item) {
        if (item != null && favorites != null) {
            try {
                for (LibMusic favorite : favorites) {
                    if (favorite.filename.equals(item.filename)) {
                        return true;
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void removeFavorite(LibMusic item) {
        if (item != null && favorites != null) {
            Iterator<LibMusic> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                LibMusic musicItem = iterator.next();
                if (musicItem.filename.equals(item.filename)) {
                    // The list is changed outside the iterator, so the break is needed: calling
                    // next again after this removal could throw ConcurrentModificationException.
                    favorites.remove(musicItem);
                    break;
                }
            }
        }
    }

    /**
     * Removes every entry with the same filename before appending, so the list holds at most one
     * entry per filename, then stamps the item with the current category ("" when none is set).
     */
    public void addFavorite(LibMusic item) {
        if (item != null && favorites != null) {
            removeFavoriteByFilename(item.filename);
            favorites.add(item);
            item.category = category == null ? "" : category;
        }
    }

    /**
     * Unlike removeFavorite, removes every match, using iterator.remove so the scan can continue;
     * an empty or null filename does nothing.
     */
    private void removeFavoriteByFilename(String filename) {
        if (!TextUtils.isEmpty(filename) && favorites != null) {
            Iterator<LibMusic> iterator = favorites.iterator();
            while (iterator.hasNext()) {
                if (filename.equals(iterator.next().filename)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Prepares the track asynchronously; playback begins in onPrepared, seeked to startPosition in
     * milliseconds.
     */
    private void playMusic(final LibMusic music, final int adapterPosition, final int startPosition) {
        if (music == null) {
            return;
        }

        try {
            // Flags are reset and currentMusic replaced before the player is touched, so any row
            // bind or progress loop sees the new track as loading.
            isPlaying = false;
            started = false;
            loading = true;
            currentMusic = music;

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                try {
                    if (isPlaying) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File musicFile = null;
            // Phone tracks store a full path in filename; library tracks are resolved to their
            // download location.
            if (music.fromPhone) {
                musicFile = new File(music.filename);
            } else {
                musicFile = LibMusicManager.getMusicFile(music);
            }
            if (!musicFile.exists()) {
                return;
            }
            mediaPlayer.setDataSource(musicFile.getPath());

            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

            mediaPlayer.setOnPreparedListener(mp -> onPrepared(startPosition, music, adapterPosition, mp));

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            started = false;
            loading = false;
        }
    }

    /**
     * Clearing isPlaying ends the progress loop. started stays true, so the next play-button tap
     * takes the resume branch.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        isPlaying = false;
        loading = false;
    }

    /**
     * A preparation for a track that is no longer currentMusic is dropped. For example,
     * startPosition 42000 resumes playback at 42 s.
     */
    private void onPrepared(int startPosition, LibMusic music, int adapterPosition, MediaPlayer mp) {
        if (currentMusic != music) {
            return;
        }
        try {
            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
            isPlaying = true;
            started = true;
            loading = false;

            startProgressLoop(music, adapterPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reached when started is true, so the player has already been prepared.
     */
    private void resumePlayback(LibMusic music, int adapterPosition) {
        try {
            mediaPlayer.start();
            isPlaying = true;

            startProgressLoop(music, adapterPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isPlaying is cleared even if pause throws, and the progress loop exits at its next check.
     */
    private void pausePlayback() {
        if (isPlaying) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isPlaying = false;
    }

    /**
     * Clearing currentMusic means no row counts as playing, so every play panel hides on the next
     * bind. The player is kept for reuse.
     */
    private void stopPlayback() {
        if (isPlaying) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        started = false;
        isPlaying = false;
        loading = false;
        currentMusic = null;
    }

    /**
     * If stop throws, for example in a player state where stop is not allowed, the player is still
     * released and set to null.
     */
    public void releasePlayer() {
        currentMusic = null;
        playingFilename = null;
        isPlaying = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    public void releaseAll() {
        stopPlayback();
        releasePlayer();
    }

    /**
     * Matches by category and filename rather than by reference, so a freshly loaded LibMusic for
     * the same track is still recognized. currentMusic is read several times and another thread
     * may clear it between reads; the resulting NullPointerException counts as no match.
     */
    private boolean isCurrentlyPlaying(LibMusic music) {
        boolean isEqual = false;
        try {
            if (music != null
                    && currentMusic != null
                    && currentMusic.category != null && currentMusic.category.equals(music.category)
                    && currentMusic.filename != null && currentMusic.filename.equals(music.filename)) {
                isEqual = true;
            }
        } catch (NullPointerException e) {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Each call starts a new loop. A loop ends once its track is no longer current or isPlaying
     * turns false.
     */
    private void startProgressLoop(final LibMusic musicItem, final int adapterPosition) {
        ThreadUtil.runInBackground(() -> progressLoop(musicItem, adapterPosition));
    }

    // Refreshes the playing row every 300 ms while it keeps playing.
    private void progressLoop(LibMusic musicItem, final int adapterPosition) {
        while (isCurrentlyPlaying(musicItem) && isPlaying) {
            // The rebind makes bind read the player's current position, which moves the seek bar
            // and time text.
            ThreadUtil.runOnUiThread(() -> notifyItemChanged(adapterPosition));
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Caches the row's views; boundMusic records the last item bound to this holder.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView nameText;
        private TextView durationText;
        private ImageView favoriteButton;
        private TextView progressText;
        private ImageView downloadButton;
        private ImageView selectButton;
        private RelativeLayout playPanel;
        private SeekBar seekBar;
        private TextView playTimeText;
        private ImageView playButton;
        private TextView proText;
        private View divider;
        private LibMusic boundMusic;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            durationText = itemView.findViewById(R.id.tv_duration);
            favoriteButton = itemView.findViewById(R.id.iv_favorites);
            downloadButton = itemView.findViewById(R.id.iv_download);
            progressText = itemView.findViewById(R.id.tv_progress);
            selectButton = itemView.findViewById(R.id.iv_select);
            playPanel = itemView.findViewById(R.id.rl_play_panel);
            playButton = itemView.findViewById(R.id.iv_play);
            playTimeText = itemView.findViewById(R.id.tv_play_time);
            seekBar = itemView.findViewById(R.id.seekbar_play);
            proText = itemView.findViewById(R.id.tv_pro);
            divider = itemView.findViewById(R.id.line);
        }

        public void bind(final LibMusic music, final int adapterPosition) {
            if (music == null) {
                return;
            }

            // The display event is sent only when this holder receives a different item object, so
            // the 300 ms progress rebinds do not resend it.
            if (boundMusic != music) {
                boundMusic = music;
                music.sendFirebaseResEvent(analytics, "\u5c55\u793a");
            }

            if (music.fromPhone) {
                GlideLoader.load(R.drawable.music_icon_albumcover).rounded(roundedCover).into(cover);
            } else {
                GlideLoader.load(LibMusicManager.getPreviewUrl(music)).rounded(roundedCover).into(cover);
            }
            // The lock badge shows only for non-free tracks while pro is not unlocked.
            proText.setVisibility(ProManager.isProUnlocked() || music.free ? View.GONE : View.VISIBLE);
            nameText.setText(music.getShowNameByLanguage());
            // duration is in seconds and formatTime takes milliseconds: 12.5 becomes 12500.
            durationText.setText(TimeFormatUtil.formatTime((long) (music.duration * 1000)));

            boolean isFavorite = isFavorite(music);
            favoriteButton.setSelected(isFavorite);
            // The favorite state is captured at bind time; the click toggles from that value and
            // the following rebind reads it again.
            favoriteButton.setOnClickListener(v -> onFavoriteClicked(music, isFavorite, adapterPosition, v));

            setupSeekBar(adapterPosition);

            bindDownloadClick(music, adapterPosition);

            // Phone tracks count as downloaded. SUCCESS shows the select button, ING shows the
            // percentage, and any other state shows the download button.
            DownloadState downloadState = DownloadState.SUCCESS;
            if (!music.fromPhone) {
                downloadState = LibMusicManager.ensureDownloaded(music);
            }

            if (downloadState == DownloadState.SUCCESS) {
                downloadButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);

            } else if (downloadState == DownloadState.ING) {
                downloadButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(music.downloadingProgress + "%");

            } else {
                downloadButton.setVisibility(View.VISIBLE);
                selectButton.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }

            File musicFile = null;
            if (music.fromPhone) {
                musicFile = new File(music.filename);
            } else {
                musicFile = LibMusicManager.getMusicFile(music);
            }

            // The play panel shows only for the current track and only while its file exists.
            if (isCurrentlyPlaying(music) && musicFile.exists()) {
                playPanel.setVisibility(View.VISIBLE);
                playButton.setSelected(isPlaying);
                divider.setVisibility(View.GONE);

                if (started && mediaPlayer != null) {
                    // Stored so that onPlayClicked can restart from this point. The percent is
                    // position × 100 / duration: 30000 of 120000 ms gives 25.
                    playPosition = mediaPlayer.getCurrentPosition();
                    long duration = mediaPlayer.getDuration();
                    seekBar.setProgress((int) (playPosition * 100.0f / duration));
                    playTimeText.setText(TimeFormatUtil.formatTime(playPosition));

                } else {
                    seekBar.setProgress(0);
                    playTimeText.setText("00:00");
                }
            } else {
                playPanel.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }

            // The play button is passed along so that tapping the playing row forwards to it.
            bindItemClick(music, adapterPosition, playButton);

            playButton.setOnClickListener((v) -> onPlayClicked(music, adapterPosition, v));

            selectButton.setOnClickListener(v -> onSelectClicked(music, v));
        }

        private void onFavoriteClicked(LibMusic music, boolean isFavorite, int adapterPosition, View v) {
            music.sendFirebaseResEvent(analytics, "\u70b9\u51fb");

            if (isFavorite) {
                removeFavorite(music);
            } else {
                addFavorite(music);
            }
            if (refreshAllOnToggle) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(adapterPosition);
            }
        }

        /**
         * Playing pauses. Loading resumes if already started, otherwise it restarts preparation at
         * playPosition. Not loading but started resumes. Any other state changes nothing. In every
         * case the row is recorded as requested and rebound.
         */
        private void onPlayClicked(LibMusic music, int adapterPosition, View v) {
            music.sendFirebaseResEvent(analytics, "\u70b9\u51fb");

            if (isPlaying) {
                pausePlayback();

            } else if (loading) {
                if (started) {
                    resumePlayback(music, adapterPosition);
                } else {
                    playMusic(music, adapterPosition, playPosition);
                }

            } else if (started) {
                resumePlayback(music, adapterPosition);
            }

            playingFilename = music.filename;
            notifyItemChanged(adapterPosition);
        }

        private void onSelectClicked(LibMusic music, View v) {
            music.sendFirebaseResEvent(analytics, "\u70b9\u51fb");

            // Locked tracks go to the purchase callback; otherwise the track is recorded and
            // reported as selected.
            if (!music.free && !ProManager.isProUnlocked()) {
                if (listener2 != null) {
                    listener2.onPurchaseRequired(music);
                }

            } else {
                playingFilename = music.filename;
                if (listener2 != null) {
                    listener2.onMusicSelected(music);
                }
            }
        }

        private void bindDownloadClick(final LibMusic music, final int adapterPosition) {
            downloadButton.setOnClickListener(v -> onDownloadClicked(music, adapterPosition, v));
        }

        private void onDownloadClicked(LibMusic music, int adapterPosition, View v) {
            startDownload(music, adapterPosition);
        }

        /**
         * Locked tracks stop at the purchase callback. playingFilename is set first so the
         * finished download auto-plays this track. A download starts only when the state is FAIL;
         * ING and SUCCESS do nothing.
         */
        private void startDownload(final LibMusic music, final int adapterPosition) {
            if (!music.free && !ProManager.isProUnlocked()) {
                if (listener2 != null) {
                    listener2.onPurchaseRequired(music);
                }
                return;
            }

            playingFilename = music.filename;
            if (LibMusicManager.ensureDownloaded(music) == DownloadState.FAIL) {
                LibMusicManager.downloadMusic(music, (url, downloaded, total, state) -> onDownloadProgress(music, adapterPosition, url, downloaded, total, state));
                notifyItemChanged(adapterPosition);
            }
        }

        private void onDownloadProgress(LibMusic music, int adapterPosition, String url, long downloaded, long total, DownloadState state) {
            // Percentage of bytes received: 512 of 2048 gives 25. Refreshes are posted only at
            // multiples of 5 or when the state leaves ING, which limits rebinds.
            music.downloadingProgress = (int) ((float) downloaded * 1.0f / total * 100);
            if (music.downloadingProgress % 5 == 0 || state != DownloadState.ING) {
                ThreadUtil.runOnUiThread(() -> refreshItem(adapterPosition));
            }

            // Auto-play happens only if the user has not asked for another track since starting
            // this download; the full refresh then updates the other rows' panels.
            if (state == DownloadState.SUCCESS && playingFilename != null && playingFilename.equals(music.filename)) {
                playMusic(music, adapterPosition, 0);
                ThreadUtil.runOnUiThread(this::refreshList);
            }
        }

        private void refreshItem(int adapterPosition) {
            notifyItemChanged(adapterPosition);
        }

        private void refreshList() {
            notifyDataSetChanged();
        }

        private void bindItemClick(LibMusic music, int adapterPosition, View v) {
            itemView.setOnClickListener(v1 -> onItemClicked(music, v, adapterPosition, v1));
        }

        /**
         * Locked tracks go to purchase. The current track forwards to the play button. A track
         * with no file starts a download. Otherwise it plays from 0 and rebinds every row so the
         * previously playing row hides its panel.
         */
        private void onItemClicked(LibMusic music, View v, int adapterPosition, View v1) {
            music.sendFirebaseResEvent(analytics, "\u70b9\u51fb");

            if (!music.free && !ProManager.isProUnlocked()) {
                if (listener2 != null) {
                    listener2.onPurchaseRequired(music);
                }
            } else if (isCurrentlyPlaying(music)) {
                v.callOnClick();
            } else {
                File musicFile = null;
                if (music.fromPhone) {
                    musicFile = new File(music.filename);
                } else {
                    musicFile = LibMusicManager.getMusicFile(music);
                }

                if (!musicFile.exists()) {
                    startDownload(music, adapterPosition);
                } else {
                    playMusic(music, adapterPosition, 0);
                    notifyDataSetChanged();
                }
            }
        }

        private void setupSeekBar(final int position) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the bar pauses a started track, or stops one still preparing, so
                    // the progress loop stops moving the thumb during the drag.
                    if (started) {
                        pausePlayback();
                    } else {
                        stopPlayback();
                    }
                    notifyItemChanged(position);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The bar runs 0–100: progress 40 on a 200000 ms track seeks to 80000.
                    // Playback does not restart on release; the user taps play.
                    float ratio = seekBar.getProgress() / 100.0f;
                    if (started && mediaPlayer != null) {
                        mediaPlayer.seekTo((int) (ratio * mediaPlayer.getDuration()));
                    }
                }
            });
        }
    }


    /**
     * Receives tracks the user selects and locked tracks touched by select, download or a row tap.
     */
    public interface MusicActionListener {

        void onMusicSelected(LibMusic music);

        void onPurchaseRequired(LibMusic music);

    }

}
