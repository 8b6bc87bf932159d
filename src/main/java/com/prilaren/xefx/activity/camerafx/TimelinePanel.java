/*
 * Builds the editor's timeline from a lazily inflated panel: a horizontal strip of thumbnail
 * frames decoded on a background thread, with vertical lists of sticker bars and text bars above
 * it. setMode inflates the views on its first call, then chooses which lists and buttons are
 * visible and posts a mode-change event. Button and bar clicks go to the activity or out through
 * EventBus. totalWidth is the shared scale between strip pixels and media microseconds: playback
 * progress scrolls the strip by it, user scrolling maps scroll-x back to a seek time with it, and
 * new bars are positioned with it. The @Subscribe handlers run on the main thread whenever events
 * reach this object.
 */
package com.prilaren.xefx.activity.camerafx;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.StickerBarAdapter;
import com.prilaren.xefx.adapter.TextBarAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.event.AddStickerBarEvent;
import com.prilaren.xefx.event.AddTextBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveStickerBarEvent;
import com.prilaren.xefx.event.RemoveTextBarEvent;
import com.prilaren.xefx.event.ScrollFramesEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.ResultCallback;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.TimeFormatUtil;
import com.prilaren.xefx.view.CustomScrollView;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.ryzenrise.seffct.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 时间轴
 * Shows the frame thumbnails and the sticker and text bars of the edited media.
 */
public class TimelinePanel {
    /**
     * Width in pixels of one thumbnail slot and of one frame-interval step of media time, a tenth
     * of the screen width, e.g. 108 px on a 1080 px screen.
     */
    private static final int unitWidth = Math.round(0.1f * ScreenUtil.getScreenWidth());
    // 特效模式
    public static final int MODE_SHAPE = 1;
    public static final int MODE_STICKER = 2;
    public static final int MODE_TEXT = 3;

    public VideoPreviewDrawer previewDrawer;

    private EditActivity activity;
    private MediaInfo mediaInfo;
    /**
     * Current mode; 0 hides the panel. The value is sent with the done, delete, cancel and
     * mode-change events.
     */
    private int mode;
    /**
     * Pixel width of the thumbnail strip without its two spacers. It stays 0 until loadFrames
     * runs, which getScrollTimeUs checks for.
     */
    private int totalWidth;

    private LinearLayout framesContainer;
    private TextView playedTimeView;
    private TextView videoDurationView;

    private RelativeLayout framesPanel;
    private ImageView doneView;

    private SmartRecyclerView stickerBarsView;     // 贴纸条
    private SmartRecyclerView textBarsView;        // 文字条
    private View poleMask;                  // 阴影蒙层
    private ImageView addStickerView;       // 添加贴纸
    private ImageView addTextView;          // 添加文字
    private ImageView deleteView;           // 删除
    private ImageView cancelView;           // 返回

    private StickerBarAdapter stickerAdapter;
    private TextBarAdapter textAdapter;

    private FrameLoadListener loadListener;

    private CustomScrollView scrollView;

