/*
 * Builds a beat-synced video from the shared clip list in DcimVideoFiles and a MusicTemplate whose
 * fragment begin times mark the beats. Clip i fills the slot between fragment i and fragment i+1,
 * which gives one VideoSegment per slot. The segments list is shared by reference with the
 * clip-strip adapter and the PreviewPlayer, which plays it against the template's music fed
 * through an AudioMixer. Reordering, deleting or editing clips, and picking another template or
 * music, all change the clips list first and then rebuild or patch the segments through
 * ThreadUtils tasks, with short follow-up callbacks that seek and refresh the UI. Export runs the
 * same player through a VideoExporter into a temporary file, renames it on success and opens
 * SaveActivity; the first segment build happens on the first onResume, not in onCreate.
 */
package com.prilaren.pluggingartifacts.activity;

import android.content.Intent;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.pluggingartifacts.adapter.MusicAdapter;
import com.prilaren.pluggingartifacts.adapter.VideoFragmentAdapter;
import com.prilaren.pluggingartifacts.manager.AppSettings;
import com.prilaren.pluggingartifacts.manager.DcimVideoFiles;
import com.prilaren.pluggingartifacts.manager.ResourceManager;
import com.prilaren.pluggingartifacts.bean.MusicTemplate;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.bean.event.MusicDownloadEvent;
import com.prilaren.pluggingartifacts.dialog.ReExportTipDialog;
import com.prilaren.pluggingartifacts.dialog.TipDialog;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.pluggingartifacts.util.ToastUtils;
import com.prilaren.pluggingartifacts.video.player.PlayerDataSource;
import com.prilaren.pluggingartifacts.video.player.PlayerWrapper;
import com.prilaren.pluggingartifacts.video.player.PreviewPlayer;
import com.prilaren.pluggingartifacts.video.player.SimpleGLSurfaceView;
import com.prilaren.pluggingartifacts.video.player.VideoExporter;
import com.prilaren.pluggingartifacts.widget.LoadingDialog2;
import com.prilaren.xefx.RuntimeState;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.activity.SaveActivity;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.jni.AudioMixer;
import com.prilaren.xefx.jni.SoundInfo;
import com.prilaren.xefx.util.ActivityUtil;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as listener for its own buttons, the music and clip adapters, the re-export dialog, the
 * exporter and the preview player; most callbacks end by seeking an idle player back to the first
 * segment's start.
 */
