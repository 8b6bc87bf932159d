/*
 * Runs the photo and video editing screen: it loads the picked media into a preview player, lets
 * the user stack stickers, text, filters, skies, camera effects, music, dispersion, water flow and
 * overlay effects, and hands the result to an export step. onCreate reads the media and tool from
 * the intent, builds every panel and posts player creation; the player's onReady callback then
 * dismisses the loading dialog, applies template and tool shortcuts and starts playback. Playback
 * callbacks fan out to the panels that follow the time position. A single preview drawer is shared
 * by all panels and is released exactly once, from whichever of onPause, finish or onDestroy runs
 * first.
 */
package com.prilaren.xefx.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilaren.texteditassist.common.storage.SettingsStore;
import com.prilaren.xefx.App;
import com.prilaren.xefx.RuntimeState;
import com.prilaren.xefx.activity.camerafx.BasePanel;
import com.prilaren.xefx.activity.camerafx.CameraFxPanel;
import com.prilaren.xefx.activity.camerafx.EditDispersionPanel;
import com.prilaren.xefx.activity.camerafx.EditTextPanel;
import com.prilaren.xefx.activity.camerafx.EffectPanel;
import com.prilaren.xefx.activity.camerafx.ExportController;
import com.prilaren.xefx.activity.camerafx.FilterPanel;
import com.prilaren.xefx.activity.camerafx.MusicPanel;
import com.prilaren.xefx.activity.camerafx.SkyPanel;
import com.prilaren.xefx.activity.camerafx.StickerPanel;
import com.prilaren.xefx.activity.camerafx.TimelinePanel;
import com.prilaren.xefx.activity.camerafx.WaterFlowPanel;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.TemplateSticker;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.databinding.ActivityEditBinding;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.media.preview.PlaybackAdapter;
import com.prilaren.xefx.media.preview.PlaybackListener;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.prilaren.xefx.util.ActivityUtil;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.PerformanceUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.ryzenrise.seffct.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EditActivity extends BaseActivity {

    @BindView(R.id.rl_root)
    RelativeLayout rootView;
    @BindView(R.id.iv_back)
    ImageView backIv;
    @BindView(R.id.iv_done)
    ImageView doneIv;
    @BindView(R.id.fl_video)
    FrameLayout videoPanel;
    @BindView(R.id.sv_video)
    SimpleSurfaceView videoSv;
    @BindView(R.id.fl_over_layer)
    FrameLayout overlayPanel;
    @BindView(R.id.scv_bottom_bar)
    HorizontalScrollView bottomBarScv;
    @BindView(R.id.iv_play)
    public ImageView playIv;

    /**
     * View binding that supplies the buttons reached through binding, such as the water,
     * dispersion, filter and camera fx buttons and the dispersion "new" tag.
     */
    private ActivityEditBinding binding;
    private MediaInfo mediaInfo;
    private ToolType toolType;
    /**
     * Resource named by a launch promotion; its type can stand in for toolType, and its name picks
     * the pack, sky or effect group to open.
     */
    public NewResConfig.NewPopRes newPopRes;

    /**
     * Preview player shared by every panel; it is created in initPlayer and set back to null in
     * releaseResources, so each use checks it for null.
     */
    private VideoPreviewDrawer previewDrawer;
    private ExportController exportController;
    private StickerPanel stickerPanel;
    private FilterPanel filterPanel;
    private SkyPanel skyPanel;
    private EditTextPanel textPanel;
    private TimelinePanel timelinePanel;
    private CameraFxPanel cameraFxPanel;
    private MusicPanel musicPanel;
    private EditDispersionPanel dispersionPanel;
    private WaterFlowPanel waterFlowPanel;
    private EffectPanel effectPanel;

    private LoadingCancelDialog loadingDialog;
    private InteractDialog confirmDialog;
    /**
     * Holds the nine panels refreshed when the pro state changes. The timeline panel and the
     * export controller are not in it.
     */
    private final List<BasePanel> panels = new ArrayList<>(11);
    /**
     * Created lazily inside the synchronized nextRequestId.
     */
    private AtomicInteger requestCounter;

    /**
     * Stays true until the first onReady. While it is true, the sticker and text buttons ignore
     * taps, and that first callback runs initial setup rather than a resume.
     */
    private boolean initializing = true;
    /**
     * Set in onStop so that the next onReady restarts playback from the start after the screen
     * comes back.
     */
    private boolean resumeOnReady = false;
    /**
     * Last known pro-unlock state; refreshProState compares it with the current one so panels
     * refresh only on a change.
     */
    private boolean proState = false;
    /**
     * Lets reportToolDone log its event at most once per screen.
     */
    private boolean toolDonePending = true;
    /**
     * Guards releaseResources, which can be reached from onPause, finish and onDestroy, so that
     * teardown runs only once.
     */
    private boolean released;

    @Override
    protected View createContentView() {
        binding = ActivityEditBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while media previews or exports.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mediaInfo = getIntent().getParcelableExtra("mediaInfo");
        toolType = (ToolType) getIntent().getSerializableExtra("toolType");
        newPopRes = getIntent().getParcelableExtra("newPopRes");

        // Without media there is nothing to edit, so the screen closes before any panel or player
        // is built.
        if (mediaInfo == null) {
            ToastUtil.show("Exception!");
            finishToMain();
            return;
        }

        // Panels must exist before startLoading, because initPlayer hands the new drawer to each
        // of them.
        setupPanels();
        startLoading();
        trackEnter();
        ActivityUtil.initWindow(this);
        PerformanceUtil.trimMemoryIfLowEnd();
    }

    private void trackEnter() {
        AnalyticsHelper.logSanitizedEvent("Edit", "edit_enter");
        // Logs the media type on entry, then adds tool and promotion events only when the screen
        // was opened through them.
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_enter", "1.9.5");

        if (toolType != null) {
            AnalyticsHelper.logParamEvent(String.format("tool_%s_enter", toolType.name), "1.7.0");
        }
        if (newPopRes != null && newPopRes.resType != null) {
            AnalyticsHelper.logParamEvent(
                    String.format("new_%s_%s_enter", newPopRes.resType, newPopRes.resName), "1.8.0");
        }

        // Video imports are bucketed by device memory and by the shorter video side. For example,
        // a 5 GB device with a 1920x1080 clip logs video_import_4g6g and video_import_1080p2k.
        if (mediaInfo.mediaType == MediaType2.VIDEO) {
            int memGb = DeviceUtil.getMemoryGb(App.appContext);
            if (memGb >= 6) {
                AnalyticsHelper.logParamEvent("video_import_6g8g", "1.9.0");
            } else if (memGb >= 4) {
                AnalyticsHelper.logParamEvent("video_import_4g6g", "1.9.0");
            } else if (memGb >= 2) {
                AnalyticsHelper.logParamEvent("video_import_2g4g", "1.9.0");
            } else {
                AnalyticsHelper.logParamEvent("video_import_2g", "1.9.0");
            }

            int short_size = mediaInfo.getShortSide();
            if (short_size >= 1440) {
                AnalyticsHelper.logParamEvent("video_import_2k4k", "1.9.0");
            } else if (short_size >= 1080) {
                AnalyticsHelper.logParamEvent("video_import_1080p2k", "1.9.0");
            } else if (short_size >= 720) {
                AnalyticsHelper.logParamEvent("video_import_720p1080p", "1.9.0");
            } else {
                AnalyticsHelper.logParamEvent("video_import_720porless", "1.9.0");
            }
        }
    }

    /**
     * Each panel gets this activity and the same MediaInfo. Only nine of them go into panels,
     * which the pro-state refresh walks.
     */
    private void setupPanels() {
        stickerPanel = new StickerPanel(this, mediaInfo);
        filterPanel = new FilterPanel(this, mediaInfo);
        exportController = new ExportController(this, mediaInfo);
        skyPanel = new SkyPanel(this, mediaInfo);
        textPanel = new EditTextPanel(this, mediaInfo);
        timelinePanel = new TimelinePanel(this, mediaInfo);
        cameraFxPanel = new CameraFxPanel(this, mediaInfo);
        musicPanel = new MusicPanel(this, mediaInfo);
        dispersionPanel = new EditDispersionPanel(this, mediaInfo);
        waterFlowPanel = new WaterFlowPanel(this, mediaInfo);
        effectPanel = new EffectPanel(this, mediaInfo);

        panels.add(stickerPanel);
        panels.add(filterPanel);
        panels.add(skyPanel);
        panels.add(textPanel);
        panels.add(cameraFxPanel);
        panels.add(musicPanel);
        panels.add(dispersionPanel);
        panels.add(waterFlowPanel);
        panels.add(effectPanel);

        // The overlay touch listener deselects stickers and text whenever the video area is
        // touched.
        bindOverlayTouch();

        // Water flow is offered only for IMAGE_VIDEO media. Dispersion also needs
        // Dispersion.canUseDispersion().
        boolean isImageVideo = mediaInfo.mediaType == MediaType2.IMAGE_VIDEO;
        binding.waterBtn.setVisibility(isImageVideo ? View.VISIBLE : View.GONE);
        binding.dispersionBtn.setVisibility(isImageVideo && Dispersion.canUseDispersion() ? View.VISIBLE : View.GONE);
        // The "new" tag shows until openDispersionPanel stores false under this key. A missing key
        // counts as true.
        boolean showDispersionNew = SettingsStore.getInstance().getPrefs()
                .getBoolean("key_dispersion_tag_new", true);
        binding.dispersionNewTag.setVisibility(showDispersionNew ? View.VISIBLE : View.GONE);

        showMainControls();
        // Caches the pro state so that onResume can tell whether it changed while the user was
        // away.
        proState = ProManager.isProUnlocked();
    }

    /**
     * Shows the loading dialog first; it is dismissed in initializeAfterReady, or in
     * finishAfterError if the decoder fails.
     */
    private void startLoading() {
        showLoadingDialog();
        ThreadUtil.post(() -> initPlayer());
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingCancelDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Nulling the field makes the next showLoadingDialog build a fresh dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Player callbacks. The first onReady finishes setup, and a later onReady after onStop
     * restarts playback. Progress, seek and stop events are forwarded to whichever panels follow
     * the timeline or music.
     */
    public PlaybackListener playbackListener = new PlaybackAdapter() {
        @Override
        public void onReady() {
            if (isFinishingOrDestroyed()) {
                return;
            }
            // The first ready event always runs setup. After that, a ready event restarts playback
            // only when flagged by onStop and when neither the text nor the sticker panel is open,
            // so an open editor is not overrun.
            if (initializing) {
                initializing = false;
                ThreadUtil.postDelayed(() -> initializeAfterReady(), 100L);
            } else if (resumeOnReady && isNoPanelShown()) {
                resumeOnReady = false;
                ThreadUtil.postDelayed(() -> resumeFromStart(), 100L);
            }
        }

        // Order matters here: the dialog closes, template effects are added, and then the tool
        // shortcut decides between flushing the decoder (sticker and animated text entries) and
        // playing from time 0.
        private void initializeAfterReady() {
            if (isFinishingOrDestroyed()) {
                return;
            }
            dismissLoadingDialog();
            applyTemplateEffects();
            if (applyToolEntry()) {
                previewDrawer.flushDecoder();
            } else {
                play(0);
            }
        }

        private void resumeFromStart() {
            if (isFinishingOrDestroyed()) {
                return;
            }
            play(0);
        }

        // Progress keeps the play button shown as playing and passes the time to the music panel.
        @Override
        public void onProgressChanged(long position, long duration) {
            updatePlayButtonAsync(true);
            if (musicPanel != null) {
                musicPanel.updateProgress(position, duration);
            }
        }

        // Sticker, timeline, text and effect panels receive the play position together with the
        // start and end of the chosen range.
        @Override
        public void onPlayProgress(long position, long duration, long startTime, long endTime) {
            if (stickerPanel != null) {
                stickerPanel.onPlayProgress(position, duration, startTime, endTime);
            }
            if (timelinePanel != null) {
                timelinePanel.onPlayProgress(position, duration, startTime, endTime);
            }
            if (textPanel != null) {
                textPanel.onTimelineSeek(position, duration, startTime, endTime);
            }
            if (effectPanel != null) {
                effectPanel.onPlaybackTick(position, duration, startTime, endTime);
            }
        }

        @Override
        public void onPlaybackStopped() {
            updatePlayButtonAsync(false);
            if (musicPanel != null) {
                musicPanel.onStopped();
            }
        }

        @Override
        public void onPlaybackPaused() {
            if (musicPanel != null) {
                musicPanel.onPaused();
            }
        }

        @Override
        public void onPlaybackEnded() {
            updatePlayButtonAsync(false);
            if (musicPanel != null) {
                musicPanel.onStopped();
            }
        }

        // A seek uses separate panel entry points, such as onPlayStopped and onTimelineStop, from
        // the ones used for playback progress.
        @Override
        public void onPlaybackSeeked(long position, long duration, long startTime, long endTime) {
            if (stickerPanel != null) {
                stickerPanel.onPlayStopped(position, duration, startTime, endTime);
            }
            if (timelinePanel != null) {
                timelinePanel.updateTimeLabel(position, duration, startTime, endTime);
            }
            if (textPanel != null) {
                textPanel.onTimelineStop(position, duration, startTime, endTime);
            }
            if (effectPanel != null) {
                effectPanel.onPlaybackSeek(position, duration, startTime, endTime);
            }
        }

        // The toast is shown directly, and closing the screen is moved onto the UI thread with
        // runOnUiThread.
        @Override
        public void onDecoderError() {
            ToastUtil.show("Decoder create failed,please close other video apps");
            runOnUiThread(() -> finishAfterError());
        }

        private void finishAfterError() {
            dismissLoadingDialog();
            finishToMain();
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onLooped() {
        }

        @Override
        public void onReleased() {
        }
    };

    // Fits the video into the area above the bottom bar, keeping its aspect ratio.
    private void layoutVideoPanel() {
        if (isFinishingOrDestroyed()) {
            return;
        }

        // The area is the root view minus 200 dp for the bottom controls. If the root has not been
        // measured yet, so that width times height is 0 or less, the screen size is used instead.
        float areaHeight = rootView.getHeight() - ScreenUtil.dpToPx(200.0f);
        float areaWidth = rootView.getWidth();
        if (areaWidth * areaHeight <= 0) {
            areaWidth = ScreenUtil.getScreenWidth();
            areaHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(200.0f);
        }

        float ratio = mediaInfo.getSizeRatio();
        float viewHeight;
        float viewWidth;
        // Wide media fills the width and other media fills the height, and the second check
        // shrinks whichever side overflows. For example, in a 1080x1400 area with ratio 1 the
        // first pass gives 1400x1400, and the width check brings it to 1080x1080 with topMargin
        // (1400-1080)/2 = 160. With ratio 16/9 the result is 1080x608 with topMargin 396.
        if (ratio > 1) {
            viewHeight = areaWidth / ratio;
            viewWidth = areaWidth;
        } else {
            viewHeight = areaHeight;
            viewWidth = areaHeight * ratio;
        }

        if (viewHeight > areaHeight) {
            viewHeight = areaHeight;
            viewWidth = areaHeight * ratio;
        } else if (viewWidth > areaWidth) {
            viewWidth = areaWidth;
            viewHeight = areaWidth / ratio;
        }

        // The panel is centred vertically inside the area through its top margin only. Horizontal
        // placement is left to the layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPanel.getLayoutParams();
        params.width = Math.round(viewWidth);
        params.height = Math.round(viewHeight);
        params.topMargin = Math.round((areaHeight - viewHeight) / 2);
        videoPanel.setLayoutParams(params);
    }

    /**
     * Runs through ThreadUtil.post from startLoading. It creates the drawer, wires the listener
     * and the panels, loads the media and sets the play range, and only then moves the layout pass
     * onto the UI thread.
     */
    private void initPlayer() {
        previewDrawer = new VideoPreviewDrawer(videoSv);
        previewDrawer.setPlaybackListener(playbackListener);
        bindPlayerToPanels();

        try {
            // Content URIs are loaded with an application context, and other media paths are
            // loaded as plain strings. Anything that is not a VIDEO is loaded as an image with a
            // given size and duration.
            if (MediaPathHelper.isContentUri(mediaInfo.mediaPath)) {
                if (mediaInfo.mediaType == MediaType2.VIDEO) {
                    previewDrawer.loadVideo(getApplicationContext(), Uri.parse(mediaInfo.mediaPath), 1.0f);
                } else {
                    previewDrawer.loadImage(getApplicationContext(), Uri.parse(mediaInfo.mediaPath),
                            mediaInfo.width, mediaInfo.height, mediaInfo.durationUs);
                }
            } else {
                if (mediaInfo.mediaType == MediaType2.VIDEO) {
                    previewDrawer.loadVideo(mediaInfo.mediaPath, 1.0f);
                } else {
                    previewDrawer.loadImage(mediaInfo.mediaPath, mediaInfo.width, mediaInfo.height, mediaInfo.durationUs);
                }
            }
            // Limits playback to the media's start and end times in microseconds.
            previewDrawer.setRange(mediaInfo.startTimeUs, mediaInfo.endTimeUs);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            ToastUtil.show("Decoder create failed");
            finishToMain();
            return;
        }

        // The screen may have been closed while loading ran, in which case the layout pass is
        // skipped.
        if (isFinishingOrDestroyed()) {
            return;
        }
        runOnUiThread(() -> layoutVideoPanel());
    }

    /**
     * Hands the one drawer to every panel under that panel's own field name. The null checks allow
     * for panels that were never built.
     */
    private void bindPlayerToPanels() {
        if (stickerPanel != null) stickerPanel.resource = previewDrawer;
        if (filterPanel != null) filterPanel.renderer = previewDrawer;
        if (exportController != null) exportController.editor = previewDrawer;
        if (skyPanel != null) skyPanel.effectPlayer = previewDrawer;
        if (textPanel != null) textPanel.mediaTimeline = previewDrawer;
        if (timelinePanel != null) timelinePanel.previewDrawer = previewDrawer;
        if (cameraFxPanel != null) cameraFxPanel.shaderFilter = previewDrawer;
        if (musicPanel != null) musicPanel.player = previewDrawer;
        if (dispersionPanel != null) dispersionPanel.renderer = previewDrawer;
        if (waterFlowPanel != null) waterFlowPanel.resource = previewDrawer;
        if (effectPanel != null) effectPanel.renderer = previewDrawer;
    }

    /**
     * Called while the user scrolls the timeline. It uses the panels' play-start and progress
     * entry points rather than the seek ones.
     */
    public void dispatchTimelineScroll(long position, long duration, long startTime, long endTime) {
        if (stickerPanel != null) {
            stickerPanel.onPlayStarted(position, duration, startTime, endTime);
        }
        if (textPanel != null) {
            textPanel.onTimelinePlay(position, duration, startTime, endTime);
        }
        if (effectPanel != null) {
            effectPanel.onPlaybackProgress(position, duration, startTime, endTime);
        }
    }

    /**
     * The selected state of the play button records whether playback is running, so the tap
     * toggles between pause and play.
     */
    @OnClick(R.id.iv_play)
    public void clickPlayBtn() {
        if (previewDrawer == null || !previewDrawer.isSurfaceReady()) {
            return;
        }
        if (playIv.isSelected()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Playback callbacks can arrive from other threads, so the button update is always moved onto
     * the UI thread.
     */
    private void updatePlayButtonAsync(final boolean playing) {
        runOnUiThread(() -> updatePlayButton(playing));
    }

    private void updatePlayButton(boolean playing) {
        if (playIv == null) {
            return;
        }
        playIv.setSelected(playing);
        musicPanel.setPlaying(playing);
    }

    /**
     * -1 means resume from the current position without seeking.
     */
    public void play() {
        play(-1L);
    }

    public void play(long startTime) {
        // Returns without action when the drawer is missing, when its surface is not ready, or
        // when isDecoderReady reports true.
        if (previewDrawer == null || !previewDrawer.isSurfaceReady() || previewDrawer.isDecoderReady()) {
            return;
        }

        // Any value of 0 or more seeks first. play(0) restarts the range.
        if (startTime >= 0) {
            previewDrawer.seekInstant(startTime);
        }
        previewDrawer.resume();
        playIv.setSelected(true);
    }

    public void pause() {
        if (previewDrawer == null) {
            return;
        }
        previewDrawer.pause();
        playIv.setSelected(false);
    }

    /**
     * Pauses now, then after 400 ms plays from time 0 if the screen is still alive.
     */
    public void pauseThenRewind() {
        pause();
        ThreadUtil.postDelayed(() -> seekToStartIfAlive(), 400L);
    }

    private void seekToStartIfAlive() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        play(0);
    }

    /**
     * True only when neither the text panel nor the sticker panel is on screen. A panel that was
     * never built counts as hidden.
     */
    private boolean isNoPanelShown() {
        return (textPanel == null || !textPanel.isPanelShown())
                && (stickerPanel == null || !stickerPanel.isPanelShown());
    }

    /**
     * Delegates to the timeline panel without a null check, so it needs setupPanels to have run.
     */
    public long getTimelinePosition() {
        return timelinePanel.getScrollTimeUs();
    }

    private void bindOverlayTouch() {
        overlayPanel.setOnTouchListener((v, event) -> onOverlayTouch(v, event));
    }

    private boolean onOverlayTouch(View v, MotionEvent event) {
        if (stickerPanel != null) {
            stickerPanel.clearSelectionIfHidden();
        }
        if (textPanel != null) {
            textPanel.onStickerDeselected();
        }
        // Returning false leaves the touch unconsumed, so views under the overlay still receive
        // it.
        return false;
    }

    // Opens the tool the editor was launched for; returns true when playback should not start right away.
    private boolean applyToolEntry() {
        // With no explicit tool, the promotion's resource type is used. When both are missing, the
        // method returns false and playback starts normally.
        if (toolType == null) {
            toolType = newPopRes != null ? newPopRes.resType : null;
        }
        if (toolType == null) {
            return false;
        }

        boolean playAfterReady = false;
        // Most entries either tap the matching bottom button or open the panel with the
        // promotion's resource name. Only STICKER and ANIM_TEXT set the true result. Dispersion
        // and water flow open only for IMAGE_VIDEO media, matching the button visibility set in
        // setupPanels.
        switch (toolType) {
            case STICKER:
                playAfterReady = true;
                showStickerPanel(newPopRes != null ? newPopRes.resName : null);
                break;
            case FILTER:
                binding.filterBtn.callOnClick();
                break;
            case ANIM_TEXT:
                playAfterReady = true;
                // The text panel opens 100 ms later and only if the screen is still alive.
                ThreadUtil.postDelayed(() -> openTextPanelDeferred(), 100L);
                break;
            case SKY:
                showSkyPanelFor(newPopRes != null ? newPopRes.resName : null, null);
                break;
            case CAMERA_FX:
                binding.cameraFxBtn.callOnClick();
                break;
            case DISPERSION:
                if (mediaInfo != null && mediaInfo.mediaType == MediaType2.IMAGE_VIDEO) {
                    binding.dispersionBtn.callOnClick();
                }
                break;
            case WATER_FLOW:
                if (mediaInfo != null && mediaInfo.mediaType == MediaType2.IMAGE_VIDEO) {
                    binding.waterBtn.callOnClick();
                }
                break;
            case EFFECT:
                openEffectPanel(newPopRes != null ? newPopRes.resName : null, null);
                break;
            default:
                showMainControls();
                break;
        }
        return playAfterReady;
    }

    private void openTextPanelDeferred() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        openNewText();
    }

    /**
     * Template effects come from the intent as "group/item" strings split on "/". Type 0 adds
     * every entry as a sticker, type 1 opens the sky panel for the first entry, and type 2 opens
     * the effect panel for the first entry. For example, "packA/star" adds sticker "star" from
     * pack "packA".
     */
    private void applyTemplateEffects() {
        TemplateBean template = getIntent().getParcelableExtra("templateBean");
        if (template == null || template.effects == null || template.effects.size() <= 0) {
            return;
        }

        switch (template.effectType) {
            case 0:
                ArrayList<TemplateSticker> stickers = new ArrayList<>(template.effects.size());
                for (String effect : template.effects) {
                    String[] parts = effect.split("/");
                    stickers.add(new TemplateSticker(parts[0], parts[1]));
                }
                addTemplateStickers(stickers);
                break;
            case 1:
                String[] skyParts = template.effects.get(0).split("/");
                showSkyPanelFor(skyParts[0], skyParts[1]);
                break;
            case 2:
                String[] effectParts = template.effects.get(0).split("/");
                openEffectPanel(effectParts[0], effectParts[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Entries with a null pack or sticker name are skipped, and the rest are added by name.
     */
    private void addTemplateStickers(ArrayList<TemplateSticker> stickers) {
        for (TemplateSticker sticker : stickers) {
            if (sticker.packName == null || sticker.stickerName == null) {
                continue;
            }
            stickerPanel.addStickerByName(sticker.packName, sticker.stickerName);
        }
    }

    /**
     * Returns to the main layout with timeline mode 1, every control visible and the play button
     * centred.
     */
    public void showMainControls() {
        enterTimelineMode();
        setControlsVisible(true, true, true);
        setPlayButtonPosition(0);
    }

    /**
     * The first flag covers both the back and done buttons, the second the bottom tool bar, and
     * the third the play button.
     */
    public void setControlsVisible(boolean leftRight, boolean bottom, boolean play) {
        backIv.setVisibility(leftRight ? View.VISIBLE : View.GONE);
        doneIv.setVisibility(leftRight ? View.VISIBLE : View.GONE);
        bottomBarScv.setVisibility(bottom ? View.VISIBLE : View.GONE);
        playIv.setVisibility(play ? View.VISIBLE : View.GONE);
    }

    public void setPlayButtonPosition(int side) {
        setPlayButtonPosition(side, 32);
    }

    // side 0 centres the play button, 1 puts it left of centre, 2 right of centre.
    public void setPlayButtonPosition(int side, int gapDp) {
        if (playIv == null) {
            return;
        }

        // The button is 45 dp wide. At density 3 on a 1080 px wide screen it is 135 px: side 0
        // gives 540-67.5 = 472, side 1 with 32 dp gives 540-96-135 = 309, and side 2 gives 540+96
        // = 636. Other side values keep the centred margin.
        int size = ScreenUtil.dpToPx(45);
        float leftMargin = ScreenUtil.getScreenWidth() / 2f - size / 2f;
        if (side == 1) {
            leftMargin = ScreenUtil.getScreenWidth() / 2f - ScreenUtil.dpToPx(gapDp) - size;
        } else if (side == 2) {
            leftMargin = ScreenUtil.getScreenWidth() / 2f + ScreenUtil.dpToPx(gapDp);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playIv.getLayoutParams();
        // The margin is truncated toward zero, not rounded.
        params.leftMargin = (int) leftMargin;
        playIv.setLayoutParams(params);
    }

    public void seekTo(long timeUs, boolean autoPlay) {
        if (previewDrawer != null) {
            previewDrawer.seekTo(timeUs, autoPlay);
        }
    }

    /**
     * Returns 0, 1, 2 and so on across calls. The method is synchronized so the lazy creation of
     * the counter cannot happen twice.
     */
    public synchronized int nextRequestId() {
        if (requestCounter == null) {
            requestCounter = new AtomicInteger();
        }
        return requestCounter.getAndIncrement();
    }

    /**
     * Mode 1 is the timeline mode used with the main controls. Sticker and text editing use modes
     * 2 and 3, and opening a tool panel sets 0.
     */
    public void enterTimelineMode() {
        if (timelinePanel == null) {
            return;
        }
        timelinePanel.setMode(1);
        setPlayButtonPosition(0);
    }

    public void exitTimelineMode() {
        if (timelinePanel == null) {
            return;
        }
        timelinePanel.setMode(0);
    }

    public FrameLayout getOverlayPanel() {
        return overlayPanel;
    }

    public MusicPanel getMusicPanel() {
        return musicPanel;
    }

    public SimpleSurfaceView getVideoSurface() {
        return videoSv;
    }

    /**
     * Each has* check returns false when its panel is missing or holds no selection.
     */
    public boolean isSkyVideo() {
        return skyPanel != null && skyPanel.selectedSky != null && skyPanel.selectedSky.isVideoSky();
    }

    public boolean hasVideoEffect() {
        return effectPanel != null
                && effectPanel.currentEffect != null
                && effectPanel.currentEffect.hasVideoEffect();
    }

    public boolean hasCameraFx() {
        return cameraFxPanel != null && cameraFxPanel.selectedFx != null;
    }

    public boolean hasTextStickers() {
        return textPanel != null && textPanel.hasStickers();
    }

    public boolean hasDispersion() {
        return dispersionPanel != null && dispersionPanel.dispersion != null;
    }

    public boolean hasWaterFlow() {
        return waterFlowPanel != null && waterFlowPanel.selectedBean != null;
    }

    public boolean hasStickers() {
        return stickerPanel != null && stickerPanel.getStickerCount() > 0;
    }

    public int getStickerCount() {
        return stickerPanel != null ? stickerPanel.getStickerCount() : 0;
    }

    /**
     * A first sticker opens the picker, while existing stickers open timeline edit mode 2 with the
     * play button left of centre.
     */
    @OnClick(R.id.sticker_btn)
    void clickSticker() {
        if (initializing) {
            return;
        }
        if (stickerPanel.getStickerCount() <= 0) {
            openStickerPanel();
        } else {
            openStickerEditMode();
        }
    }

    public void openStickerPanel() {
        showStickerPanel((String) null);
    }

    /**
     * Shows the picker, optionally on a named pack, then pauses and hides every control, including
     * the play button, while the picker is up.
     */
    public void showStickerPanel(String groupName) {
        stickerPanel.showPanel(true);
        if (groupName != null) {
            stickerPanel.selectPack(groupName);
        }
        timelinePanel.setMode(0);
        pause();
        setControlsVisible(false, false, false);
    }

    public void openStickerEditMode() {
        if (timelinePanel == null) {
            return;
        }
        timelinePanel.setMode(2);
        setControlsVisible(false, false, true);
        setPlayButtonPosition(1);
    }

    public int getTimelineMode() {
        return timelinePanel.getMode();
    }

    @OnClick(R.id.filter_btn)
    void showFilterPanel() {
        exitTimelineMode();
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
        filterPanel.setPanelVisible(true);
    }

    @OnClick(R.id.sky_btn)
    public void showSkyPanel() {
        exitTimelineMode();
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
        skyPanel.setPanelShown(true);
    }

    /**
     * Same as showSkyPanel, then selects the given group and sky. Either id may be null, as it is
     * when called from a tool shortcut.
     */
    public void showSkyPanelFor(String groupId, String skyId) {
        exitTimelineMode();
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
        skyPanel.setPanelShown(true);
        skyPanel.onGroupChanged(groupId, skyId);
    }

    @OnClick(R.id.camera_fx_btn)
    public void showCameraFxPanel() {
        exitTimelineMode();
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
        cameraFxPanel.setPanelShown(true);
    }

    /**
     * Same split as stickers: with no text yet the text panel opens, and otherwise timeline edit
     * mode 3 opens.
     */
    @OnClick(R.id.text_btn)
    void clickText() {
        if (initializing) {
            return;
        }
        if (textPanel.getStickerCount() <= 0) {
            openTextPanel();
        } else {
            openTextEditMode();
        }
    }

    /**
     * Clears any sticker selection before the text panel opens, so only one kind of item stays
     * selected.
     */
    public void openTextPanel() {
        exitTimelineMode();
        pause();
        setControlsVisible(false, false, false);
        stickerPanel.deselectAll();
        textPanel.setPanelShown(true);
    }

    public void openTextEditMode() {
        if (timelinePanel == null) {
            return;
        }
        timelinePanel.setMode(3);
        setControlsVisible(false, false, true);
        setPlayButtonPosition(1);
    }

    /**
     * Like openTextPanel, but it calls showNewText and so starts a new text item straight away.
     */
    public void openNewText() {
        exitTimelineMode();
        pause();
        setControlsVisible(false, false, false);
        stickerPanel.deselectAll();
        textPanel.showNewText();
    }

    @OnClick(R.id.music_btn)
    void clickMusic() {
        handleMusicClick();
    }

    /**
     * The music panel is prepared first. Without a selected track it loads music, and otherwise it
     * shows the panel.
     */
    private void handleMusicClick() {
        musicPanel.prepare();
        if (musicPanel.selectedMusic == null) {
            musicPanel.loadMusic();
        } else {
            showMusicPanel();
        }
    }

    public void showMusicPanel() {
        musicPanel.setPanelShown(true);
        setControlsVisible(false, false, true);
        setPlayButtonPosition(1);
    }

    @OnClick(R.id.dispersion_btn)
    void clickDispersion() {
        openDispersionPanel();
    }

    /**
     * Opening dispersion stores false for the "new" tag so it stays hidden on later visits, and it
     * hides the tag now. The play button sits 60 dp right of centre here instead of the usual 32
     * dp.
     */
    public void openDispersionPanel() {
        SettingsStore.getInstance().getPrefs().putBoolean("key_dispersion_tag_new", false);
        binding.dispersionNewTag.setVisibility(View.GONE);
        exitTimelineMode();
        dispersionPanel.setPanelVisible(true);
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2, 60);
    }

    @OnClick(R.id.water_btn)
    void clickWater() {
        openWaterFlowPanel();
    }

    public void openWaterFlowPanel() {
        exitTimelineMode();
        waterFlowPanel.setPanelShown(true);
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
    }

    @OnClick(R.id.effect_btn)
    void clickEffect() {
        openEffectPanel(null, null);
    }

    /**
     * A group is selected only when groupId is non-empty, and effectId is passed along with it.
     */
    private void openEffectPanel(String groupId, String effectId) {
        exitTimelineMode();
        setControlsVisible(false, false, true);
        setPlayButtonPosition(2);
        effectPanel.setPanelVisible(true);
        if (!TextUtils.isEmpty(groupId)) {
            effectPanel.selectGroupLater(groupId, effectId);
        }
    }

    /**
     * Results are forwarded to the music and dispersion panels, which start their own pickers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (musicPanel != null) {
            musicPanel.onActivityResult(requestCode, resultCode, data);
        }
        if (dispersionPanel != null) {
            dispersionPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a ready surface. Selections are cleared before the export starts so selection frames
     * are not part of the saved frames, then the stickers are released asynchronously and the
     * analytics events are sent.
     */
    @OnClick(R.id.iv_done)
    void clickDone() {
        if (previewDrawer == null || !previewDrawer.isSurfaceReady()) {
            return;
        }

        stickerPanel.deselectAll();
        textPanel.clearSelection();
        exportController.start();
        stickerPanel.releaseStickersAsync();
        reportEditDone();
    }

    /**
     * Every call is wrapped in one try block, so an analytics error never breaks saving, although
     * a failure skips the events after it.
     */
    private void reportEditDone() {
        try {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done", "1.9.5");
            AnalyticsHelper.logSanitizedEvent("Add effect number",
                    "save with effects " + stickerPanel.getStickerCount());
            stickerPanel.reportEditDone();
            filterPanel.onSave();
            skyPanel.sendSaveEvents();
            textPanel.saveTextResources();
            cameraFxPanel.onEditSaved();
            musicPanel.saveMusic();
            dispersionPanel.onEditDone();
            waterFlowPanel.onEditDone();
            effectPanel.reportEditDone();

            String templateName = getIntent().getStringExtra("templateVideo");
            if (!TextUtils.isEmpty(templateName)) {
                AnalyticsHelper.logDomesticResource("首页资源统计", String.format("%s_done", templateName));
            }

            if (toolType != null) {
                AnalyticsHelper.logParamEvent(String.format("tool_%s_save", toolType.name), "1.7.0");
            }

            if (mediaInfo.mediaType == MediaType2.VIDEO) {
                int memGb = DeviceUtil.getMemoryGb(App.appContext);
                if (memGb >= 6) {
                    AnalyticsHelper.logParamEvent("video_export_6g8g", "1.9.0");
                } else if (memGb >= 4) {
                    AnalyticsHelper.logParamEvent("video_export_4g6g", "1.9.0");
                } else if (memGb >= 2) {
                    AnalyticsHelper.logParamEvent("video_export_2g4g", "1.9.0");
                } else {
                    AnalyticsHelper.logParamEvent("video_export_2g", "1.9.0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success events are bucketed first by device memory, then by input and output short sides.
     * For example, a 3840x2160 import exported at 1920x1080 has import side 2160 and export side
     * 1080, which logs video_2k4k_1080p2k.
     */
    public void reportExportSuccess(Size outputSize) {
        AnalyticsHelper.logEvent("edit_done_success");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done_success", "1.9.5");
        if (mediaInfo.mediaType != MediaType2.VIDEO) {
            return;
        }

        int memGb = DeviceUtil.getMemoryGb(App.appContext);
        if (memGb >= 6) {
            AnalyticsHelper.logParamEvent("video_export_6g8g_success", "1.9.0");
        } else if (memGb >= 4) {
            AnalyticsHelper.logParamEvent("video_export_4g6g_success", "1.9.0");
        } else if (memGb >= 2) {
            AnalyticsHelper.logParamEvent("video_export_2g4g_success", "1.9.0");
        } else {
            AnalyticsHelper.logParamEvent("video_export_2g_success", "1.9.0");
        }

        if (outputSize != null) {
            long importSide = mediaInfo.getShortSide();
            long exportSide = Math.min(outputSize.getWidth(), outputSize.getHeight());
            if (importSide >= 1440) {
                if (exportSide >= 1440) {
                    AnalyticsHelper.logParamEvent("video_2k4k_2k4k", "1.9.0");
                } else if (exportSide >= 1080) {
                    AnalyticsHelper.logParamEvent("video_2k4k_1080p2k", "1.9.0");
                } else if (exportSide >= 720) {
                    AnalyticsHelper.logParamEvent("video_2k4k_720p1080p", "1.9.0");
                } else {
                    AnalyticsHelper.logParamEvent("video_2k4k_720porless", "1.9.0");
                }
            } else if (importSide >= 1080) {
                if (exportSide >= 1080) {
                    AnalyticsHelper.logParamEvent("video_1080p2k_10802k", "1.9.0");
                } else if (exportSide >= 720) {
                    AnalyticsHelper.logParamEvent("video_1080p2k_720p1080p", "1.9.0");
                } else {
                    AnalyticsHelper.logParamEvent("video_1080p2k_720porlss", "1.9.0");
                }
            } else if (importSide >= 720) {
                if (exportSide >= 720) {
                    AnalyticsHelper.logParamEvent("video_720p1080p_720p1080p", "1.9.0");
                } else {
                    AnalyticsHelper.logParamEvent("video_720p1080p_720prless", "1.9.0");
                }
            } else {
                AnalyticsHelper.logParamEvent("video_720porless_720prless", "1.9.0");
            }
        }
    }

    /**
     * The saved media, the template name and the tool type are passed on so the save screen can
     * log against the same source.
     */
    public void openSaveActivity(SavedMedia savedMedia) {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("savedMedia", savedMedia);

        String templateName = getIntent().getStringExtra("templateVideo");
        if (!TextUtils.isEmpty(templateName)) {
            intent.putExtra("templateVideo", templateName);
        }
        if (toolType != null) {
            intent.putExtra("toolType", toolType);
        }
        startActivity(intent);
    }

    /**
     * Logs at most once, and only when the editor was opened for a tool.
     */
    public void reportToolDone() {
        if (!toolDonePending || toolType == null) {
            return;
        }
        toolDonePending = false;
        AnalyticsHelper.logParamEvent(String.format("tool_%s_done", toolType.name), "1.7.0");
    }

    @OnClick(R.id.iv_back)
    void clickBack() {
        showQuitDialog();
        AnalyticsHelper.logSanitizedEvent("Effect", "Effect_back");
    }

    private void showQuitDialog() {
        if (confirmDialog == null) {
            confirmDialog = new InteractDialog(this);
        }
        // The dialog object is reused, and only the "yes" choice closes the editor.
        confirmDialog.setTitleText(getString(R.string.quit))
                .setMessage(getString(R.string.quit_tip))
                .setSize(ScreenUtil.dpToPx(280), ScreenUtil.dpToPx(150))
                .setSingleButton(true)
                .setInactiveText(getString(R.string.no))
                .setActiveText(getString(R.string.yes))
                .setListener(new InteractDialog.InteractListener() {
                    @Override
                    public void onSelected(boolean yes) {
                        if (!yes) {
                            return;
                        }
                        finishToMain();
                        AnalyticsHelper.logParamEvent("edit_back_yes", "1.7.0");
                    }

                    @Override
                    public void onConfirm() {

                    }
                })
                .show();
    }

    /**
     * When this activity is the task's root, the main screen is started first so finishing leaves
     * it in the task.
     */
    private void finishToMain() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In multi-window mode, back is ignored when isActivityInMultiWindow reports false for
        // this activity. Otherwise it acts like tapping the back button and shows the quit dialog.
        if (DeviceUtil.isInMultiWindow((Context) this) && !DeviceUtil.isActivityInMultiWindow(this)) {
            return;
        }
        backIv.callOnClick();
    }

    /**
     * Pausing here and setting resumeOnReady makes the next onReady restart playback. The three
     * EventBus subscribers unregistered here are registered again in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pause();
        resumeOnReady = true;
        EventBus.getDefault().unregister(timelinePanel);
        EventBus.getDefault().unregister(stickerPanel);
        EventBus.getDefault().unregister(textPanel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(timelinePanel);
        EventBus.getDefault().register(stickerPanel);
        EventBus.getDefault().register(textPanel);
    }

    /**
     * RuntimeState.ready is a one-shot flag: it is cleared at once, and one second later the done
     * tap runs if the screen is still alive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (RuntimeState.ready) {
            RuntimeState.ready = false;
            ThreadUtil.postDelayed(() -> clickDoneIfAlive(), 1000L);
        }
        refreshProState();
    }

    private void clickDoneIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            clickDone();
        }
    }

    /**
     * When the pro state changed while the user was away, the nine panels in panels are told to
     * refresh. Otherwise nothing happens.
     */
    private void refreshProState() {
        if (proState == ProManager.isProUnlocked()) {
            return;
        }
        proState = ProManager.isProUnlocked();
        for (BasePanel panel : panels) {
            panel.onRefresh();
        }
    }

    private void dismissDialogs() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // Dialogs are dismissed before super.onDestroy so none stays attached to a destroyed
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing early on a finishing pause frees the player before onDestroy. The released
        // flag stops later calls from repeating the work.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialogs();
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    private void releaseResources() {
        if (released) {
            return;
        }
        released = true;

        // The drawer is paused and reset before release, then set to null so later play, pause and
        // seek calls return early.
        if (previewDrawer != null) {
            previewDrawer.pauseAndReset();
            previewDrawer.release();
            previewDrawer = null;
        }

        // Each panel's onShown is called during teardown, after the player is gone.
        if (stickerPanel != null) stickerPanel.onShown();
        if (musicPanel != null) musicPanel.onShown();
        if (skyPanel != null) skyPanel.onShown();
        if (cameraFxPanel != null) cameraFxPanel.onShown();
        if (effectPanel != null) effectPanel.onShown();
        if (dispersionPanel != null) dispersionPanel.onShown();
        if (waterFlowPanel != null) waterFlowPanel.onShown();
        if (filterPanel != null) filterPanel.onShown();
        if (textPanel != null) textPanel.onShown();

        // Pending downloads are cancelled and a garbage collection is requested after teardown.
        DownloadManager.getInstance().cancelAll();
        System.gc();
    }

    public FrameLayout getExtraLayer() {
        return null;
    }

    /**
     * Texture of the preview surface the player returns to after an export; the preview
     * renderer makes its own, so this stays null.
     */
    public android.graphics.SurfaceTexture surfaceTexture;

    // Stops playback and hides the controls while the export runs.
    public void prepareForExport() {
        pause();
        setControlsVisible(false, false, false);
    }

    public void onExportProgress(long position, long duration, long startUs, long endUs) {
    }

    // After a failed or cancelled export the editor is usable again.
    public void onExportEnded() {
        showMainControls();
    }

    public boolean hasFilterEffect() {
        return filterPanel != null && filterPanel.currentFilter != null;
    }

    public boolean hasOverlayEffect() {
        return effectPanel != null && effectPanel.currentEffect != null;
    }

    // Moving effects: a video sky, a video layer of an effect, a camera fx.
    public boolean hasMotionEffect() {
        return isSkyVideo() || hasVideoEffect() || hasCameraFx();
    }

    // Per-frame segmentation effects of photos.
    public boolean hasHeavyEffect() {
        return hasDispersion() || hasWaterFlow();
    }

    /**
     * Each kind of effect adds at most one. Dispersion and water flow together count once through
     * hasHeavyEffect, so a sky plus a filter gives 2. Stickers and text are not counted.
     */
    public int getEffectCount() {
        int count = 0;
        if (skyPanel != null && skyPanel.selectedSky != null) count++;
        if (hasOverlayEffect()) count++;
        if (hasCameraFx()) count++;
        if (hasFilterEffect()) count++;
        if (hasHeavyEffect()) count++;
        return count;
    }

    // Nothing applied but stickers or text, or nothing at all.
    public boolean isLightweightEdit() {
        return getEffectCount() == 0;
    }
}