    public TimelinePanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Runs its body once, with a non-null framesPanel marking it done. If the stub cannot be
     * found, every view field stays null and setMode returns early. setupBarAdapters must come
     * before bindStickerBarSelection, bindTextBarSelection and setupInterceptors, because those
     * use the adapters it creates.
     */
    private void inflateViews() {
        if (framesPanel != null)
            return;

        ViewStub viewStub = activity.findViewById(R.id.stub_frames_panel);
        if (viewStub == null)
            return;

        viewStub.inflate();

        scrollView = activity.findViewById(R.id.scv_frames);
        framesContainer = activity.findViewById(R.id.ll_frames);

        playedTimeView = activity.findViewById(R.id.tv_played_time);
        videoDurationView = activity.findViewById(R.id.tv_video_duration);

        framesPanel = activity.findViewById(R.id.rl_frames_panel);
        poleMask = activity.findViewById(R.id.view_pole_mask);
        doneView = activity.findViewById(R.id.iv_frame_done);
        stickerBarsView = activity.findViewById(R.id.rv_sticker_bars);
        textBarsView = activity.findViewById(R.id.rv_text_bars);
        addStickerView = activity.findViewById(R.id.iv_add_sticker);
        addTextView = activity.findViewById(R.id.iv_add_text);
        deleteView = activity.findViewById(R.id.iv_delete);
        cancelView = activity.findViewById(R.id.iv_frame_cancel);

        // getCutDuration is in microseconds, so dividing by 1000 passes milliseconds to the
        // formatter.
        videoDurationView.setText(TimeFormatUtil.format(mediaInfo.getCutDuration() / 1000));
        scrollView.setSpeed(0.2f);
        stickerBarsView.setSpeed(0.5f);
        textBarsView.setSpeed(0.5f);
        // Stays disabled until a SelectStickerEvent reports a selection.
        deleteView.setEnabled(false);
        addHeadSpacer();
        setupBarAdapters();
        bindScrollListener();
        bindTouchListener();
        bindButtons();
        bindStickerBarSelection();
        bindTextBarSelection();
        setupInterceptors();
    }