public class CardEditActivity  extends AppCompatActivity implements View.OnClickListener, MusicAdapter.OnTemplateActionListener,
        VideoFragmentAdapter.OnSegmentClickListener, ReExportTipDialog.ReExportCallback, VideoExporter.ExportListener, PreviewPlayer.PlayerListener {

    public static final int PORTRAIT_MODE = 100;
    /**
     * Output modes and request codes draw from one counter starting at 101, so SQUARE_MODE is 101,
     * LANDSCAPE_MODE 102, REQUEST_EDIT_FRAGMENT 103, REQUEST_SAVE 104 and REQUEST_MUSIC_SELECT
     * 105; static fields initialize in textual order, so this counter must stay declared above its
     * users.
     */
    private static int nextRequestCode = PORTRAIT_MODE + 1;
    public static final int SQUARE_MODE = nextRequestCode++;
    public static final int LANDSCAPE_MODE = nextRequestCode++;
    public static final int REQUEST_EDIT_FRAGMENT = nextRequestCode++;
    private static final int REQUEST_SAVE = nextRequestCode++;
    private static final int REQUEST_MUSIC_SELECT = nextRequestCode++;

    @BindView(R.id.surfaceView)
    SimpleGLSurfaceView surfaceView;
    @BindView(R.id.fragmentList)
    RecyclerView fragmentList;
    @BindView(R.id.musicList)
    RecyclerView musicList;
    @BindView(R.id.btn_video_crop)
    ImageView btnVideoCrop;
    @BindView(R.id.btn_video_music)
    ImageView btnVideoMusic;
    @BindView(R.id.iv_watermark)
    ImageView ivWatermark;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.fl_watermark)
    FrameLayout flWatermark;
    @BindView(R.id.btn_done)
    ImageView btnNext;
    @BindView(R.id.pb_video)
    ProgressBar pbVideo;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.content_view)
    FrameLayout contentView;
    @BindView(R.id.fl_tmp_vip)
    FrameLayout flTmpVip;
    @BindView(R.id.vip_flg)
    FrameLayout vipFlag;
    @BindView(R.id.view_bg)
    View viewBg;
    /**
     * Set in onCreate before any early finish, so it is present whenever onDestroy unbinds.
     */
    Unbinder unbinder;

    private ProgressDialog exportDialog;

    /**
     * Replaced in onTemplateSelected before the pro check, so it can name a locked template whose
     * music was never applied.
     */
    private Template template;
    /**
     * Supplies the beat slots; its fragment objects themselves become the VideoSegments, so every
     * rebuild overwrites their fields.
     */
    private MusicTemplate musicTemplate;
    private boolean initialized = false;
    private int outputMode = PORTRAIT_MODE;
    /**
     * Same list object as DcimVideoFiles.loaders; reorder, delete and edit change it in place, and
     * onDestroy drops the singleton's reference.
     */
    private List<ClipInfo> clips;
    /**
     * Handed to the fragment adapter and the player, so it is only cleared and refilled, never
     * replaced by a new list.
     */
    private List<VideoSegment> segments = new ArrayList<>();
    /**
     * Staging list filled during a rebuild; its contents are copied into segments on the UI
     * thread.
     */
    private List<VideoSegment> tempSegments = new ArrayList<>();
    private VideoFragmentAdapter fragmentAdapter;
    private MusicAdapter musicAdapter;
    /**
     * True from the start of runExport until the export ends; onPause and onResume skip their
     * playback handling while it is set.
     */
    private boolean exporting = false;
    private PreviewPlayer player;
    private AudioMixer audioMixer;
    /**
     * Id of the music currently in the mixer; each music change deletes this id and adds the new
     * sound under the next value.
     */
    private int soundId = 0;
    private boolean isPro = false;
    /**
     * Cleared before a delete or music pick so that the prepare pass of the following onResume
     * skips its refresh and seek; onPrepared sets it back to true.
     */
    private boolean shouldSeekToStart = true;
    /**
     * True only when onResume took the prepare path; onPlayerReady seeks only while it holds.
     */
    private boolean resumed = false;
    private VideoExporter mediaExporter;
    private LoadingDialog2 loadingDialog;
    private ItemTouchHelper itemTouchHelper;
    /**
     * True for a normal export; onReExport clears it to retry without audio after a failure.
     */
    private boolean exportWithAudio = true;
    private boolean watermarkTapped = false;
    private int selectedPos;
    /**
     * Set by onPause; the next onResume clears it and restarts playback.
     */
    private boolean paused = false;
    private LoadingCancelDialog saveDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulsely_activity_card_edit);
        // Registration and binding come before the early exits below, so onDestroy's unconditional
        // unregister and unbind always have a match.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this);
        clips = DcimVideoFiles.getInstance().loaders;
        // selectPos indexes the settings' template list and also seeds the music list's
        // highlighted row.
        selectedPos = getIntent().getIntExtra("selectPos", 0);
        if (AppSettings.getInstance().getTemplates() == null) {
            Log.e("CardEditActivity", "onCreate: templates is null");
            finish();
            return;
        }
        template = (Template) AppSettings.getInstance().getTemplates().get(selectedPos);
        if (template == null) {
            Log.e("CardEditActivity", "onCreate: select template is null");
            finish();
            return;
        }
        // The template's detail key selects its MusicTemplate; a missing one or a missing clip
        // list ends the screen at once.
        musicTemplate = AppSettings.getInstance().getMusicTemplate(template.detail);
        if (clips == null || musicTemplate == null) {
            Log.e("CardEditActivity", "onCreate: medias is null");
            finish();
            return;
        }


        // Views must be bound before the clicks and lists are wired; initAudio creates the player
        // that syncSegments later fills with segments.
        bindClicks();
        initLists();
        layoutPreview();
        initAudio();
        AnalyticsHelper.logParamEvent("MV_enter", "1.9.0");
        AnalyticsHelper.logEventWithParams("资源点击的统计", "click_MV_" + template.name, "1.9.0");
        ActivityUtil.setup(this);
    }


    /**
     * Starts true and is cleared in onResume; onExportSucceeded uses it to skip UI work while the
     * screen is not visible.
     */
    private boolean stopped = true;

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        watermarkTapped = false;
        // Playback stopped by onPause starts again here.
        if (paused) {
            paused = false;
            resumePlayer();
        }
        stopped = false;
        // While exporting, the export callbacks own the player and dialogs, so nothing else runs
        // here.
        if (exporting) return;
        // After the first build, a set RuntimeState.ready flag makes the return to this screen
        // start an export by clicking Done half a second later; otherwise the prepare pass runs.
        if (initialized && RuntimeState.ready) {
            final CardEditActivity activity = this;
            btnNext.postDelayed(activity::resumeExportClick, 500);
            return;
        }
        resumed = true;
        final LoadingDialog2 loading = new LoadingDialog2(this);
        loading.show();
        ThreadUtils.post(() -> prepareAndPlay(loading));
    }

    private void resumeExportClick() {
        if (isDestroyed() || isFinishing()) return;
        // Cleared before the click so the same flag cannot trigger another export on a later
        // resume.
        RuntimeState.ready = false;
        btnNext.callOnClick();
    }

    private void prepareAndPlay(final LoadingDialog2 loading) {
        // Segments are built only on the first pass; later resumes only refresh the strip and
        // seek.
        if (!initialized) {
            syncSegments();
            initialized = true;
        }
        final CardEditActivity activity = this;
        // onPrepared runs 200 ms later and reads segments, which syncSegments fills through
        // runOnUiThread.
        ThreadUtils.postDelayed(() -> activity.onPrepared(loading), 200);
    }

    private void onPrepared(final LoadingDialog2 loading) {
        // The loading dialog is dismissed before the liveness check so it is not left showing on a
        // finishing screen.
        if (loading != null) {
            loading.dismiss();
        }
        if (isDestroyed() || isFinishing()) return;
        if (shouldSeekToStart) {
            if (fragmentAdapter != null) {
                fragmentAdapter.notifyDataSetChanged();
            }
            // segBeginTime of the first segment is the first fragment's begin time in
            // microseconds, so this rewinds the preview to the start of the beat track.
            if (player != null && !player.isPlaying()
                    && segments != null && segments.size() > 0) {
                player.seekTo(segments.get(0).segBeginTime);
            }
        }
        shouldSeekToStart = true;
    }

    private void syncSegments() {
        // Rebuilds every segment from the current clips and music template and hands the result to
        // the player; without clips or fragments nothing changes.
        if (clips != null && musicTemplate != null && musicTemplate.fragments != null) {
            if (tempSegments != null) {
                tempSegments.clear();
            }
            // Old sources are released first because buildSegment opens a new source on the same
            // fragment objects.
            if (segments.size() > 0) {
                // 释放DataSource
                for (VideoSegment segment : segments) {
                    if (segment.dataSource != null) {
                        segment.dataSource.release();
                    }
                }
            }
            // Each slot ends at the next fragment's begin time, so a template offers fragments
            // minus one slots; the count is min(clips, fragments − 1), e.g. 10 fragments with 6
            // clips give 6 segments and 10 fragments with 12 clips give 9.
            if (clips.size() < musicTemplate.fragments.size() - 1) {
                // 模板片段多于模板素材，以素材数量为准
                for (int i = 0; i < clips.size(); i++) {
                    VideoSegment segment = buildSegment(i);
                    if (segment != null) {
                        tempSegments.add(segment);
                    }
                }
            } else {
                // 素材数不少于模板片段数, 以模板片段数量为准
                for (int i = 0; i < musicTemplate.fragments.size() - 1; i++) {
                    VideoSegment segment = buildSegment(i);
                    if (segment != null) {
                        tempSegments.add(segment);
                    }
                }
            }
            // The copy gives the UI-thread block a fixed list, since tempSegments is cleared by
            // the next rebuild.
            final List<VideoSegment> built = new ArrayList<>(tempSegments);
            runOnUiThread(() -> {
                segments.clear();
                segments.addAll(built);
                if (player != null) {
                    player.setSegments(segments);
                }
            });
        }
    }

    /**
     * Returns the template fragment at index with clip index's media attached, or null when any
     * lookup throws; a clip whose data source fails to open is only logged and its segment is
     * still returned.
     */
    private VideoSegment buildSegment(int index) {
        if (index > clips.size()) return null;
        try {
            ClipInfo media = clips.get(index);
            VideoSegment segment = musicTemplate.fragments.get(index);
            // convert to microseconds
            segment.segBeginTime = Math.round(segment.beginTime * 1000_000);
            // Begin times 1.5 and 2.25 give segBeginTime 1_500_000 and duration 750_000.
            segment.duration = Math.round((musicTemplate.fragments.get(index + 1).beginTime - segment.beginTime) * 1000_000);
            // transitionDuration stays in the template's time unit and is capped to the length of
            // the following slot, read from fragments index+1 and index+2.
            if (segment.transitionDuration > 0) {
                segment.transitionDuration = Math.min(segment.transitionDuration,
                        musicTemplate.fragments.get(index + 2).beginTime - musicTemplate.fragments.get(index + 1).beginTime);
            }

            segment.id = index;
            // 0 marks video and 1 any other media; swapSegments, removeSegmentAt and
            // onSegmentClick use the same encoding.
            segment.mediaType = media.type.isVideo() ? 0 : 1;
            segment.srcBeginTime = media.srcBeginTime;
            if (media.vertexMatrix != null) {
                // The clip's matrix array is assigned, not copied, so clip and segment hold the
                // same array.
                segment.vertexMatrix = media.vertexMatrix;
                segment.hasInitMatrix = true;
            } else {
                segment.vertexMatrix = null;
                segment.hasInitMatrix = false;
            }
            segment.angle = media.angle;

            try {
                segment.initDataSource(media.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return segment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void layoutPreview() {
        // Preview height is the screen height minus 155 dp of controls and the status bar, width
        // is 9/16 of it; e.g. 2340 px screen, 465 px controls, 90 px status bar give 1785 × 1004.
        int containerHeight = ScreenUtils.getScreenHeight(this) - ((int) (ScreenUtils.dpToPx(155)) + ScreenUtils.getStatusBarHeight());
        int containerWidth = (int) (containerHeight * 9f / 16f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        surfaceView.setLayoutParams(params);
        // One params instance is applied to all four views, so the watermark frame, pro flag and
        // background match the preview size exactly.
        flWatermark.setLayoutParams(params);
        vipFlag.setLayoutParams(params);
        viewBg.setLayoutParams(params);
    }

    private void initAudio() {
        audioMixer = new AudioMixer();
        // The first sound gets id 1.
        soundId++;
        // The last argument is the last fragment's begin time in microseconds, e.g. 30.5 becomes
        // 30_500_000.
        SoundInfo music = new SoundInfo(soundId,
                ResourceManager.getInstance().getMusicFile(musicTemplate.music).getPath(),
                0,
                0,
                1.0f, 1.0f, false, false,
                Math.round(musicTemplate.fragments.get(musicTemplate.fragments.size() - 1).beginTime * 1000000));
        audioMixer.addSound(music);
        // The player takes the mixer, so preview and export play the same music.
        player = new PreviewPlayer(audioMixer, surfaceView);
        player.setPlayerListener(this);
    }

    private void initLists() {
        // The adapter receives clips and segments by reference and shows later changes after a
        // notify call.
        fragmentAdapter = new VideoFragmentAdapter(this, clips, this, segments);
        fragmentList.setAdapter(fragmentAdapter);
        fragmentList.setHasFixedSize(true);
        fragmentList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            private int fromPos;
            private int toPos;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Sideways drag only; 0 turns swiping off, which is why onSwiped is empty.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Positions past the last clip are refused, so rows beyond the clip list neither
                // move nor receive a dragged item.
                if (fromPosition > clips.size() - 1) return false;
                if (toPosition > clips.size() - 1) return false;
                // Adjacent swaps move one item and shift the rest; moving 1 to 3 swaps (1,2) then
                // (2,3), so items 2 and 3 end at 1 and 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(clips, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(clips, i, i - 1);
                    }
                }
                fragmentAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setAlpha(0.5f);
                    // The drag's start position is kept here; clips change on every onMove, but
                    // segments change only once in commitMove after the drop.
                    fromPos = viewHolder.getAdapterPosition();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                toPos = viewHolder.getAdapterPosition();
                // A drop at the starting position changes nothing, so no rebuild is posted.
                if (fromPos == toPos) return;
                ThreadUtils.post(this::commitMove);
            }


            // Repeats on the segment media the same adjacent swaps onMove made on clips, so each
            // beat slot keeps its timing while media follows its clip, then rebuilds all segments
            // from the reordered clips; indexes past either list become null and swapSegments
            // handles the one-sided cases.
            private void commitMove() {
                boolean normal = fromPos <= segments.size() || toPos <= segments.size();
                if (normal) {
                    // The dialog is shown through ThreadUtils.postNow because this method runs
                    // inside a ThreadUtils.post task.
                    ThreadUtils.postNow(this::showLoading);
                    player.pause();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    player.play();

                    try {
                        VideoSegment fromSegment;
                        VideoSegment sibling;
                        ClipInfo fromInfo;
                        ClipInfo siblingInfo;
                        if (fromPos < toPos) {
                            for (int i = fromPos; i < toPos; i++) {
                                fromSegment = i >= segments.size() ? null : segments.get(i);
                                sibling = (i + 1) >= segments.size() ? null : segments.get(i + 1);
                                fromInfo = i >= clips.size() ? null : clips.get(i);
                                siblingInfo = (i + 1) >= clips.size() ? null : clips.get(i + 1);
                                swapSegments(fromSegment, sibling, fromInfo, siblingInfo);
                            }
                        } else {
                            for (int i = fromPos; i > toPos; i--) {
                                fromSegment = i >= segments.size() ? null : segments.get(i);
                                sibling = (i - 1) >= segments.size() ? null : segments.get(i - 1);
                                fromInfo = i >= clips.size() ? null : clips.get(i);
                                siblingInfo = (i - 1) >= clips.size() ? null : clips.get(i - 1);
                                swapSegments(fromSegment, sibling, fromInfo, siblingInfo);
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException exc) {
                        exc.printStackTrace();
                    }
                    syncSegments();
                    // The loading dialog stays up for 2 s before dismissLoading seeks and
                    // refreshes the strip.
                    ThreadUtils.postDelayed(this::dismissLoading, 2000);
                }
            }

            private void showLoading() {
                getLoadingDialog().show();
            }

            private void dismissLoading() {
                // The delayed call can land after the screen is closing, so it does nothing then.
                if (isFinishing() || isDestroyed()) return;
                if (player != null && !player.isPlaying()) {
                    if (segments != null && segments.size() > 0) {
                        player.seekTo(segments.get(0).segBeginTime);
                    }
                }
                if (fragmentAdapter != null) {
                    fragmentAdapter.notifyDataSetChanged();
                }
                getLoadingDialog().dismiss();
            }
        });
        itemTouchHelper.attachToRecyclerView(fragmentList);

        // The music adapter gets selectedPos so the entry template starts highlighted, and the
        // list scrolls to it.
        musicAdapter = new MusicAdapter(AppSettings.getInstance().getTemplates(), this, selectedPos);
        musicList.setAdapter(musicAdapter);
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        musicList.scrollToPosition(selectedPos);

    }


    private void bindClicks() {
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnVideoCrop.setOnClickListener(this);
        btnVideoMusic.setOnClickListener(this);
        ivWatermark.setOnClickListener(this);
        // The watermark frame stays hidden except during an export; the music tab is the starting
        // tab.
        flWatermark.setVisibility(View.GONE);
        showMusicTab();
    }

    /**
     * The two tab buttons act as a pair, so exactly one of the two lists is visible at a time.
     */
    private void showCropTab() {
        btnVideoCrop.setSelected(true);
        btnVideoMusic.setSelected(false);
        fragmentList.setVisibility(View.VISIBLE);
        musicList.setVisibility(View.GONE);
    }

    private void showMusicTab() {
        btnVideoCrop.setSelected(false);
        btnVideoMusic.setSelected(true);
        fragmentList.setVisibility(View.GONE);
        musicList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                // onBackPressed resets clip edits and may start MainActivity; finish is then
                // called in either case.
                onBackPressed();
                finish();
                AnalyticsHelper.logParamEvent("MV_back", "1.9.0");
            }
            break;
            case R.id.btn_done: {
                export();
            }
            break;
            case R.id.btn_video_crop: {
                showCropTab();
                AnalyticsHelper.logParamEvent("MV_clips", "1.9.0");
            }
            break;
            case R.id.btn_video_music: {
                showMusicTab();
            }
            break;
            case R.id.iv_watermark:
                // Set only here and cleared on each onResume.
                watermarkTapped = true;
                break;
        }
    }

    private void logDone() {
        AnalyticsHelper.logParamEvent("MV_done", "1.9.0");
        if (template != null) {
            AnalyticsHelper.logEventWithParams("资源保存的统计", "done_MV_" + template.name, "1.9.0");
        }
    }

    @Override
    public void onPlayProgress(final long timeUs) {
        // Progress reports are moved onto the UI thread before the progress bar is touched.
        if (pbVideo == null || segments == null) return;
        final CardEditActivity activity = this;
        runOnUiThread(() -> activity.updateProgress(timeUs));
    }

    private void updateProgress(long timeUs) {
        if (player != null && player.isPlaying() && segments != null && segments.size() > 1) {
            // Percentage of the span from the first segment's start to the player duration; start
            // 2_000_000, duration 12_000_000 and time 7_000_000 give 50.
            int p = (int) (100L * (timeUs - segments.get(0).segBeginTime) / (player.getDuration() - segments.get(0).segBeginTime));
            pbVideo.setProgress(p);
        }
    }

    @Override
    public void onPlayerReady() {
        final CardEditActivity activity = this;
        // The seek runs 100 ms after the player reports ready.
        ThreadUtils.postDelayed(() -> activity.resumePlayback(), 100);
    }

    private void resumePlayback() {
        if (isDestroyed() || isFinishing()) return;
        // Seeking only after a prepare-path resume and outside an export leaves an export's
        // playback position alone.
        if (resumed && !exporting) {
            if (player != null && !player.isPlaying() && segments != null && segments.size() > 0) {
                player.seekTo(segments.get(0).segBeginTime);
            }
        }
    }

    @Override
    public void onSegmentClick(int pos) {
        // pos indexes clips and segments alike, which holds because segments are built from clips
        // in order.
        VideoSegment segment = segments.get(pos);
        ClipInfo media = clips.get(pos);
        Intent intent = new Intent(this, FragmentEditActivity.class);
        intent.putExtra("videoPath", media.path);
        intent.putExtra("angle", segment.angle);
        // cutDuration is the slot length in microseconds, so the editor picks a stretch of the
        // clip that fits the beat.
        intent.putExtra("cutDuration", (long) (segment.duration));
        intent.putExtra("srcBeginTime", media.srcBeginTime);
        intent.putExtra("isVideo", segment.mediaType == 0);
        intent.putExtra("pos", pos);
        // The matrix is sent only once one has been set, so the editor starts from its own default
        // otherwise.
        if (segment.hasInitMatrix) {
            intent.putExtra("vertexMatrix", segment.vertexMatrix);
        }
        startActivityForResult(intent, REQUEST_EDIT_FRAGMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled editor, changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_EDIT_FRAGMENT) {
            int pos = data.getIntExtra("pos", 0);
            boolean delete = data.getBooleanExtra("delete", false);
            long srcBeginTime = data.getLongExtra("srcBeginTime", 0);
            int degree = data.getIntExtra("angle", 0);
            boolean isApplyAll = data.getBooleanExtra("isApplyAll", false);
            boolean isSquare = data.getBooleanExtra("isCenter", false);
            float[] m = data.getFloatArrayExtra("vertexMatrix");
            if (delete) {
                // At least three clips must remain; the tip dialog's callback rewinds the preview
                // when it closes.
                if (clips.size() <= 3) {
                    new TipDialog(this, getString(R.string.pulsely_min_photos), this::seekToStart).show();
                    return;
                }
                LoadingDialog2 loading = new LoadingDialog2(this);
                loading.show();
                // pos is clamped to [0, clips.size() − 1] before the clip is removed.
                pos = Math.min(clips.size() - 1, pos);
                pos = Math.max(0, pos);
                ClipInfo media = clips.get(pos);
                // The clip leaves the list before removeSegmentAt runs, which relies on clips
                // already being one shorter.
                clips.remove(media);
                // Keeps the next onResume from refreshing and seeking before removeSegment has
                // finished.
                shouldSeekToStart = false;
                final int finalPos = pos;
                final LoadingDialog2 finalLoading = loading;
                ThreadUtils.post(() -> removeSegment(finalPos, finalLoading));
            } else {
                // Only the upper bound is clamped on this path.
                pos = Math.min(clips.size() - 1, pos);
                ClipInfo media = clips.get(pos);
                media.angle = degree;
                // The clip takes the returned matrix even when it is null, while the segment below
                // keeps its old matrix in that case.
                media.vertexMatrix = m;
                media.srcBeginTime = srcBeginTime;
                VideoSegment segment = segments.get(pos);
                segment.angle = degree;
                segment.srcBeginTime = srcBeginTime;
                if (m != null) {
                    segment.vertexMatrix = m;
                    segment.hasInitMatrix = true;
                }
                // The editor's isCenter flag chooses the scaling mode, and every other segment
                // gets a matrix computed for that mode.
                if (isApplyAll) {
                    applyMatrixToAll(isSquare, pos);
                }
            }
        } else if (requestCode == REQUEST_SAVE) {
            // A REQUEST_SAVE result starts another export with audio.
            if (isDestroyed()) return;
            export();
        } else if (requestCode == REQUEST_MUSIC_SELECT) {
            String name = data.getStringExtra("name");
            String author = data.getStringExtra("author");
            String musicDetail = data.getStringExtra("musicDetail");
            isPro = data.getBooleanExtra("pro", false);
            // Set so the onResume that follows this result does not seek before changeMusic has
            // finished.
            shouldSeekToStart = false;


            final LoadingDialog2 loading = new LoadingDialog2(this);
            loading.show();
            ThreadUtils.post(() -> changeMusic(musicDetail, name, loading));
        }
    }

    private void seekToStart() {
        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
    }

    private void removeSegment(final int pos, final LoadingDialog2 loading) {
        // The segment is patched first; the UI follow-up is skipped when the screen is closing.
        removeSegmentAt(pos);
        if (isDestroyed() || isFinishing()) return;
        final CardEditActivity activity = this;
        ThreadUtils.postNow(() -> activity.onSegmentRemoved(loading));
    }

    private void onSegmentRemoved(final LoadingDialog2 loading) {
        if (loading != null) {
            loading.dismiss();
        }
        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
        if (fragmentAdapter != null) {
            // Positions have shifted after the removal, so the strip's selection is cleared.
            fragmentAdapter.selected = -1;
            fragmentAdapter.notifyDataSetChanged();
        }
    }

    private void changeMusic(final String musicDetail, final String name, final LoadingDialog2 loading) {
        // The old sound is deleted under the current id before the id is bumped, so only one music
        // track stays in the mixer.
        audioMixer.deleteSound(soundId);
        musicTemplate = AppSettings.getInstance().getMusicTemplate(musicDetail);
        // Segments are rebuilt against the new template's beats before the new sound is added.
        syncSegments();

        soundId++;
        SoundInfo music = new SoundInfo(soundId,
                ResourceManager.getInstance().getMusicFile(musicTemplate.music).getPath(),
                0,
                0,
                1.0f, 1.0f, false, false,
                Math.round(musicTemplate.fragments.get(musicTemplate.fragments.size() - 1).beginTime * 1000000));
        audioMixer.addSound(music);

        final CardEditActivity activity = this;
        ThreadUtils.postDelayed(() -> activity.onMusicApplied(name, loading), 200);
    }

    private void onMusicApplied(final String name, final LoadingDialog2 loading) {
        if (isDestroyed() || isFinishing()) return;

        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
        if (fragmentAdapter != null) {
            fragmentAdapter.notifyDataSetChanged();
        }
        if (musicAdapter != null) {
            musicAdapter.setTitle(name);
            // No template row is highlighted because the chosen music is not one of the listed
            // templates.
            musicAdapter.setSelectedIndex(-1);
            musicAdapter.notifyDataSetChanged();
        }
        loading.dismiss();
    }

    /**
     * Recomputes the matrix of every segment except exceptIndex, which already holds the editor's
     * result, then copies each segment's matrix to the clip at the same index so later rebuilds
     * keep it.
     */
    private void applyMatrixToAll(boolean isSquare, int exceptIndex) {
        if (segments != null && segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                if (i != exceptIndex) {
                    computeMatrix(segments.get(i), isSquare);
                }
                if (i < clips.size()) {
                    clips.get(i).vertexMatrix = segments.get(i).vertexMatrix;
                }
            }
        }
    }

    /**
     * Builds a scale-then-rotate vertex matrix from the preview size and the media size, swapping
     * width and height for 90 and 270 degree angles; the surface view must already have a size,
     * since a zero height makes the surface ratio non-finite.
     */
    private void computeMatrix(VideoSegment segment, boolean isSquare) {
        if (segment == null || segment.dataSource == null) return;
        int w = segment.dataSource.getWidth();
        int h = segment.dataSource.getHeight();
        if (segment.angle == 90 || segment.angle == 270) {
            w = segment.dataSource.getHeight();
            h = segment.dataSource.getWidth();
        }
        int surfaceViewWidth = surfaceView.getWidth();
        int surfaceViewHeight = surfaceView.getHeight();
        float surfaceRatio = surfaceViewWidth * 1f / surfaceViewHeight;
        float videoRatio = w * 1f / h;

        if (segment.vertexMatrix == null) {
            segment.vertexMatrix = new float[16];
        }
        // 根据 预览画面的尺寸 和 视频的分辨率 为 顶点 设置相应的矩阵 缩放
        if (isSquare) {
            if (surfaceRatio > videoRatio) {
                Matrix.setIdentityM(segment.vertexMatrix, 0);
                int clipWidth = (int) (surfaceViewWidth * videoRatio);
                Matrix.scaleM(segment.vertexMatrix, 0, clipWidth / (surfaceViewWidth * 1.0f) * surfaceViewHeight / surfaceViewWidth, 1, 1);
                Matrix.rotateM(segment.vertexMatrix, 0, segment.angle, 0, 0, 1);
            } else {
                Matrix.setIdentityM(segment.vertexMatrix, 0);
                int clipWidth = (int) (surfaceViewWidth * (h / (w * 1f)));
                Matrix.scaleM(segment.vertexMatrix, 0, 1, clipWidth / (surfaceViewHeight * 1.0f), 1);
                Matrix.rotateM(segment.vertexMatrix, 0, segment.angle, 0, 0, 1);
            }
        } else {
            // Without isSquare the factor is at least 1, so the frame fills the preview and
            // overflows one axis; a 1920×1080 video in a 1004×1785 preview takes the else branch
            // with clipWidth 3173 and x scale about 3.16.
            if (surfaceRatio > videoRatio) {
                Matrix.setIdentityM(segment.vertexMatrix, 0);
                int clipWidth = (int) (surfaceViewWidth * (h / (w * 1f)));
                Matrix.scaleM(segment.vertexMatrix, 0, 1, clipWidth / (surfaceViewHeight * 1.0f), 1);
                Matrix.rotateM(segment.vertexMatrix, 0, segment.angle, 0, 0, 1);
            } else {
                Matrix.setIdentityM(segment.vertexMatrix, 0);
                int clipWidth = (int) (surfaceViewHeight * videoRatio);
                Matrix.scaleM(segment.vertexMatrix, 0, clipWidth / (surfaceViewWidth * 1.0f), 1, 1);
                Matrix.rotateM(segment.vertexMatrix, 0, segment.angle, 0, 0, 1);
            }
        }
        // Marks the matrix as set so onSegmentClick passes it to the editor.
        segment.hasInitMatrix = true;
    }

    /**
     * Moves media between two neighbouring segment slots while each slot keeps its own timing;
     * when one slot is missing, the other reloads its media from its clip, and when either clip is
     * missing, nothing changes.
     */
    public void swapSegments(VideoSegment from, VideoSegment to, ClipInfo fromClip, ClipInfo toClip) {
        if (from != null || to != null) {
            if (fromClip == null || toClip == null) return;
            if (from == null) {
                to.mediaType = toClip.type.isVideo() ? 0 : 1;
                to.srcBeginTime = toClip.srcBeginTime;
                if (to.dataSource != null) {
                    to.dataSource.release();
                }
                try {
                    to.initDataSource(toClip.path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                to.wrapper = null;
                if (toClip.vertexMatrix != null) {
                    to.vertexMatrix = toClip.vertexMatrix;
                    to.hasInitMatrix = true;
                } else {
                    to.vertexMatrix = null;
                    to.hasInitMatrix = false;
                }
            } else if (to == null) {
                from.mediaType = fromClip.type.isVideo() ? 0 : 1;
                from.srcBeginTime = fromClip.srcBeginTime;
                if (from.dataSource != null) {
                    from.dataSource.release();
                }
                try {
                    from.initDataSource(fromClip.path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                from.wrapper = null;
                if (fromClip.vertexMatrix != null) {
                    from.vertexMatrix = fromClip.vertexMatrix;
                    from.hasInitMatrix = true;
                } else {
                    from.vertexMatrix = null;
                    from.hasInitMatrix = false;
                }
            } else {
                // Media type, source start, data source, wrapper and matrix are swapped together
                // so every slot's media stays consistent with its own fields.
                boolean hasInitMatrix = from.hasInitMatrix;
                float[] matrix = from.vertexMatrix;
                PlayerDataSource dataSource = from.dataSource;
                PlayerWrapper wrapper = from.wrapper;
                long srcBeginTime = from.srcBeginTime;
                int type = from.mediaType;

                from.mediaType = to.mediaType;
                from.srcBeginTime = to.srcBeginTime;
                from.dataSource = to.dataSource;
                from.wrapper = to.wrapper;
                from.vertexMatrix = to.vertexMatrix;
                from.hasInitMatrix = to.hasInitMatrix;

                to.srcBeginTime = srcBeginTime;
                to.mediaType = type;
                to.dataSource = dataSource;
                to.wrapper = wrapper;
                to.vertexMatrix = matrix;
                to.hasInitMatrix = hasInitMatrix;
            }
        }
    }

    /**
     * Removes the media at pos by shifting the media of every later slot down one, keeping slot
     * timings; then drops the last slot when clips are now fewer than slots, or loads the next
     * unused clip into it.
     */
    private void removeSegmentAt(int pos) {
        // With 8 clips and 6 slots, deleting pos 2 leaves 7 clips; slots 3–5 shift to 2–4 and slot
        // 5 loads clips[5], the clip that was at index 6.
        if (pos < segments.size() - 1) {
            VideoSegment segment = segments.get(pos);
            if (segment.dataSource != null) {
                segment.dataSource.release();
            }
            for (int i = pos; i < segments.size() - 1; i++) {
                segments.get(i).mediaType = segments.get(i + 1).mediaType;
                segments.get(i).srcBeginTime = segments.get(i + 1).srcBeginTime;
                segments.get(i).dataSource = segments.get(i + 1).dataSource;
                segments.get(i).wrapper = segments.get(i + 1).wrapper;
                segments.get(i).vertexMatrix = segments.get(i + 1).vertexMatrix;
                segments.get(i).hasInitMatrix = segments.get(i + 1).hasInitMatrix;
            }
        } else if (pos < segments.size()) {
            VideoSegment segment = segments.get(pos);
            if (segment.dataSource != null) {
                segment.dataSource.release();
            }
        }
        if (clips.size() < segments.size()) {
            segments.remove(segments.size() - 1);
        } else {
            VideoSegment segment = segments.get(segments.size() - 1);
            segment.mediaType = clips.get(segments.size() - 1).type.isVideo() ? 0 : 1;
            segment.srcBeginTime = clips.get(segments.size() - 1).srcBeginTime;
            try {
                segment.initDataSource(clips.get(segments.size() - 1).path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            segment.wrapper = null;
            // The new clip in the last slot starts with no matrix.
            segment.vertexMatrix = null;
            segment.hasInitMatrix = false;
        }
    }

    private void export() {
        // Every export started here includes audio; onReExport bypasses this method to export
        // silently.
        exportWithAudio = true;
        if (player != null) {
            player.pause();
        }
        final CardEditActivity activity = this;
        // The export starts 500 ms after playback is paused, through exportDelayed.
        ThreadUtils.postDelayed(activity::exportDelayed, 500);
    }

    private void exportDelayed() {
        final CardEditActivity activity = this;
        ThreadUtils.post(activity::startExport);
    }

    /**
     * Output size follows outputMode: 1280×720 landscape, 720×1280 portrait, 720×720 square; any
     * other value exports nothing but the done event is still logged.
     */
    private void startExport() {
        if (isDestroyed() || isFinishing()) return;
        if (outputMode == LANDSCAPE_MODE) {
            runExport(1280, 720);
        } else if (outputMode == PORTRAIT_MODE) {
            runExport(720, 1280);
        } else if (outputMode == SQUARE_MODE) {
            runExport(720, 720);
        }
        logDone();
    }

    /**
     * Exports through the preview player into a temporary file, then finishes on cancel, failure
     * or success; every path reloads each segment's data source so the preview can play again.
     */
    private void runExport(int outputWidth, int outputHeight) {
        if (player.getSegments() == null || player.getSegments().isEmpty()) {
            return;
        }
        player.play();
        exporting = true;
        final CardEditActivity activity = this;
        // The output file is named from the current time in milliseconds.
        File file = DcimVideoFiles.getInstance().newVideoFile(System.currentTimeMillis());
        mediaExporter = new VideoExporter(player, this);
        mediaExporter.setAudioMixer(audioMixer);

        // onExportStarted attaches the watermark and opens the progress dialog; the 500 ms sleep
        // follows before the blocking export call.
        ThreadUtils.postNow(activity::onExportStarted);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Writing to a ".temp" sibling means the output name only appears once renameTo succeeds.
        File tempFile = new File(file + ".temp");

        boolean exported = exportWithAudio ? mediaExporter.exportVideo(tempFile.getPath(), outputWidth, outputHeight)
                : mediaExporter.exportSilent(tempFile.getPath(), outputWidth, outputHeight);

        // Cancellation is checked before the result, so a cancelled export discards its file and
        // reaches onExportSucceeded, which closes the dialogs.
        if (mediaExporter.isCancelled()) {
            tempFile.delete();
            exporting = false;
            for (VideoSegment segment : segments) {
                if (segment.dataSource != null) {
                    segment.dataSource.reload();
                }
            }
            ThreadUtils.postDelayed(activity::onExportSucceeded, 1000);
            return;
        }

        // A false result or a missing file deletes the temp file and goes to onExportFailed.
        if (!exported || !tempFile.exists()) {
            tempFile.delete();
            exporting = false;
            for (VideoSegment segment : segments) {
                if (segment.dataSource != null) {
                    segment.dataSource.reload();
                }
            }
            ThreadUtils.postNow(activity::onExportFailed);
            return;
        }

        tempFile.renameTo(file);

        for (VideoSegment segment : segments) {
            if (segment.dataSource != null) {
                segment.dataSource.reload();
            }
        }

        // 通知系统刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner broadcast makes the finished file visible to gallery apps.
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);

        runOnUiThread(() -> activity.onExportComplete(outputWidth, outputHeight, file));
    }

    private void onExportStarted() {
        // Without pro, setWatermarkVisible(false) makes the watermark frame visible and the
        // exporter receives it to draw into the output.
        if (!ProManager.isProUnlocked()) {
            setWatermarkVisible(false);
            mediaExporter.addWatermark(flWatermark);
        }
        showExportProgress(0);
    }

    private void onExportSucceeded() {
        // When the screen is stopped or closing, only the save dialog is dismissed.
        if (isFinishing() || isDestroyed() || stopped) {
            dismissSaveDialog();
            return;
        }
        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
        dismissExportDialog();
        dismissSaveDialog();
        setWatermarkVisible(true);

    }

    private void onExportFailed() {
        if (isFinishing() || isDestroyed()) return;
        dismissExportDialog();
        setWatermarkVisible(true);
        // A failed export with audio offers a silent retry; a failed silent export just shows a
        // toast and rewinds.
        if (exportWithAudio) {
            new ReExportTipDialog(this, this).show();
        } else {
            ToastUtils.showToast(getString(R.string.export_failed));
            if (player != null && !player.isPlaying()
                    && segments != null && segments.size() > 0) {
                player.seekTo(segments.get(0).segBeginTime);
            }
        }
    }

    private void onExportComplete(int outputWidth, int outputHeight, File file) {
        if (isDestroyed() || isFinishing()) return;

        exporting = false;
        dismissExportDialog();
        dismissSaveDialog();
        setWatermarkVisible(true);
        SavedMedia savedMedia = new SavedMedia();
        savedMedia.width = outputWidth;
        savedMedia.height = outputHeight;
        // Both fields point at the same file.
        savedMedia.hasWatermarkMedia = file.getPath();
        savedMedia.noWatermarkMedia = file.getPath();
        // The duration comes from the player, in the same microseconds used for segment times.
        savedMedia.durationUs = player != null ? player.getDuration() : 0;
        openSaveScreen(savedMedia);
    }


    private void openSaveScreen(SavedMedia savedMedia) {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("savedMedia", savedMedia);
        intent.putExtra("toolType", ToolType.MUSIC_PULSELY);
        startActivity(intent);
        AnalyticsHelper.logParamEvent("tool_MV_done", "1.9.0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // During an export the player keeps running in the background.
        if (exporting) return;
        resumed = false;
        paused = true;
        if (player != null) {
            player.pause();
            final CardEditActivity activity = this;
            // The delayed resumePlayer plays only if onResume has already cleared paused within
            // that half second.
            ThreadUtils.postDelayed(() -> activity.resumePlayer(), 500);
        }
    }

    private void resumePlayer() {
        if (player != null && !paused) {
            player.play();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the singleton's clip list so it is not reused after this screen.
        DcimVideoFiles.getInstance().loaders = null;
        if (player != null) {
            player.pause();
            player.release();
        }
        if (surfaceView != null) {
            // The surface is shut down after the player is released.
            surfaceView.requestShutdown();
        }
        if (audioMixer != null) {
            audioMixer.destroy();
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSeekProgress(final long timeUs) {
        final CardEditActivity activity = this;
        ThreadUtils.postNow(() -> activity.updateSeekBar(timeUs));
    }

    private void updateSeekBar(long timeUs) {
        // Without segments there is no start time to measure from, so no percentage is computed.
        if (segments.size() == 0) return;
        // During an export, seek progress drives the export dialog's percentage. The exporter
        // reports timeUs from the first segment's start.
        int progress = (int) (timeUs * 1f / (player.getDuration() - segments.get(0).segBeginTime) * 100f);
        updateExportProgress(progress);
    }

    private LoadingDialog2 getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        return loadingDialog;
    }

    /**
     * The export dialog is created once and reused; its cancel button calls cancelExport.
     */
    private void showExportProgress(int p) {
        if (isDestroyed() || isFinishing()) return;
        if (exportDialog == null) {
            exportDialog = new ProgressDialog(this);
            exportDialog.setMessage(getString(R.string.export_tip));
            final CardEditActivity activity = this;
            exportDialog.setCancelListener(activity::cancelExport);
        }
        if (!exportDialog.isShowing()) {
            exportDialog.show();
        }
        exportDialog.setProgress(p);
    }

    /**
     * Cancelling keeps a LoadingCancelDialog up until runExport's cancel path reaches
     * onExportSucceeded.
     */
    private void cancelExport() {
        if (mediaExporter != null) {
            mediaExporter.cancel();
        }
        showSaveDialog();
    }

    private void dismissExportDialog() {
        if (exportDialog == null) return;
        exportDialog.dismiss();
    }

    private void updateExportProgress(int p) {
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.setProgress(p);
        }
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new LoadingCancelDialog(this);
        }
        saveDialog.show();
    }


    private void dismissSaveDialog() {
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    /**
     * The argument is applied inverted: true hides the watermark frame and false shows it.
     */
    public void setWatermarkVisible(boolean visible) {
        flWatermark.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


    @Override
    public boolean onTemplateSelected(Template template) {
        // Playback pauses on any pick, including a locked or unavailable one.
        player.pause();
        this.template = template;
        AnalyticsHelper.logEventWithParams("资源点击的统计", "click_MV_" + template.name, "1.9.0");
        // A pro template without pro opens ProActivity and returns false without changing the
        // music.
        if (template.pro && !ProManager.isProUnlocked()) {
            String reference = null;
            String unlockReference = null;
            if (template != null) {
                reference = "subscription_from_MV_" + template.name;
                unlockReference = "subscription_from_MV_" + template.name + "_unlock";
            }
            ProActivity.start(this, 13, reference, unlockReference);
            return false;
        }

        MusicTemplate musicTemplate = AppSettings.getInstance().getMusicTemplate(template.detail);
        // A template with no music data keeps the current music and only rewinds.
        if (musicTemplate == null) {
            if (player != null && !player.isPlaying()
                    && segments != null && segments.size() > 0) {
                player.seekTo(segments.get(0).segBeginTime);
            }
            return true;
        }
        final LoadingDialog2 loading = new LoadingDialog2(this);
        loading.show();
        isPro = template.pro;
        ThreadUtils.post(() -> applyTemplate(musicTemplate, loading));
        return true;
    }

    /**
     * Swaps in the template's music the same way as changeMusic: delete the old sound, rebuild
     * segments on the new beats, then add the new sound under the next id.
     */
    private void applyTemplate(final MusicTemplate musicTemplate, final LoadingDialog2 loading) {
        audioMixer.deleteSound(soundId);
        this.musicTemplate = musicTemplate;
        syncSegments();
        soundId++;
        SoundInfo music = new SoundInfo(soundId,
                ResourceManager.getInstance().getMusicFile(musicTemplate.music).getPath(),
                0,
                0,
                1.0f, 1.0f, false, false,
                Math.round(musicTemplate.fragments.get(musicTemplate.fragments.size() - 1).beginTime * 1000000));
        audioMixer.addSound(music);

        final CardEditActivity activity = this;
        ThreadUtils.postNow(() -> activity.onTemplateApplied(loading));
    }

    private void onTemplateApplied(final LoadingDialog2 loading) {
        if (isDestroyed() || isFinishing()) return;
        if (fragmentAdapter != null) {
            fragmentAdapter.notifyDataSetChanged();
        }
        loading.dismiss();
        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
    }

    @Override
    public void onHomeMadeClicked() {
        if (player != null) {
            player.pause();
        }
        Intent intent = new Intent(this, HotMusicSelectActivity.class);
        startActivityForResult(intent, REQUEST_MUSIC_SELECT);
    }

    /**
     * Runs on the main thread; the row index is shifted by one when home-made music is enabled,
     * and payload 0 requests a partial rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicDownloadUpdate(MusicDownloadEvent event) {
        if (musicAdapter != null) {
            int index = AppSettings.getInstance().getTemplates().indexOf(event.target);
            if (index != -1) {
                if (AppSettings.getInstance().isHomeMadeEnabled()) {
                    musicAdapter.notifyItemChanged(index + 1, 0);
                } else {
                    musicAdapter.notifyItemChanged(index, 0);
                }
            }
        }
    }

    @Override
    public void onReExport() {
        // Clearing the flag and calling exportDelayed directly avoids export(), which would set it
        // back to true.
        exportWithAudio = false;
        if (player != null) {
            player.pause();
        }
        ThreadUtils.postDelayed(this::exportDelayed, 500);
    }

    @Override
    public void onCancel() {
        if (player != null && !player.isPlaying()
                && segments != null && segments.size() > 0) {
            player.seekTo(segments.get(0).segBeginTime);
        }
    }

    @Override
    public void onBackPressed() {
        // Resets rotation and matrix on every clip in the shared list so the edits do not persist
        // after leaving this screen.
        if (clips != null && clips.size() > 0) {
            for (ClipInfo info : clips) {
                info.vertexMatrix = null;
                info.angle = 0;
            }
        }
        // As the task's root, this screen opens MainActivity instead of closing the task.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
