/*
 * Runs the sticker picker panel of the edit screen and the animated sticker overlays it places
 * over the video preview. Choosing a pack fills the sticker list. Choosing a sticker turns its
 * frame files into an FxStickerConfig, puts an FxStickerView inside a movable OkStickerView
 * container on the overlay layer, and records a StickerBar for its time range, keyed by the
 * sticker id. Playback callbacks and EventBus events from the frame timeline then set each
 * sticker's visibility and frame, its highlight and its deletion, and snapshot or restore sizes,
 * positions and bars when timeline editing ends. The view, bar and snapshot collections stay null
 * until initPanel first runs.
 */
package com.prilaren.xefx.activity.camerafx;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.StickerAdapter;
import com.prilaren.xefx.adapter.StickerPackAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.bean.StickerInfo;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.event.AddStickerBarEvent;
import com.prilaren.xefx.event.FrameCancelEvent;
import com.prilaren.xefx.event.FrameDeleteEvent;
import com.prilaren.xefx.event.FrameDoneEvent;
import com.prilaren.xefx.event.FrameModeChangedEvent;
import com.prilaren.xefx.event.RemoveStickerBarEvent;
import com.prilaren.xefx.event.ScrollFramesEvent;
import com.prilaren.xefx.event.SelectBarEvent;
import com.prilaren.xefx.event.SelectStickerEvent;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.fxsticker.BitmapCache;
import com.prilaren.xefx.view.fxsticker.FxStickerConfig;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerPanel extends BasePanel {
    /**
     * data
     */
    private EditActivity activity;
    private MediaInfo mediaInfo;
    /**
     * Item last picked or added. addSticker sets it before checking the files, Done and Cancel
     * clear it, and it drives the favorite button.
     */
    public PackBean.ItemsBean selectedItem;
    /**
     * Maps a sticker id to the item committed with Done. It is created lazily, an entry is dropped
     * when the sticker is closed from its container, and reportEditDone reads it.
     */
    public Map<Integer, PackBean.ItemsBean> savedItems;
    /**
     * Needed for real timing: without it createStickerBar returns an empty StickerBar, and
     * framePanelSelectStickerBar does nothing.
     */
    public VideoPreviewDrawer resource;

    /**
     * gui
     */
    private FrameLayout overlayLayer;
    private RelativeLayout panelLayout;
    private SmartRecyclerView packsList;
    private SmartRecyclerView stickersList;
    private StickerPackAdapter packAdapter;
    private StickerAdapter stickerAdapter;
    private ImageView doneButton, cancelButton;
    private ImageView favoriteButton;

    /**
     * sticker views
     */
    private List<FxStickerView> fxViews;
    /**
     * Keyed by container spareIndex, which addSticker takes from the same configuration.stickerId
     * it passes to setSticker. The visibility code can therefore look bars up through the content
     * view's getStickerId().
     */
    private Map<Integer, StickerBar> stickerBars; // helps adjusting visibility
    /**
     * Every container now on the overlay layer. onStickerSelected caps it at 10.
     */
    public List<OkStickerView> stickerViews;
    private OkStickerView selectedView; // selected sticker, could be saved one
    /**
     * The next addSticker reuses this container and swaps its content. closePanel, onCancelClick
     * and deselectAll set it to null, so the sticker after that gets a new container.
     */
    private OkStickerView currentView; // current using to add

    /**
     * restore
     */
    public Map<Integer, StickerInfo> stickerInfos;
    /**
     * Filled together with stickerInfos by saveAllStickers, and read back by restoreAllStickers
     * when a timeline edit is cancelled.
     */
    public List<OkStickerView> stickersBackup;


    /**
     * Stores only the references. The panel's views are looked up later, in initPanel.
     */
    public StickerPanel(EditActivity act, MediaInfo media) {
        this.activity = act;
        this.mediaInfo = media;
    }

    //================================================  initialization  ====================================================================

    private void initPanel() {
        // Runs once. After inflate the ViewStub is no longer in the hierarchy, so looking it up a
        // second time would return null.
        if (panelLayout != null) return;

        ((ViewStub) activity.findViewById(R.id.stub_sticker_panel)).inflate();
        overlayLayer = activity.findViewById(R.id.fl_over_layer);
        panelLayout = activity.findViewById(R.id.rl_sticker_panel);
        packsList = activity.findViewById(R.id.rv_sticker_packs);
        stickersList = activity.findViewById(R.id.rv_stickers);
        doneButton = activity.findViewById(R.id.iv_sticker_done);
        cancelButton = activity.findViewById(R.id.iv_sticker_cancel);
        favoriteButton = activity.findViewById(R.id.iv_favorites);

        // Created only here, which is why most methods first check these collections for null.
        stickerViews = new LinkedList<>();
        fxViews = new LinkedList<>();
        stickerBars = new LinkedHashMap<>();

        stickerInfos = new LinkedHashMap<>();
        stickersBackup = new LinkedList<>();

        setupRecyclerViews();

        bindDoneClick();
        bindCancelClick();
        bindFavoriteClick();
    }

    private void setupRecyclerViews() {
        // packs
        packAdapter = new StickerPackAdapter();
        packAdapter.setPacks(StickerPackManager.buildPackList()); // set pack data source
        packsList.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        packsList.setHasFixedSize(true);
        packsList.setSpeed(0.8f);
        packsList.setAdapter(packAdapter);
        ((DefaultItemAnimator) packsList.getItemAnimator()).setSupportsChangeAnimations(false);

        // stickers preset
        stickerAdapter = new StickerAdapter(mediaInfo);
        stickersList.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        stickersList.setHasFixedSize(true);
        stickersList.setSpeed(0.5f);
        stickersList.setAdapter(stickerAdapter);
        ((DefaultItemAnimator) stickersList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Both adapters get their click listeners before the first pack is selected below.
        bindPackSelection();
        bindStickerSelection();

        // select first one
        packAdapter.selectPack(0);
    }

    public void selectPack(final String pack) {
        // Clears the sticker highlight even when the pack name is empty and nothing else changes.
        stickerAdapter.setSelectedPosition(-1);
        if (TextUtils.isEmpty(pack)) return;

        int i = packAdapter.indexOfPackName(pack);
        packAdapter.selectPack(i);
        packsList.scrollToPosition(i);
    }

    //================================================  gui contoller  ====================================================================

    public void showPanel(boolean show) {
        // Always animated. Internal callers use setPanelVisible or closePanel when they need an
        // instant change.
        setPanelVisible(show, true);
    }

    public void setPanelVisible(boolean visible, boolean animated) {
        // Inflates the panel on first use, so every later line can count on the views being there.
        initPanel();
        if (visible) {
            if (animated)
                AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-200f), 0);
            else
                panelLayout.setVisibility(View.VISIBLE);

            updateFavoriteState();
            // Passing true removes the highlight (see setStickerSelected), so opening the panel
            // shows the earlier selection without its border.
            setStickerSelected(selectedView, true);

            // log event
            AnalyticsHelper.logSanitizedEvent("Effect", "Enter_effect");
        } else {
            if (animated)
                AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-200f));
            else
                panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * current sticker panel is shown
     */
    public boolean isPanelShown() {
        // isShown is false when the layout or any ancestor is hidden, and false before inflation.
        return panelLayout != null && panelLayout.isShown();
    }

    //================================================  方便时钟调用  ====================================================================

    public void onPlayStarted(long current, long duration, long startTimeInVideo, long endTimeInVideo) {
        // startTimeInVideo is passed as the second argument, which updateStickerVisibility
        // subtracts from current to get the clip-relative offset.
        postStickerTimeUpdate(current, startTimeInVideo);
    }

    public void onPlayProgress(long current, long duration, long startTimeInVideo, long endTimeInVideo) {
        postStickerTimeUpdate(current, startTimeInVideo);
    }

    /**
     * Does nothing: stickers keep the frame and visibility of the last progress update.
     */
    public void onPlayStopped(long current, long duration, long startTimeInVideo, long endTimeInVideo) {
    }