    /**
     * Both lists stack their bars vertically. The cast assumes each list still has the default
     * item animator, and disabling change animations keeps selection refreshes from cross-fading
     * items.
     */
    private void setupBarAdapters() {
        stickerAdapter = new StickerBarAdapter();
        stickerBarsView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        stickerBarsView.setHasFixedSize(true);
        stickerBarsView.setAdapter(stickerAdapter);
        ((DefaultItemAnimator) stickerBarsView.getItemAnimator()).setSupportsChangeAnimations(false);

        textAdapter = new TextBarAdapter();
        textBarsView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        textBarsView.setHasFixedSize(true);
        textBarsView.setAdapter(textAdapter);
        ((DefaultItemAnimator) textBarsView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The bar lists refuse interception while their adapter reports a drag. The frame strip takes
     * over a gesture only when its movement from the touch-down point is more horizontal than
     * vertical and no bar is being dragged. Example: down at (100,100), move to (140,110) gives dx
     * 40 > dy 10, so the strip intercepts.
     */
    private void setupInterceptors() {
        stickerBarsView.setInterceptListener(this::allowStickerScroll);
        textBarsView.setInterceptListener(this::allowTextScroll);
        scrollView.setInterceptListener(new CustomScrollView.OnInterceptListener() {
            // Touch-down coordinates, kept across the events of one gesture.
            float downX, downY;

            @Override
            public boolean onIntercept(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        boolean horizontalMove = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
                        boolean scrollingVertically =
                                (stickerAdapter != null && stickerAdapter.isDragging())
                                        || (textAdapter != null && textAdapter.isDragging());
                        return !scrollingVertically && horizontalMove;
                }

                return false;
            }
        });
    }

    private boolean allowStickerScroll() {
        return stickerAdapter == null || !stickerAdapter.isDragging();
    }

    private boolean allowTextScroll() {
        return textAdapter == null || !textAdapter.isDragging();
    }

    /**
     * A blank view half a screen wide goes before the frames, so scroll-x 0 places the cut start
     * at screen centre. The same params are reused for a matching tail spacer once decoding
     * finishes, which lets the last frame reach the centre too. Example: on a 1080 px screen each
     * spacer is 540 px.
     */
    private void addHeadSpacer() {
        View view = new View(activity);
        int width = (int) (ScreenUtil.getScreenWidth() / 2.0f);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        framesContainer.addView(view, params);
        loadFrames(success -> onSpacerReady(params, success));
    }

    /**
     * Called on the decoding thread. The success flag is ignored, so the tail spacer is added even
     * when decoding fails. Because each frame was also posted with runOnUiThread, the spacer is
     * queued on the main thread after all of them.
     */
    private void onSpacerReady(LinearLayout.LayoutParams params, Boolean success) {
        if (activity == null || activity.isFinishingOrDestroyed())
            return;

        activity.runOnUiThread(() -> addSpacerView(params));

        if (loadListener != null)
            loadListener.onLoaded();
    }

    private void addSpacerView(LinearLayout.LayoutParams params) {
        framesContainer.addView(new View(activity), params);
    }

    /**
     * Returns microseconds of media per thumbnail. Cuts under 30 s use 0.5 s. Longer cuts use one
     * second per whole minute, with a minimum of one second. Examples: 10 s gives 0.5 s (20
     * frames); 45 s gives num 0, so 1 s; 150 s gives num 2, so 2 s.
     */
    private int computeFrameInterval() {
        int step = 500000;
        if (mediaInfo.getCutDuration() >= 30 * 1000000) {
            int num = (int) (mediaInfo.getCutDuration() / (60.0f * 1000000));
            step = Math.max(1, num) * 1000000;
        }
        return step;
    }

    private void loadFrames(ResultCallback<Boolean> callback) {
        boolean isUri = MediaPathHelper.isContentUri(mediaInfo.mediaPath);

        int step = computeFrameInterval();
        // Example: a 10 s cut with a 0.5 s step and 108 px units gives 20 × 108 = 2160 px. This
        // must be set before decoding starts, because decodeFrames slices this width.
        totalWidth = Math.round(mediaInfo.getCutDuration() * 1.0f / step * unitWidth);

        // Decoding runs off the main thread, and the callback is invoked on that background
        // thread.
        ThreadUtil.runInBackground(() -> decodeFrames(callback, isUri, step));
    }

    // 解析缩略图
    private void decodeFrames(ResultCallback callback, boolean isUri, int step) {
        // An empty or missing cut reports false and adds no frames.
        if (mediaInfo == null || mediaInfo.getCutDuration() <= 0) {
            callback.result(false);
            return;
        }

        // A retriever is created only for video; image media is decoded from the file each time.
        MediaMetadataRetriever retriever = null;
        try {
            if (mediaInfo.mediaType == MediaType2.VIDEO) {
                retriever = new MediaMetadataRetriever();
                if (isUri)
                    retriever.setDataSource(activity.getApplicationContext(), Uri.parse(mediaInfo.mediaPath));
                else
                    retriever.setDataSource(mediaInfo.mediaPath);
            }

            // Cuts totalWidth into unitWidth slots, with a narrower final slot. Example: 2200 px
            // at 108 px gives 20 full slots plus one of 40 px.
            int left = totalWidth;
            int frameWidth = unitWidth;
            int frameHeight = ScreenUtil.dpToPx(30.0f);
            int count = 0;
            while (left > 0) {
                // Stops early if the activity is going away; the callback still reports true
                // afterwards.
                if (activity == null || activity.isFinishingOrDestroyed())
                    break;

                int realW = Math.min(frameWidth, left);
                left -= frameWidth;
                // The slot index selects the sample time, cut start + index × step; e.g. slot 3
                // with a 0.5 s step samples 1.5 s after the start.
                int index = count++;
                Bitmap bitmap;
                if (mediaInfo.mediaType == MediaType2.VIDEO) {
                    // OPTION_PREVIOUS_SYNC returns the nearest sync frame at or before the cut
                    // start plus index * step microseconds.
                    Bitmap frame = retriever.getFrameAtTime(mediaInfo.startTimeUs + (long) index * step, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    // A missing frame becomes a blank RGB_565 bitmap, so the strip keeps its full
                    // width and scroll-to-time mapping.
                    bitmap = frame == null ? Bitmap.createBitmap(realW, frameHeight, Bitmap.Config.RGB_565) : BitmapUtils.fitBitmap(frame, realW, frameHeight);
                } else if (mediaInfo.mediaType == MediaType2.IMAGE_VIDEO) {
                    // An image source decodes the same picture, scaled to the slot size, for every
                    // slot.
                    if (isUri)
                        bitmap = BitmapUtils.decodeUri(activity.getApplicationContext(), Uri.parse(mediaInfo.mediaPath), realW, frameHeight);
                    else
                        bitmap = BitmapUtils.decodeFileScaled(mediaInfo.mediaPath, realW, frameHeight);
                } else {
                    // Any other media type ends the loop with no frames added, yet the callback
                    // still reports true.
                    break;
                }

                // Each slot is posted to the UI thread separately and in order, so frames appear
                // left to right as they decode.
                activity.runOnUiThread(() -> appendFrame(bitmap, realW, frameHeight));
            }

            if (retriever != null) {
                retriever.release();
            }
        } catch (Exception e) {
            // After a failure the retriever is released and the code falls through to report true,
            // so the tail spacer is still added.
            e.printStackTrace();
            if (retriever != null)
                try { retriever.release(); } catch (Exception ignored) { }
        }

        callback.result(true);
    }

    /**
     * The ImageView is added even for a null or recycled bitmap, so the slot width still counts
     * toward the strip.
     */
    private void appendFrame(Bitmap bitmap, int frameWidth, int frameHeight) {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        if (framesContainer == null) return;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        framesContainer.addView(imageView, new LinearLayout.LayoutParams(frameWidth, frameHeight));

        if (bitmap == null || bitmap.isRecycled())
            return;

        imageView.setImageBitmap(bitmap);
    }

    /**
     * Inflates on the first call. If inflation fails, the mode is not stored. Values other than 0
     * to 3 are stored but change no visibility and post no event.
     */
    public void setMode(int mode) {
        inflateViews();
        if (framesPanel == null)
            return;

        this.mode = mode;
        switch (mode) {
            case MODE_SHAPE:
                framesPanel.setVisibility(View.VISIBLE);
                poleMask.setVisibility(View.VISIBLE);
                stickerBarsView.setVisibility(View.GONE);
                textBarsView.setVisibility(View.GONE);
                addTextView.setVisibility(View.GONE);
                addStickerView.setVisibility(View.GONE);
                doneView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                postModeChanged();
                break;

            case MODE_STICKER:
                framesPanel.setVisibility(View.VISIBLE);
                poleMask.setVisibility(View.GONE);
                stickerBarsView.setVisibility(View.VISIBLE);
                textBarsView.setVisibility(View.GONE);
                addTextView.setVisibility(View.GONE);
                addStickerView.setVisibility(View.VISIBLE);
                doneView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                postModeChanged();
                // Posting defers the refresh until after the list, just made visible, has been
                // laid out.
                stickerBarsView.post(this::notifyStickerAdapter);
                break;

            case MODE_TEXT:
                framesPanel.setVisibility(View.VISIBLE);
                poleMask.setVisibility(View.GONE);
                stickerBarsView.setVisibility(View.GONE);
                textBarsView.setVisibility(View.VISIBLE);
                addTextView.setVisibility(View.VISIBLE);
                addStickerView.setVisibility(View.GONE);
                doneView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                postModeChanged();
                textBarsView.post(this::notifyTextAdapter);
                break;

            case 0:
                framesPanel.setVisibility(View.GONE);
                postModeChanged();
                break;
        }
    }

    private void notifyStickerAdapter() {
        if (stickerAdapter == null)
            return;

        stickerAdapter.notifyDataSetChanged();
    }

    private void notifyTextAdapter() {
        if (textAdapter == null)
            return;

        textAdapter.notifyDataSetChanged();
    }

    private void bindButtons() {
        doneView.setOnClickListener(this::onDoneClick);
        addStickerView.setOnClickListener(this::onAddStickerClick);
        addTextView.setOnClickListener(this::onAddTextClick);
        deleteView.setOnClickListener(this::onDeleteClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onDoneClick(View view) {
        EventBus.getDefault().post(new FrameDoneEvent(mode));
        // The done event is posted before the activity switches back to its main controls.
        activity.showMainControls();
    }

    private void onAddStickerClick(View view) {
        activity.openStickerPanel();
        AnalyticsHelper.logSanitizedEvent("Effect", "Effect_add");
    }

    private void onAddTextClick(View view) {
        activity.openNewText();
    }

    private void onDeleteClick(View view) {
        if (!doneView.isEnabled()) {
            return;
        }

        EventBus.getDefault().post(new FrameDeleteEvent(mode));
    }

    private void onCancelClick(View view) {
        EventBus.getDefault().post(new FrameCancelEvent(mode));
        activity.showMainControls();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Enables delete from event.selected. In sticker or text mode it sets the adapter's selected
     * id, or -1 to clear it, and scrolls the list to the selected bar. Before inflation deleteView
     * is null, and the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectSticker(SelectStickerEvent event) {
        if (deleteView == null)
            return;

        deleteView.setEnabled(event.selected);
        if (mode == MODE_STICKER && stickerAdapter != null) {
            stickerAdapter.setSelectedId(event.stickerBar != null ? event.stickerBar.id : -1);
            if (event.stickerBar == null)
                return;

            stickerBarsView.scrollToItem(stickerAdapter.indexOfId(event.stickerBar.id));
        } else if (mode == MODE_TEXT && textAdapter != null) {
            textAdapter.setSelectedId(event.textBar != null ? event.textBar.id : -1);
            if (event.textBar == null)
                return;

            textBarsView.scrollToItem(textAdapter.indexOfId(event.textBar.id));
        }
    }

    private void postModeChanged() {
        EventBus.getDefault().post(new FrameModeChangedEvent(mode));
    }

    /**
     * Alternates between 1 and 0 so that every second progress callback is dropped, halving the
     * number of strip updates.
     */
    private int updateToggle = 0;

    public void onPlayProgress(long progressUs, long playedUs, long startTimeUs, long stopTimeUs) {
        updateToggle = ++updateToggle % 2;
        if (updateToggle == 0)
            return;

        long timeUs = Math.max(0, progressUs - startTimeUs);
        String timeLabel = TimeFormatUtil.format(timeUs / 1000);
        // Maps elapsed time within the cut to strip pixels. Example: start 0, stop 10 s, progress
        // 2.5 s and totalWidth 2160 give scrollX 540, which the head spacer places at screen
        // centre.
        int scrollX = Math.round(timeUs * 1.0f / (stopTimeUs - startTimeUs) * totalWidth);
        ThreadUtil.runOnMainThread(() -> updateTimeDisplay(scrollX, timeLabel));
    }

    private void updateTimeDisplay(int scrollX, String timeLabel) {
        if (activity == null || activity.isFinishingOrDestroyed() || activity.isFinishing())
            return;
        if (playedTimeView == null)
            return;

        scrollView.scrollTo(scrollX, 0);
        playedTimeView.setText(timeLabel);
    }

    /**
     * Updates only the text label, with no scrolling and no throttling.
     */
    public void updateTimeLabel(long progressUs, long playedUs, long startTimeUs, long stopTimeUs) {
        long timeUs = Math.max(0, progressUs - startTimeUs);
        String timeLabel = TimeFormatUtil.format(timeUs / 1000);

        ThreadUtil.runOnMainThread(() -> setPlayedTime(timeLabel));
    }

    private void setPlayedTime(String timeLabel) {
        if (activity == null || activity.isFinishingOrDestroyed() || activity.isFinishing())
            return;
        if (playedTimeView != null) {
            playedTimeView.setText(timeLabel);
        }
    }

    private void bindStickerBarSelection() {
        stickerAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<StickerBar>() {
            @Override
            public void onItemClickWithLock(int itemIndex, StickerBar data, boolean hasLongClick) {
                EventBus.getDefault().post(new SelectBarEvent(data));
            }
        });
    }

    /**
     * A bar already present is ignored. The half-screen left offset and the strip width are passed
     * on every add, so the adapter places bars in the same coordinates as the frames.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addStickerBar(AddStickerBarEvent event) {
        if (event.stickerBar == null || stickerAdapter == null)
            return;

        if (stickerAdapter.containsBar(event.stickerBar))
            return;

        stickerAdapter.setLeftOffset((int) (ScreenUtil.getScreenWidth() / 2.0f));
        stickerAdapter.setTotalWidth(totalWidth);
        stickerAdapter.addBar(event.stickerBar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeStickerBar(RemoveStickerBarEvent event) {
        if (stickerAdapter == null)
            return;

        if (event.stickerBar == null)
            return;

        // Removes by id; a null bar is ignored.
        stickerAdapter.removeBar(event.stickerBar.id);
    }

    private void bindTextBarSelection() {
        textAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<TextBar>() {
            @Override
            public void onItemClickWithLock(int itemIndex, TextBar data, boolean hasLongClick) {
                EventBus.getDefault().post(new SelectBarEvent(data));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addTextBar(AddTextBarEvent event) {
        if (event.textBar == null || textAdapter == null)
            return;

        if (textAdapter.containsBar(event.textBar))
            return;

        textAdapter.setTimelineLeft((int) (ScreenUtil.getScreenWidth() / 2.0f));
        textAdapter.setTimelineWidth(totalWidth);
        // The timeline origin and width match the sticker adapter's, keeping text bars aligned
        // with the frames.
        textAdapter.addBar(event.textBar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeTextBar(RemoveTextBarEvent event) {
        if (textAdapter == null)
            return;

        if (event.textBar == null)
            return;

        textAdapter.removeBar(event.textBar.id);
    }

    /**
     * Scroll-x becomes a time as start + (l / totalWidth) × cut duration. Example: l 1080,
     * totalWidth 2160, start 1 s and a 10 s cut give 6 s. While scrolling, seekTo(…, false) runs
     * on every second change, and seekTo(…, true) runs once the scroll settles.
     */
    private void bindScrollListener() {
        scrollView.setScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            private int toggle = 0;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // l: frames expected scroll-x
                float ratio = (float) l / totalWidth;
                long selectedTimeUs = (long) (mediaInfo.startTimeUs + ratio * mediaInfo.getCutDuration());

                // Alternates between 1 and 0, so only every second scroll change triggers a seek.
                toggle = ++toggle;
                toggle = toggle % 2;
                if (toggle == 0) {
                    activity.seekTo(selectedTimeUs, false);
                }

                // Posted on every change, unthrottled. The flag is true when scroll-x decreased,
                // that is, when the strip moved toward the start.
                EventBus.getDefault().post(new ScrollFramesEvent(oldl > l, selectedTimeUs));
            }

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onScrollSettled(int l, int t) {
                float ratio = (float) l / totalWidth;
                long selectedTimeUs = (long) (mediaInfo.startTimeUs + ratio * mediaInfo.getCutDuration());
                activity.seekTo(selectedTimeUs, true);
            }
        });
    }

    private void bindTouchListener() {
        scrollView.setOnTouchListener(this::onFramesTouch);
    }

    /**
     * Any touch on the strip pauses playback. Returning false lets the scroll view still handle
     * the gesture.
     */
    private boolean onFramesTouch(View view, MotionEvent event) {
        if (activity != null)
            activity.pause();

        return false;
    }

    /**
     * Returns 0, not the cut start, before inflation or while totalWidth is 0. Otherwise it
     * applies the same pixel-to-time mapping as the scroll listener to the last recorded scroll-x.
     */
    public long getScrollTimeUs() {
        if (scrollView == null || totalWidth == 0)
            return 0;

        float ratio = scrollView.getLastScrollX() * 1.0f / totalWidth;
        return (long) (mediaInfo.startTimeUs + ratio * mediaInfo.getCutDuration());
    }

    /**
     * Invoked from onSpacerReady on the decoding thread once thumbnail decoding ends, whether it
     * succeeded or not.
     */
    public interface FrameLoadListener {
        void onLoaded();
    }
}