//================================================  favorite  ====================================================================

    private void updateFavoriteState() {
        // The button's selected state mirrors favorite membership, and onFavoriteClick reads it
        // back to decide between removing and adding.
        favoriteButton.setSelected(StickerPackManager.isInFavourite(selectedItem));
        favoriteButton.setVisibility(selectedItem != null ? View.VISIBLE : View.GONE);
    }

    public void bindFavoriteClick() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    private void onFavoriteClick(View v) {
        // With no item picked the button is hidden anyway, but the guard covers a click that
        // arrives before updateFavoriteState runs.
        if (selectedItem == null) return;
        boolean isFavorite = favoriteButton.isSelected();
        if (isFavorite) {
            // removeFromFavourite returns the item's former index, which is used to animate its
            // removal when the favorites pack is the one on screen.
            int pos = StickerPackManager.removeFromFavourite(selectedItem);
            PackBean pack = stickerAdapter.getPack();
            if (StickerPackManager.isFavourite(pack)) {
                stickerAdapter.onItemRemoved(pos);
            }

            // Once the favorites pack is empty the packs are rebuilt and the first pack entry is
            // removed. If that pack was selected, selection falls back to the new first entry.
            if (StickerPackManager.loadFavouritePack().getItemsCount() == 0) {
                StickerPackManager.refreshPacks();
                packAdapter.onItemRemoved(0);
                PackBean p = packAdapter.getSelectedPack();
                if (p == StickerPackManager.loadFavouritePack()) {
                    packAdapter.selectPack(0);
                }
            }
            ToastUtil.show(activity.getString(R.string.sticker_cancel_suc));
        } else if (!StickerPackManager.isFavouriteFull()) {
            // A return value of 1 rebuilds the pack list and inserts a new entry at the front, in
            // the same slot the removal branch deletes.
            final int added = StickerPackManager.addToFavourite(selectedItem);
            if (added == 1) {
                StickerPackManager.refreshPacks();
                packAdapter.onItemInserted(0);
            }

            PackBean pack = stickerAdapter.getPack();
            if (StickerPackManager.isFavourite(pack)) {
                // The index is looked up after the insert, so the adapter animates the item where
                // the favorites list now holds it.
                int pos = StickerPackManager.indexInFavourite(selectedItem);
                stickerAdapter.onItemInserted(pos);
            }
            ToastUtil.show(activity.getString(R.string.sticker_collected_suc));

            if (selectedItem.pack_name != null) {
                AnalyticsHelper.logEvent("资源使用情况统计",
                        String.format("collect_sticker_%s_%s",
                                selectedItem.pack_name, selectedItem.name));
            }
        } else if (StickerPackManager.isFavouriteFull()) {
            // Returns before updateFavoriteState because nothing changed. The limit value is only
            // formatted into the message.
            ToastUtil.show(String.format(activity.getString(R.string.sticker_full_collect_tip), 50));
            return;
        }

        updateFavoriteState();
    }

    //================================================  pack selection  ====================================================================

    private void bindPackSelection() {
        packAdapter.setItemClickListener(this::onPackSelected);
    }

    private void onPackSelected(int position, PackBean pack, boolean fromUser, boolean needScroll) {
        if (stickerAdapter == null) return;

        // Items get their pack name before the adapter sees the pack, and later events read
        // item.pack_name.
        pack.setItemsPackName();
        stickerAdapter.setPack(pack);
        if (needScroll)
            packsList.scrollToIndex(position);

        // Each newly chosen pack starts its sticker list at the first item.
        stickersList.moveToPosition(0);
    }

    //================================================ sticker selection ====================================================================

    public void addStickerByName(String packName, String resName) {
        // Lets outside callers add a sticker before the panel has ever been shown, because
        // addSticker needs overlayLayer and the collections.
        if (panelLayout == null) {
            initPanel();
        }

        if (packName == null || resName == null) {
            return;
        }

        // An unknown pack becomes a bare PackBean carrying only its name. listStickerFiles then
        // decides whether any frames exist for it.
        PackBean bean = StickerPackManager.findPack(packName);
        if (bean == null) {
            bean = new PackBean();
            bean.pack_name = packName;
        }

        boolean add = false;
        if (bean.items != null) {
            for (PackBean.ItemsBean item : bean.items) {
                if (item.name.equals(resName)) {
                    item.packBean = bean;
                    // fromConfig true adds the sticker paused with its border hidden.
                    // closePanel(false, true) then hides the panel without animation and opens
                    // sticker edit mode even when the add failed.
                    addSticker(item, true);
                    closePanel(false, true);
                    add = true;
                    break;
                }
            }
        }
        // If no item matches, a minimal item with only the pack and name is built. It still shows
        // as a sticker when its frame files are on disk, and otherwise the not-downloaded toast
        // appears.
        if (!add) {
            PackBean.ItemsBean item = new PackBean.ItemsBean();
            item.packBean = bean;
            item.name = resName;
            addSticker(item, true);
            closePanel(false, true);
        }
    }

    public int getStickerCount() {
        return stickerViews != null ? stickerViews.size() : 0;
    }

    private void bindStickerSelection() {
        stickerAdapter.setItemClickListener(this::onStickerSelected);
    }

    // return, should close sticker panel
    private boolean onStickerSelected(int position, PackBean.ItemsBean item, boolean locked) {
        // Brings the tapped sticker into view whether or not it is locked.
        stickersList.scrollToIndex(position);
        if (locked) {
            // Fixed four-slot arrays: slots 0, 2 and 3 describe the item's pack, and slot 1 is the
            // new-resource prompt. Slots whose data is missing stay null.
            StringPair[] stickerVisitEvents = new StringPair[4];
            StringPair[] unlockEvents = new StringPair[4];
            if (item != null && item.packBean != null) {
                String visit = String.format("subscription_%s_enter", item.packBean.pack_name);
                String unlock = String.format("subscription_%s_unlock", item.packBean.pack_name);
                stickerVisitEvents[0] = new StringPair(visit);
                unlockEvents[0] = new StringPair(unlock);
                stickerVisitEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购进入"));
                unlockEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购解锁"));
                stickerVisitEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                unlockEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
            }

            if (activity.newPopRes != null) {
                String visit = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                String unlock = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);
                stickerVisitEvents[1] = new StringPair(visit);
                unlockEvents[1] = new StringPair(unlock);
            }
            // A locked item opens the purchase screen instead of being added, and the false result
            // reports that nothing was placed.
            ProActivity.start(activity, 1, stickerVisitEvents, unlockEvents);
            return false;
        }

        // Hard cap of 10 containers, counted over all stickers, not just the ones from this
        // session.
        if (stickerViews.size() >= 10) {
            ToastUtil.show(String.format(activity.getString(R.string.sticker_limit_max), "10"));
            return false;
        }

        // Only a warning: the sticker is still added below when memory is low.
        if (DeviceUtil.getAvailableMemoryMB() < 160 || DeviceUtil.getMemoryRatio(activity) < 0.5f) {
            ToastUtil.show(activity.getString(R.string.low_memory));
        }

        // fromConfig false means the sticker plays at once and keeps its border.
        addSticker(item, false);
        updateFavoriteState();

        if (item != null && item.packBean != null) {
            AnalyticsHelper.logEvent("资源点击的统计",
                    String.format("click_sticker_%s_%s", item.packBean.display, item.name));
        }

        return true;
    }

    public void addSticker(PackBean.ItemsBean item, boolean fromConfig) {
        // Set first so the favorite button follows this item even if the add fails below.
        selectedItem = item;
        List<File> sticker = StickerPackManager.listStickerFiles(item.packBean, item);
        // The first frame file must exist, and every later step reads it.
        if (sticker == null || sticker.size() == 0 || !sticker.get(0).exists())  {
            ToastUtil.show(App.appContext.getString(R.string.sticker_not_downloaded));
            return;
        }

        Bitmap bmp = null;
        try {
            // Decoding can throw OutOfMemoryError, which is caught so the add is dropped with a
            // toast instead of crashing.
            bmp = EncryptShaderUtil.instance.getImageFromFullPath(sticker.get(0).getPath());
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            ToastUtil.show(activity.getString(R.string.low_memory));
            return;
        }
        if (bmp == null || bmp.isRecycled()) {
            Log.e("", "addSticker: bitmap is null");
            return;
        }

        // Only the aspect ratio is needed from the first frame. The bitmap is recycled at once,
        // and FxStickerView loads the frames later from frames.
        float stickerRatio = bmp.getWidth() * 1.0f / bmp.getHeight();
        bmp.recycle();

        // sticker config
        FxStickerConfig configuration = new FxStickerConfig();
        // This id becomes the container's spareIndex, the StickerBar id and the BitmapCache owner
        // id.
        configuration.stickerId = activity.nextRequestId();
        // Frames are timed at 24 per second, so 48 files give 2 seconds.
        configuration.duration = (sticker.size() + 0.f) / 24.f;
        configuration.decodeFlag = getRenderQuality();
        // A preset duration wins and speed is derived from it: 48 frames (2 s) with duration 4
        // give speed 0.5. Without one, a speed of 2 turns 2 s into 1 s.
        if (item.duration > 0) {
            item.speed = configuration.duration / item.duration; // update speed
            configuration.duration = item.duration;
        } else if (item.speed != 1.0f) {
            configuration.duration /= item.speed;
        }

        // ratio
        configuration.aspectRatio = stickerRatio;
        // frames
        configuration.frames = new ArrayList<>(sticker.size());
        // The config keeps frame paths only. FxStickerView decodes them later through BitmapCache.
        for (int i = 0; i < sticker.size(); i++) {
            configuration.frames.add(sticker.get(i).getPath());
        }
        // Reusing the session container frees the cache entries under its old id, then refits it
        // around its old center under the new id.
        if (currentView != null) {
            BitmapCache.getInstance().releaseOwners(Collections.singletonList(currentView.spareIndex));
            placeStickerAt(currentView, configuration.stickerId, configuration.aspectRatio);
        } else {
            currentView = createStickerView(configuration.stickerId, configuration.aspectRatio);
        }

        // sticker view
        FxStickerView stickerView = new FxStickerView(activity);

        // sticker bar, by default last for configuration duration
        StickerBar bar = createStickerBar(item, currentView.spareIndex, (long) (1000000 * configuration.duration));
        stickerBars.put(currentView.spareIndex, bar);
        fxViews.add(stickerView);

        // Content is attached before sizing, because the content size comes from the container's
        // scaled size.
        currentView.setContentView(stickerView);
        int viewWidth = (int) currentView.toContentWidth(currentView.getScaledWidth());
        int viewHeight = (int) currentView.toContentHeight(currentView.getScaledHeight());
        stickerView.setSticker(configuration, viewWidth, viewHeight);
        stickerView.setSleepTime(item.speed);

        // select current one, deselect those
        setStickerSelected(currentView, fromConfig);
        if (selectedView != currentView) {
            setStickerSelected(selectedView, true);
        }
        selectedView = currentView;

        // Stickers added from config stay paused, and only user picks start playing.
        if (fromConfig) {
            return;
        }

        // let play!
        stickerView.start();
    }

    // 1 when memory is sufficient, otherwise 2
    private int getRenderQuality() {
        // Needs at least 160 MB available and a memory ratio of 0.8 or more for quality 1. This is
        // stricter than the 0.5 ratio that triggers the low-memory toast.
        return DeviceUtil.getAvailableMemoryMB() >= 160 && !(DeviceUtil.getMemoryRatio(App.appContext) < 0.8)
                ? 1
                : 2;
    }

    private OkStickerView createStickerView(int stickerId, float aspectRatio) {
        OkStickerView container = new OkStickerView(activity);
        // spareIndex is the sticker id used as the key across bars, saved items, snapshots and
        // BitmapCache.
        container.spareIndex = stickerId;

        Rect fitFrame = fitStickerSize(container, aspectRatio);
        // Centred on the overlay: a 960-wide sticker on a 1080-wide layer gets x = (1080 - 960) /
        // 2 = 60.
        container.setPosition((overlayLayer.getWidth() - fitFrame.width()) / 2f,
                (overlayLayer.getHeight() - fitFrame.height()) / 2f);

        // Starts without border. addSticker applies the real highlight right after.
        container.setShowBorderAndIcon(false);
        container.setFlipVisible(true);
        stickerViews.add(container);
        overlayLayer.addView(container);

        container.setOperationListener(new OkStickerView.EmptyOperationListener() {
            @Override
            public void onCancelClicked(OkStickerView sticker) {
                // Deletes the panel's selectedView and not the container passed in, then drops the
                // passed container's id from savedItems.
                deleteSelectedSticker();

                // remove saved
                if (savedItems != null) {
                    savedItems.remove(sticker.spareIndex);
                }

                EventBus.getDefault().post(new SelectStickerEvent(false));

                // analytics
                AnalyticsHelper.logEvent("effect_close");
            }

            @Override
            public void onTapUp(OkStickerView sticker) {
                // A tap selects only when the sticker's content is visible, the picker panel is
                // hidden and the timeline is in mode 1 or 2.
                if (sticker.getContentView() != null && sticker.getContentView().isShown()
                        && !panelLayout.isShown()
                        && (activity.getTimelineMode() == 2
                        || activity.getTimelineMode() == 1)) {

                    // The tapped container is raised above the others, both tracked selections are
                    // cleared, and then only it is highlighted.
                    sticker.bringToFront();

                    setStickerSelected(selectedView, true);
                    setStickerSelected(currentView, true);
                    setStickerSelected(sticker, false);

                    selectedView = sticker;

                    // Tells timeline listeners which bar now belongs to the selection.
                    EventBus.getDefault().post(new SelectStickerEvent(true, stickerBars.get(sticker.spareIndex)));
                }
            }

            @Override
            public void onScaled(OkStickerView sticker, float scale) {
                FxStickerView fxView = (FxStickerView) sticker.getContentView();
                if (fxView == null) return;

                // Keeps the animated content matching the container's content area after each
                // scale gesture.
                fxView.setSize((int) sticker.getContentWidth(), (int) sticker.getContentHeight());
            }

            @Override
            public void onFlipHorizontal(OkStickerView stickerView) {
                FxStickerView fxView = (FxStickerView) stickerView.getContentView();
                if (fxView == null) return;
                fxView.flipHorizontal();

                AnalyticsHelper.logEvent("effect_rightleft");
            }

            @Override
            public void onFlipVertical(OkStickerView stickerView) {
                FxStickerView fxView = (FxStickerView) stickerView.getContentView();
                if (fxView == null) return;
                fxView.flipVertical();

                AnalyticsHelper.logEvent("effect_updown");
            }
        });
        return container;
    }

    /**
     * Fits the sticker inside the overlay: on 1080x1920 a 0.5 ratio first gives 1080x2160, and
     * because 0.5625 > 0.5 it switches to 960x1920. A ratio of 1.0 stays at 1080x1080.
     */
    private Rect fitStickerSize(OkStickerView container, float aspectRatio) {
        if (container == null) {
            return new Rect(0, 0, 0, 0); // Defensive
        }
        float boundsRatio = overlayLayer.getWidth()*1.f/overlayLayer.getHeight();
        int width = overlayLayer.getWidth();
        // A zero height overlay makes boundsRatio infinite, which takes the branch that fits to
        // height.
        int height = (int) (width / aspectRatio);
        if (boundsRatio > aspectRatio) {
            height = overlayLayer.getHeight();
            width = (int) (height * aspectRatio);
        }
        // The unscaled size becomes the container's base, and only the layout size is multiplied
        // by the container's scale factor.
        final float initFactor = container.getScaleFactor();
        container.baseWidth = width;
        container.baseHeight = height;

        width= (int) (width * initFactor);
        height = (int) (height * initFactor);
        container.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        return new Rect(0, 0, width, height);
    }

    private void placeStickerAt(OkStickerView container, int stickerId, float aspectRatio) {
        releaseStickerView(container);
        container.spareIndex = stickerId;

        // The center is read from the old geometry before fitStickerSize changes the layout
        // params, so the new sticker stays where the old one was.
        int centerX = (int) (container.getX() + container.getWidth() / 2f);
        int centerY = (int) (container.getY() + container.getHeight() / 2f);

        // refit size around the previous center
        Rect fitFrame = fitStickerSize(container, aspectRatio);
        container.setPosition(
                (int) (centerX - fitFrame.width() / 2f),
                (int) (centerY - fitFrame.height() / 2f)
        );
    }

    /**
     * The flag is inverted: true hides the border and clears selection, false shows the border. A
     * null view is ignored.
     */
    private void setStickerSelected(OkStickerView view, boolean selected) {
        if (view == null) return;

        view.setShowBorderAndIcon(!selected);
        view.setSelect(!selected);
    }

    private void releaseStickerView(OkStickerView sticker) {
        if (sticker == null) return;

        // Only this sticker's id is released from BitmapCache. The content is detached even when
        // it is not an FxStickerView owner.
        FxStickerView fxStickerView = (FxStickerView) sticker.getContentView();
        // Both the content and the id are read before removeContentView detaches them.
        int ownerID = sticker.spareIndex;

        sticker.removeContentView();

        if (fxStickerView == null) return;

        // Removing the view from fxViews stops later visibility updates from touching it.
        fxViews.remove(fxStickerView);
        fxStickerView.stop();

        BitmapCache.getInstance().releaseOwners(Collections.singletonList(ownerID));
    }

    /**
     * Ids of all current containers, used as BitmapCache owners in releaseStickerResources.
     */
    private List<Integer> collectStickerIds() {
        List<Integer> ids = new LinkedList<>();
        if (stickerViews != null) {
            for (OkStickerView overlay : stickerViews) {
                ids.add(overlay.spareIndex);
            }
        }
        return ids;
    }

    private void deleteSelectedSticker() {
        // The adapter highlight belongs to the sticker added in this panel session, so it is
        // cleared only when that one is deleted.
        if (stickerAdapter != null && selectedView == currentView) {
            stickerAdapter.select(null);
        }

        setStickerSelected(selectedView, true);

        removeStickerView(selectedView);

        // A null selectedView turns later deletes into no-ops until something else is selected.
        selectedView = null;

        AnalyticsHelper.logSanitizedEvent("Effect", "Effect_delete");
    }

    private void removeStickerView(OkStickerView view) {
        if (view == null) return;

        // Dropping currentView keeps the next addSticker from reusing a container that is being
        // removed.
        if (view == currentView) {  // check if is current one
            currentView = null;
        }

        // just release
        releaseStickerView(view);
        stickerViews.remove(view);
        overlayLayer.removeView(view);

        // remove stickerBar, notice...
        StickerBar bar = stickerBars.remove(view.spareIndex);
        EventBus.getDefault().post(new RemoveStickerBarEvent(bar));
    }

    public StickerBar createStickerBar(PackBean.ItemsBean item, int id, long stickerDuration) {
        // Empty bar when timing is unavailable. Its stickerDuration is presumably zero, and the
        // visibility loops skip zero-duration bars.
        if (resource == null || activity == null) return new StickerBar();

        String cover = StickerPackManager.itemCoverPath(item.packBean, item);
        long startTimeInVideo = activity.getTimelinePosition();
        // A new bar runs from the current timeline position to the end of playback.
        long endTimeInVideo = resource.getPlaybackEnd();
        long videoDuration = resource.getDuration();

        return new StickerBar(id, cover, stickerDuration, startTimeInVideo, endTimeInVideo, videoDuration);
    }

    //==========================================================================================

    public void deselectAll() {
        // deselect all
        if (stickerViews != null) {
            // Every container loses its highlight, and clearing both references makes the next add
            // build a new container.
            for (OkStickerView overlayView : stickerViews) {
                setStickerSelected(overlayView, true);
            }
        }

        selectedView = null;
        currentView = null;
    }

    //================================================  cancel & done click  ====================================================================

    private void bindCancelClick() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View v) {
        setStickerSelected(selectedView, true);
        setStickerSelected(currentView, true);
        // Removes only the sticker added in this session. Stickers committed earlier stay on the
        // overlay.
        if (currentView != null) {
            removeStickerView(currentView);
            currentView = null;
        }

        stickerAdapter.select(null);
        selectedItem = null;

        showPanel(false);
        // Returns to sticker editing while any sticker remains, and to the main controls when none
        // do.
        if (getStickerCount() > 0) {
            activity.openStickerEditMode();
        } else {
            activity.showMainControls();
        }
    }

    private void bindDoneClick() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View v) {
        // analytics
        AnalyticsHelper.logSanitizedEvent("Effect", "Effect_done");
        activity.reportToolDone();

        if (selectedItem != null && selectedItem.packBean != null) {
            AnalyticsHelper.logEvent("资源完成的统计",
                    String.format("done_sticker_%s_%s", selectedItem.packBean.display, selectedItem.name));

            selectedItem.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        // Logged for the new-resource prompt only when it is a sticker resource whose eventLog
        // flag is false.
        if (activity.newPopRes != null
                && activity.newPopRes.resType == ToolType.STICKER
                && !activity.newPopRes.eventLog) {
            String string = String.format("new_%s_%s_done",activity.newPopRes.resType,activity.newPopRes.resName);
            AnalyticsHelper.logParamEvent(string,"1.8.0");
        }

        if (savedItems == null) {
            savedItems = new LinkedHashMap<>();
        }

        // Records the item under the session container's id for reportEditDone. Nothing is
        // recorded when no sticker was added.
        if (currentView != null && selectedItem != null) {
            savedItems.put(currentView.spareIndex, selectedItem);
        }

        // remove select
        stickerAdapter.select(null);
        selectedItem = null;
        // Animated close that does not force sticker edit mode, which closePanel picks only when
        // stickers exist.
        closePanel(true, false);

        // 保存收藏
        StickerPackManager.saveFavouriteIfChanged(true);
    }

    //================================================  time adjust  ====================================================================

    private void closePanel(boolean bottomDown, boolean notClearUI) {
        // bottomDown picks the animated slide. notClearUI forces sticker edit mode even when no
        // sticker exists.
        setPanelVisible(false, bottomDown);
        if (getStickerCount() > 0 || notClearUI) {
            activity.openStickerEditMode();
        } else {
            activity.showMainControls();
        }
        setStickerSelected(selectedView, true);
        setStickerSelected(currentView, true);

        // deselect it
        selectedView = null;

        // Announces deselection before the session container is committed below.
        EventBus.getDefault().post(new SelectStickerEvent(false));
        if (currentView == null) return;

        // Commits the session container by sending its bar to the timeline.
        EventBus.getDefault().post(new AddStickerBarEvent(stickerBars.get(currentView.spareIndex)));
        View contentView = currentView.getContentView();
        // Cleared before the content is handled, so the next addSticker creates a new container
        // instead of replacing this one.
        currentView = null;
        // A playing sticker is stopped and has its current frame loaded, so it stays as a still
        // frame until playback drives it. A paused sticker is left alone.
        if (contentView == null || !((FxStickerView)contentView).isPlaying()) {
            return;
        }
        ((FxStickerView)contentView).stop();
        ((FxStickerView)contentView).loadCurrentFrameAsync();
    }

    /**
     * interface method from playback
     */
    private void postStickerTimeUpdate(final long currentUS, final long durationUS) {
        // Views can only be changed on the main thread, so the update is posted there.
        ThreadUtil.runOnUiThread(() -> updateStickerVisibility(currentUS, durationUS));
    }

    /**
     * adjust stickers visibility
     */
    private void updateStickerVisibility(final long currentUS, final long durationUS) {
        // Null before initPanel. Playback can report progress before the panel has ever opened.
        if (fxViews == null || stickerBars == null) return;

        // Offset inside the clip: current 5,500,000 minus a start of 1,000,000 gives 4,500,000.
        final long offsetForVideo = currentUS - durationUS;

        // - update views visibility and viewpager time which lies in stickerBar that has been set
        for (OkStickerView overlay : stickerViews) {
            if (overlay.getContentView() == null) continue;

            FxStickerView view = (FxStickerView) overlay.getContentView();
            StickerBar bar = stickerBars.get(view.getStickerId());
            // Skips bars with zero duration, which the modulo below would divide by.
            if (bar == null || bar.stickerDuration == 0) continue;

            // Inclusive range. With bar start 1,000,000 and stickerDuration 2,000,000, offset
            // 4,500,000 gives (3,500,000) % 2,000,000 = 1,500,000, so the animation loops.
            if (offsetForVideo >= bar.startTimeInVideo && offsetForVideo <= bar.endTimeInVideo) {
                view.setCurrentTime((offsetForVideo - bar.startTimeInVideo) % bar.stickerDuration);
                view.setVisibility(View.VISIBLE);

                // deselect image on panel
                setStickerSelected(overlay, overlay != selectedView);
            } else {
                // Outside its range a sticker is reset to its start, hidden and left without
                // border.
                view.rewind();
                view.setVisibility(View.INVISIBLE);

                setStickerSelected(overlay, true); // unlocked
            }
        }
    }

    /**
     * Linear search by sticker id. Returns null when nothing matches or before initPanel.
     */
    private OkStickerView findStickerViewById(int stickerId) {
        if (stickerViews == null) return null;
        for (int i = 0; i < stickerViews.size(); i++) {
            OkStickerView frame = stickerViews.get(i);
            if (frame != null && frame.spareIndex == stickerId) {
                return frame;
            }
        }
        return null;
    }

    // update selected image logic when frame panel is hide
    public void clearSelectionIfHidden() {
        // Acts only once the panel has been inflated and is hidden.
        if (panelLayout == null || panelLayout.isShown()) return;

        if (selectedView != null) {
            setStickerSelected(selectedView, true);
            selectedView = null;

            EventBus.getDefault().post(new SelectStickerEvent(false));
        }
    }

    //================================================  EventBus  ====================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelScrollFrames(ScrollFramesEvent event) {
        if (event == null || fxViews == null || fxViews.size() <= 0) return;

        if (stickerBars == null) return;

        // The preview time is used as it is, with no clip start subtracted as on the playback
        // path.
        final long offsetForVideo = event.previewTimeUs;

        // - update views visibility and viewpager time which lies in stickerBar that has been set
        for (OkStickerView overlay : stickerViews) {
            if (overlay.getContentView() == null) continue;

            FxStickerView view = (FxStickerView) overlay.getContentView();
            // The reverse flag goes to every content view, including ones that have no bar.
            view.setRever(event.reverse);
            StickerBar bar = stickerBars.get(view.getStickerId());
            if (bar == null || bar.stickerDuration == 0) continue;

            if (offsetForVideo >= bar.startTimeInVideo && offsetForVideo <= bar.endTimeInVideo) {
                view.setCurrentTime((offsetForVideo - bar.startTimeInVideo) % bar.stickerDuration);
                view.setVisibility(View.VISIBLE);

                // deselect image on panel
                setStickerSelected(overlay, overlay != selectedView);
            } else {
                view.rewind();
                view.setVisibility(View.INVISIBLE);

                setStickerSelected(overlay, true); // unlocked
            }
        }
    }

    // select a real frame to adjust time
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelSelectStickerBar(SelectBarEvent event) {
        if (event.stickerBar == null || resource == null) return;

        setStickerSelected(selectedView, true);
        selectedView = findStickerViewById(event.stickerBar.id);
        // Playback position made relative to the clip, as on the playback path.
        long offsetForVideo = resource.getCurrentPosition() - resource.getPlaybackStart();
        // Inverted flag: with a bar spanning 1 s to 3 s, an offset of 4 s gives true (no border),
        // an offset of 2 s gives false (border shown).
        boolean selected = offsetForVideo < event.stickerBar.startTimeInVideo || offsetForVideo > event.stickerBar.endTimeInVideo;
        setStickerSelected(selectedView, selected);

        // Lookup can fail for a bar whose container is gone. The selection is then cleared and no
        // event is posted.
        if (selectedView == null) return;

        selectedView.bringToFront();

        EventBus.getDefault().post(new SelectStickerEvent(true, stickerBars.get(selectedView.spareIndex)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDone(FrameDoneEvent event) {
        // Modes other than 2 only make stickers touchable again.
        if (event.mode != 2) {
            setStickersTouchable(true);
            return;
        }
        setStickerSelected(selectedView, true);
        setStickerSelected(currentView, true);
        // Done in mode 2 keeps the edits by discarding the snapshot taken when the mode was
        // entered.
        clearSavedStates();
        selectedView = null;
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelDelete(FrameDeleteEvent event) {
        // Deletion only applies to the sticker timeline, mode 2.
        if (event.mode != 2) return;

        deleteSelectedSticker();
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelCancel(FrameCancelEvent event) {
        if (event.mode != 2) return;

        // Cancel puts back sizes, positions, rotations and bars from the snapshot before clearing
        // the selection.
        restoreAllStickers();
        setStickerSelected(selectedView, true);
        setStickerSelected(currentView, true);
        selectedView = currentView = null;

        setStickersTouchable(true);
        EventBus.getDefault().post(new SelectStickerEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void framePanelModeChanged(FrameModeChangedEvent event) {
        // Entering mode 1 or 2 snapshots every sticker so a later cancel can undo. Other modes
        // make stickers ignore touches.
        if (event.mode == 2 || event.mode == 1) {
            saveAllStickers();
            setStickersTouchable(true);
        } else { // deselect all
            setStickerSelected(selectedView, true);
            setStickersTouchable(false);
            selectedView = null; // just deselect
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectStickerEvent(SelectStickerEvent event ) {
        // Ignored in timeline mode 0. A selection that carries a text bar takes the highlight away
        // from stickers.
        if (activity.getTimelineMode() == 0) return;

        if (event.textBar != null) {
            setStickerSelected(selectedView, true);
            selectedView = null;
        }
    }

    //==================================================  save & restore  ============================================================================

    private void saveAllStickers() {
        // Each save replaces the previous snapshot and never merges with it.
        clearSavedStates();

        // save current content view locations and size info
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i++) {
                OkStickerView view = stickerViews.get(i);
                saveStickerState(view);
            }
        }
    }

    private void saveStickerState(OkStickerView v) {
        if (v == null) return;
        // A container without a bar is left out of the snapshot and cannot be restored.
        if (stickerBars.get(v.spareIndex) == null) return; // abandon

        StickerInfo info = new StickerInfo();
        info.width = v.getWidth();
        info.height = v.getHeight();
        info.x = v.getX();
        info.y = v.getY();
        info.rotation = v.getRotation();
        info.originalStickerBar = stickerBars.get(v.spareIndex);
        // The copy lets the snapshot hold the bar's values while the original may still be changed
        // on the timeline.
        info.copyStickerBar = new StickerBar(info.originalStickerBar);

        stickerInfos.put(v.spareIndex, info);
        stickersBackup.add(v);
    }

    private void clearSavedStates() {
        if (stickerInfos != null) stickerInfos.clear();
        if (stickersBackup != null) stickersBackup.clear();
    }

    private void restoreAllStickers() {
        // An empty snapshot only clears the state and restores nothing.
        if (stickerInfos == null || stickerInfos.size() <= 0 || stickersBackup == null || stickersBackup.size() <= 0) {
            clearSavedStates();
            return;
        }

        // Containers are matched to snapshot entries by spareIndex. One without an entry gets a
        // null info and is skipped.
        for (OkStickerView view : stickersBackup) {
            StickerInfo overlayInfo = stickerInfos.get(view.spareIndex);
            restoreStickerState(view, overlayInfo);
        }

        clearSavedStates();
    }

    private void restoreStickerState(OkStickerView view, StickerInfo info) {
        // A container whose content was detached, as removeStickerView does, is skipped.
        if (view.getContentView() == null || info == null) return; // abandon

        // The original bar object goes back into stickerBars and is re-announced at the end.
        stickerBars.put(view.spareIndex, info.getOriginalStickerBar());

        // Containers are re-added to the tracking lists and the overlay only if missing, so
        // restoring twice never duplicates them.
        if (!fxViews.contains(view.getContentView())) {
            fxViews.add((FxStickerView) view.getContentView());
        }

        // readd
        if (!stickerViews.contains(view)) {
            stickerViews.add(view);
        }
        if (view.getParent() == null) {
            overlayLayer.addView(view);
        }

        // restore size
        view.setLayoutParams(new FrameLayout.LayoutParams(info.width, info.height));

        // restore position
        view.setPosition(info.x, info.y);

        // restore rotation
        view.setRotation(info.rotation);

        // restore content view
        FxStickerView fxStickerView = (FxStickerView) view.getContentView();
        // The same content view is attached again and resized to the restored content area before
        // the layout is refreshed.
        view.setContentView(fxStickerView);
        fxStickerView.setSize(
                (int) view.toContentWidth(info.width),
                (int) view.toContentHeight(info.height));

        view.refreshLayout();

        EventBus.getDefault().post(new AddStickerBarEvent(info.getOriginalStickerBar()));
    }

    /**
     * When false, containers stop responding to touch.
     */
    private void setStickersTouchable(boolean editMode) {
        if (stickerViews == null) return;

        for (OkStickerView overlay : stickerViews) {
            overlay.setRespondTouch(editMode);
        }
    }

    //==================================================  out interface  ============================================================================

    @Override
    public void onRefresh() {
        // Rebinds both lists, for example after a download changes what the items show.
        if (packAdapter != null) {
            packAdapter.notifyDataSetChanged();
        }
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShown() {
        // Clears all cached sticker bitmaps on a background thread, including pending loads.
        clearStickerCacheAsync();

        // 如果收藏发生了变化，保存文件
        StickerPackManager.saveFavouriteIfChanged(true);
    }

    public void releaseStickersAsync() {
        // The release runs on a background thread. Container ids are collected there, at run time.
        ThreadUtil.runOnBackground(this::releaseStickerResources);
    }

    private void releaseStickerResources() {
        // 释放占用bitmap内存
        BitmapCache.getInstance().releaseOwners(collectStickerIds());
        // Asks for a collection right after the owners' bitmaps are released.
        System.gc();
    }

    public void clearStickerCacheAsync() {
        ThreadUtil.runOnBackground(StickerPanel::clearStickerCache);
    }

    private static void clearStickerCache() {
        BitmapCache.getInstance().clearAll();
        BitmapCache.getInstance().clearPending();
    }

    public void reportEditDone() {
        // Nothing is reported when no sticker is on the overlay.
        if (getStickerCount() <= 0) return;

        // analytics
        AnalyticsHelper.logSanitizedEvent("Edit", "edit_done with stickers");
        AnalyticsHelper.logEventWithValues(mediaInfo.mediaType, "edit_done with stickers", "1.9.5");

        if (savedItems != null) {
            // One save event per committed item. Items with no pack are skipped.
            for (PackBean.ItemsBean item : savedItems.values()) {
                if (item.packBean == null) continue;

                AnalyticsHelper.logEvent("资源保存的统计",
                        String.format("save_sticker_%s_%s",
                                item.packBean.display, item.name));
                item.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
            }
        }

    }
}
