/*
 * Drives the sky-replacement editing panel: the user picks a sky, tunes sky and filter strength,
 * and adds or removes favorites, with groups and filters loaded on a background thread. The panel
 * inflates, and data loading starts, only on the first setPanelShown call. Picking a filter goes
 * through selectFilter, which resets the previous effect on the shared VideoPreviewDrawer. For
 * IMAGE_VIDEO media it first segments the sky out of the source bitmap once, off the UI thread,
 * before applySkyEffect hands the sky, LUT and blend images to the player on the UI thread. Slider
 * values are kept per sky id; showing the panel and the first drag of a slider record prior state,
 * which cancel restores and done discards.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.ncnn4j.SegmentManager;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.SkyFilterAdapter;
import com.prilaren.xefx.adapter.SkyGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.PerformanceUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.SegmentCallback;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SkyPanel extends BasePanel {
    // ui
    private RelativeLayout panelView;
    /**
     * Horizontal list of sky categories, kept in step with whichever filter is nearest the centre
     * of filterList.
     */
    private SmartRecyclerView groupList;
    /**
     * Horizontal list of every sky filter across all categories, so a category maps to the index
     * of its first filter.
     */
    private SmartRecyclerView filterList;
    private SeekBar skyStrengthBar;
    private SeekBar filterStrengthBar;
    private ImageView favoriteButton;
    private ImageView doneButton;
    private ImageView cancelButton;
    private RelativeLayout adjustBarView;
    private ImageView adjustIcon;

    /**
     * Both adapters stay null until inflatePanel runs, which is why onRefresh and selectGroup
     * check for null.
     */
    private SkyGroupAdapter groupAdapter;
    private SkyFilterAdapter filterAdapter;

    /**
     * Tasks run from showData once data loads, or are posted at once when added after that; after
     * a run the list is dropped and rebuilt on the next add.
     */
    private List<Runnable> pendingTasks;    // 面板回调后待添加的任务，所有操作还是需要在UI线程中
    /**
     * Volatile so the write in showData on the UI thread is seen by whatever thread calls
     * onGroupChanged.
     */
    private volatile boolean dataLoaded;

    /**
     * Assigned before updateControls in selectFilter, so the slider listeners fired by setProgress
     * record values under the newly chosen sky's id.
     */
    public SkyFilterBean selectedSky;
    /**
     * Assigned from outside this class; selectFilter does nothing at all, not even record the
     * selection, while this is null.
     */
    public VideoPreviewDrawer effectPlayer;

    private MediaInfo mediaInfo;
    private EditActivity activity;

    /**
     * Seekbar progress per sky, keyed by getStringId; a missing entry makes updateControls fall
     * back to a default.
     */
    private Map<String, Integer> skyStrengths;    // 记录选中状态天空混合透明度
    private Map<String, Integer> filterStrengths;
    /**
     * Progress values from before the first drag in this panel session, keyed like the live maps;
     * cancel copies them back and done clears them.
     */
    private Map<String, Integer> skyStrengthBackup;       // 退出按钮的备份
    private Map<String, Integer> filterStrengthBackup;
    /**
     * The sky selected when the panel was last shown, reapplied by cancel.
     */
    private SkyFilterBean backupSky;

    /**
     * Both flags are written only inside segmentSky under segmentLock. Once segmented is true,
     * segmentation is never attempted again, even after a failure.
     */
    private boolean segmented;
    private final Object segmentLock = new Object();
    private boolean segmentFailed;

    private CollectTipDialog confirmDialog;


    /**
     * Only builds empty LinkedHashMaps; views, adapters and data loading wait for inflatePanel.
     */
    public SkyPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
        this.skyStrengths = new LinkedHashMap<>();
        this.filterStrengths = new LinkedHashMap<>();
        this.skyStrengthBackup = new LinkedHashMap<>();
        this.filterStrengthBackup = new LinkedHashMap<>();
    }


    /**
     * Idempotent: panelView doubles as the inflated flag, so the stub is inflated once and the
     * listeners are bound only once.
     */
    private void inflatePanel() {
        if (panelView != null) {
            return;
        }
        ViewStub skyPanelStub = activity.findViewById(R.id.stub_sky_panel);
        skyPanelStub.inflate();
        panelView = activity.findViewById(R.id.rl_sky_panel);
        groupList = activity.findViewById(R.id.rv_sky_groups);
        filterList = activity.findViewById(R.id.rv_sky_filters);
        skyStrengthBar = activity.findViewById(R.id.seekbar_sky);
        filterStrengthBar = activity.findViewById(R.id.seekbar_sky_filter);
        adjustBarView = activity.findViewById(R.id.rl_adjust_seekbar);
        adjustIcon = activity.findViewById(R.id.iv_filter_adjust);
        cancelButton = activity.findViewById(R.id.iv_sky_cancel);
        doneButton = activity.findViewById(R.id.iv_sky_done);
        favoriteButton = activity.findViewById(R.id.iv_sky_favorite);

        setupRecyclerViews();

        bindGroupSelection();
        bindFilterSelection();
        bindScrollListener();
        bindSeekBars();
        bindDoneButton();
        bindCancelButton();
        bindFavoriteButton();
    }

    /**
     * Change animations are disabled on both lists, so a notifyItemChanged on selection redraws
     * the row in place without cross-fading. Data loading starts here, after the adapters exist,
     * because showData writes straight into them.
     */
    private void setupRecyclerViews() {
        groupAdapter = new SkyGroupAdapter();
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        groupList.setAdapter(groupAdapter);
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) groupList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        filterAdapter = new SkyFilterAdapter(mediaInfo);
        filterAdapter.setSelectedPosition(0);
        filterList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
        DefaultItemAnimator filterItemAnimator = (DefaultItemAnimator) filterList.getItemAnimator();
        filterItemAnimator.setSupportsChangeAnimations(false);

        ThreadUtil.runBackground(this::loadData);
    }

    /**
     * Runs on a background thread. If the activity is already finishing, showData is never posted,
     * so dataLoaded stays false and queued group tasks are not run.
     */
    private void loadData() {
        List<SkyGroupBean> categories = SkyConfigUtil.getGroups();
        List<SkyFilterBean> filters = SkyConfigUtil.getAllFilters();

        if (activity != null && !activity.isFinishingOrDestroyed()) {
            activity.runOnUiThread(() -> showData(categories, filters));
        }
    }

    /**
     * Runs on the UI thread. Pending tasks are posted rather than run inline, so they execute
     * after the current message that set the adapter data.
     */
    private void showData(List<SkyGroupBean> categories, List<SkyFilterBean> filters) {
        groupAdapter.setData(categories);
        filterAdapter.setData(filters);
        dataLoaded = true;
        filterList.post(this::runPendingTasks);
    }

    /**
     * A group click centres the tapped group, then scrolls the filter list so the first filter of
     * that category sits at the start; nothing scrolls if the filter adapter has no filter in that
     * category.
     */
    private void bindGroupSelection() {
        groupAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<SkyGroupBean>() {
            @Override
            public void onItemClickWithLock(int position, SkyGroupBean item, boolean isLock) {
                // 点击 group
                groupList.scrollToMiddle(position);
                int index = filterAdapter.indexOfCategory(item.category);
                if (index == -1) {
                    return;
                }
                filterList.scrollToStart(index);
            }
        });
    }

    private void bindFilterSelection() {
        filterAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<SkyFilterBean>() {
            // A locked filter opens the purchase screen with two parallel arrays of analytics
            // pairs, one for entering and one for unlocking. Entries stay null when the item, its
            // category or activity.newPopRes is missing.
            @Override
            public void onItemClickWithLock(int position, SkyFilterBean item, boolean isLock) {
                // 点击 filter
                filterList.scrollToMiddle(position);
                if (isLock) {
                    // 如果是锁住的filter，点击会进内购页
                    String subscription_category_xxx_enter;
                    String subscription_category_xxx_unlock;
                    StringPair category_enter = null;
                    StringPair category_unlock = null;
                    StringPair activity_from_enter = null;
                    StringPair activity_from_unlock = null;
                    StringPair mediaType_enter = null;
                    StringPair mediaType_unlock = null;

                    if (item != null && item.category != null) {
                        // Hyphens are removed before formatting; for a category "a-b" the enter
                        // event becomes "subscription_ab_enter".
                        String category = item.category.replaceAll("-", "");
                        subscription_category_xxx_enter = String.format("subscription_%s_enter", category);
                        subscription_category_xxx_unlock = String.format("subscription_%s_unlock", category);
                        category_enter = new StringPair(subscription_category_xxx_enter);
                        category_unlock = new StringPair(subscription_category_xxx_unlock);

                        activity_from_enter = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购进入"));
                        activity_from_unlock = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购解锁"));

                        mediaType_enter = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                        mediaType_unlock = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
                    }

                    StringPair activity_enter = null;
                    StringPair activityCameraPreview_unlock = null;
                    if (activity.newPopRes != null) {
                        activity_enter = new StringPair(String.format("subscription_from_new_%s_%s",
                                activity.newPopRes.resType, activity.newPopRes.resName));
                        activityCameraPreview_unlock = new StringPair(
                                String.format("subscription_from_new_%s_%s_unlock",
                                        activity.newPopRes.resType, activity.newPopRes.resName));
                    }

                    ProActivity.start(activity, 3, new StringPair[]{
                            category_enter, activity_enter, activity_from_enter, mediaType_enter
                    }, new StringPair[]{
                            category_unlock, activityCameraPreview_unlock, activity_from_unlock, mediaType_unlock
                    });
                } else {
                    // 如果是unlock的filter
                    selectFilter(item);
                    updateFavoriteButton();

                    // 统计
                    if (item != null && item.category != null) {
                        AnalyticsHelper.logDomesticResource("资源点击的统计",
                                String.format("click_sky_%s_%s", item.category, item.showName));
                        // Favorite copies log an extra event under their originCategory, the
                        // category they were favorited from.
                        if (item.favorite && item.originCategory != null) {
                            AnalyticsHelper.logEventWithParams("资源使用情况统计",
                                    String.format("click_sky_%s_%s", item.originCategory, item.name), "1.9.0");
                        }
                    }
                }
            }
        });
    }

    /**
     * Clicking the already-selected sky only refreshes the controls. Otherwise the previous effect
     * is reset, and a null sky ends there with no sky shown. A non-null sky shows loading, and is
     * applied directly or after one-time segmentation when the media is IMAGE_VIDEO.
     */
    private void selectFilter(SkyFilterBean sky) {
        if (effectPlayer == null) {
            return;
        }
        SkyFilterBean previousSky = selectedSky;
        selectedSky = sky;
        updateControls(sky);
        if (previousSky == sky) {
            return;
        }
        effectPlayer.resetSkyEffect(false);
        if (sky == null) {
            return;
        }
        effectPlayer.showLoading(true);

        // Wrapped in a Runnable so the same apply step can run immediately or be handed to the
        // segmentation callback.
        Runnable showSky = () -> applySkyEffect(sky);

        if (mediaInfo.mediaType == MediaType2.IMAGE_VIDEO && !segmented) {
            // the sky is segmented once, off the UI thread
            runSegmentationAsync(() -> runOnUiThreadIfAlive(showSky));
        } else {
            showSky.run();
        }
    }

    /**
     * Reached on the UI thread, possibly after segmentation; a failed segmentation shows a toast
     * and hides loading instead of applying anything. The image branch hides loading at once,
     * while the video branch starts playback and does not hide loading here. LUT and blend images
     * are applied for either sky type.
     */
    private void applySkyEffect(SkyFilterBean sky) {
        if (segmentFailed) {
            // segment failed
            ToastUtil.show(activity.getString(R.string.no_sky_tip));
            effectPlayer.showLoading(false);
            return;
        }
        if (sky.skyType == SkyFilterBean.SkyType.IMAGE) {
            effectPlayer.setSkyImage(SkyConfigUtil.getImageFile(sky).getPath(), sky.skyBlendMode);
            effectPlayer.showLoading(false);
        } else if (sky.skyType == SkyFilterBean.SkyType.VIDEO) {
            activity.play();
            effectPlayer.setSkyVideo(SkyConfigUtil.getVideoFile(sky).getPath(), sky.skyBlendMode);
        }
        if (sky.hasLutImage()) {
            effectPlayer.setLut(SkyConfigUtil.getLutFile(sky).getPath(), sky.lutType.typeId);
        }
        if (sky.hasBlendImages()) {
            effectPlayer.setBlendImages(sky.getEffectBlendImages());
        }
    }

    /**
     * Guards UI posts from background work: once the activity is destroyed or finishing the
     * runnable is dropped.
     */
    private void runOnUiThreadIfAlive(Runnable runnable) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    private void runSegmentationAsync(SegmentCallback segmentCallback) {
        ThreadUtil.runBackground(() -> segmentSky(segmentCallback));
    }

    /**
     * Holds segmentLock for the whole decode and segment, so overlapping requests wait, and any
     * that arrive after success only fire their callback. The callback is called on every path,
     * including failure, so the loading indicator set in selectFilter is always followed by
     * applySkyEffect.
     */
    private void segmentSky(SegmentCallback segmentCallback) {
        synchronized (segmentLock) {
            if (segmented) {
                if (segmentCallback != null) {
                    segmentCallback.onCallback();
                }
                return;
            }
            // segment
            Bitmap bitmap;
            try {
                // Content URIs are decoded through the resolver, file paths from disk. Files are
                // sampled by 2 on mid or low devices and by 1 otherwise.
                bitmap = MediaPathHelper.isContentUri(mediaInfo.mediaPath)
                        ? BitmapUtils.decodeUri(activity, Uri.parse(mediaInfo.mediaPath), 0, 0)
                        : BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, PerformanceUtil.isMidLowDevice() ? 2 : 1);
            } catch (OutOfMemoryError e) {
                // Out of memory during decode counts as a failed segmentation and marks nothing as
                // segmented, so a later selection tries again.
                e.printStackTrace();
                segmentFailed = true;
                if (segmentCallback != null) {
                    segmentCallback.onCallback();
                }
                return;
            }
            // The segmentation resources are released right after producing the mask, before the
            // bitmap is flipped and handed to the player.
            Bitmap skyBm = SegmentManager.skySegBm(bitmap);
            SegmentManager.releaseSky();
            skyBm = BitmapUtils.flipVerticalRecycle(skyBm, true);
            // The source bitmap is recycled only when it is not the same object as the result and
            // has not already been recycled, so the bitmap given to the player is never recycled
            // here.
            if (bitmap != skyBm && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // A null mask marks failure, and segmented is still set below, so later selections
            // show the no-sky toast without segmenting again.
            segmentFailed = skyBm == null;

            if (skyBm != null) {
                effectPlayer.setSegmentedImage(skyBm);
            }
            segmented = true;   // 标记已经分割过了
            if (segmentCallback != null) {
                segmentCallback.onCallback();
            }
        }
    }

    /**
     * Only acts when nothing is selected, leaving the chosen sky on the player when the panel
     * closes.
     */
    private void clearSkyEffect() {
        if (selectedSky == null && effectPlayer != null) {
            effectPlayer.resetSkyEffect(true);
        }
    }

    /**
     * Keeps the group list in step with scrolling. The centre estimate is the middle of the first
     * and last visible positions; for first 4 and last 10 that is 7. Positions 6, 7 and 8 are then
     * checked, and whichever child centre lies nearest the list's horizontal centre wins.
     */
    private void bindScrollListener() {
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) {
                    return;
                }
                int lastVisibleItem = lm.findLastVisibleItemPosition();
                int centered = (int) ((lm.findFirstVisibleItemPosition() + lastVisibleItem) / 2f);

                int nearPos = centered;
                // At the very start of the list the first position is taken directly instead of
                // searching near the centre.
                if (lm.findFirstVisibleItemPosition() == 0) {
                    // 滑到第一个了
                    nearPos = 0;
                } else {
                    float centerView = filterList.getWidth() / 2f;
                    float minDistance = filterList.getWidth();
                    for (int pos = centered - 1; pos < centered + 2; ++pos) {
                        View view = lm.findViewByPosition(pos);
                        if (view == null) {
                            continue;
                        }
                        float viewCenter = view.getLeft() + view.getWidth() / 2f;
                        float distance = Math.abs(viewCenter - centerView);
                        if (distance < minDistance) {
                            minDistance = distance;
                            nearPos = pos;
                        }
                    }
                }

                // The chosen position is shifted down by one before looking up its filter; when
                // the list is at its start this asks the adapter for -1.
                nearPos--;

                int groupPos = -1;
                // selectCategory both selects the filter's category in the group adapter and
                // returns its index, or -1 to leave the group list where it is.
                SkyFilterBean filter = filterAdapter.getItem(nearPos);
                if (filter != null) {
                    groupPos = groupAdapter.selectCategory(filter.category);
                }
                if (groupPos == -1) {
                    return;
                }
                groupList.scrollToMiddle(groupPos);
            }
        });
    }

    private void bindSeekBars() {
        filterStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress is scaled to 0..1 against the bar's max; 80 of 100 gives 0.8. Nothing is
            // applied or stored without a selected sky and a player.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float p = progress * 1f / seekBar.getMax();
                if (selectedSky != null && effectPlayer != null) {
                    effectPlayer.setLutIntensity(p);
                    filterStrengths.put(selectedSky.getStringId(), progress);
                }
            }

            // Both bars take a backup before the drag changes anything, so cancel can restore the
            // pre-drag values.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                backupStrengths();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        skyStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Same scaling as the filter bar, driving the sky blend instead of the LUT and storing
            // into skyStrengths.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float p = progress * 1f / seekBar.getMax();
                if (selectedSky != null && effectPlayer != null) {
                    effectPlayer.setSkyIntensity(p);
                    skyStrengths.put(selectedSky.getStringId(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                backupStrengths();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Hides the strength bars when no sky is selected. An unsaved sky strength defaults to 80% of
     * max, 80 for a max of 100. Skies without a LUT name get a disabled, half-faded filter bar at
     * 0. Others restore their saved filter strength or default to the full max. Each setProgress
     * can fire the listeners above, which write the value back for the selected sky.
     */
    private void updateControls(SkyFilterBean sky) {
        adjustBarView.setVisibility(sky != null ? View.VISIBLE : View.GONE);
        if (sky == null) {
            return;
        }
        Integer filterProgress = filterStrengths.get(sky.getStringId());
        Integer skyProgress = skyStrengths.get(sky.getStringId());
        skyStrengthBar.setProgress(skyProgress == null ? ((int) (skyStrengthBar.getMax() * 0.8f)) : skyProgress);
        if (TextUtils.isEmpty(sky.lutName)) {
            // 不需要 filter adjust
            filterStrengthBar.setEnabled(false);
            filterStrengthBar.setProgress(0);
            filterStrengthBar.setAlpha(0.5f);
            adjustIcon.setAlpha(0.5f);
        } else {
            filterStrengthBar.setEnabled(true);
            filterStrengthBar.setAlpha(1f);
            adjustIcon.setAlpha(1f);
            filterStrengthBar.setProgress(filterProgress == null ? filterStrengthBar.getMax() : filterProgress);
        }
    }

    /**
     * Public, but it only has an effect after inflatePanel has found doneButton.
     */
    public void bindDoneButton() {
        doneButton.setOnClickListener(this::onDoneClicked);
    }

    /**
     * Clearing the backups first keeps strengths made before this point from being rolled back by
     * a later cancel.
     */
    private void onDoneClicked(View view) {
        skyStrengthBackup.clear();
        filterStrengthBackup.clear();
        clearSkyEffect();

        setPanelShown(false);
        activity.showMainControls();

        AnalyticsHelper.logSanitizedEvent("Edit", "sky_done");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "sky_done", "1.9.5");
        if (selectedSky != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "sky_edit done");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "sky_edit done", "1.9.5");
            AnalyticsHelper.logDomesticResource("资源完成的统计",
                    String.format("done_sky_%s_%s", selectedSky.category, selectedSky.showName));
            selectedSky.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }
        // The entry-source event is logged only when the panel was opened through a sky-type
        // newPopRes whose eventLog is not set.
        if (activity.newPopRes != null && activity.newPopRes.resType == ToolType.SKY && !activity.newPopRes.eventLog) {
            // 入口参数
            AnalyticsHelper.logParamEvent(String.format("new_%s_%s_done", activity.newPopRes.resType, activity.newPopRes.resName), "1.8.0");
        }
        activity.reportToolDone();
    }

    private void bindCancelButton() {
        cancelButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * Strengths are restored before selectFilter because updateControls reads the maps to position
     * the bars. Reselecting backupSky puts back the earlier sky, or clears the effect when there
     * was none, and the adapter highlight is moved to match.
     */
    private void onBackClicked(View view) {
        restoreStrengths();
        selectFilter(backupSky);
        clearSkyEffect();
        updateFavoriteButton();
        filterAdapter.selectItem(backupSky);
        setPanelShown(false);
        activity.showMainControls();
        AnalyticsHelper.logEvent("sky_back");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "sky_back", "1.9.5");
    }

    /**
     * Copies every backed-up value over the live maps, then empties the backups so the next
     * session starts a fresh backup.
     */
    private void restoreStrengths() {
        for (String id : filterStrengthBackup.keySet()) {
            filterStrengths.put(id, filterStrengthBackup.get(id));
        }
        filterStrengthBackup.clear();

        for (String id : skyStrengthBackup.keySet()) {
            skyStrengths.put(id, skyStrengthBackup.get(id));
        }
        skyStrengthBackup.clear();
    }

    /**
     * Hidden without a selection; the selected state mirrors whether the current sky is stored as
     * a favorite.
     */
    private void updateFavoriteButton() {
        if (selectedSky == null) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setSelected(SkyConfigUtil.isFavorite(selectedSky));
    }

    private void bindFavoriteButton() {
        favoriteButton.setOnClickListener(this::onFavoriteClicked);
    }

    /**
     * Toggles the current sky in favorites and refreshes the button. A full favorites list opens
     * the replace dialog and returns before anything changes.
     */
    private void onFavoriteClicked(View v) {
        if (selectedSky == null) {
            return;
        }
        if (SkyConfigUtil.isFavorite(selectedSky)) {
            // remove the favorite sky
            SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
            int favoriteGroupIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean isFavoriteEmpty = favoriteGroup.isEmpty();
            SkyFilterBean favoriteFilter = SkyConfigUtil.getFavorite(selectedSky);
            int favoriteFilterIndex = filterAdapter.indexOf(favoriteFilter);
            boolean isFavoriteRemoved = SkyConfigUtil.removeFavorite(selectedSky);
            if (isFavoriteEmpty != favoriteGroup.isEmpty()) {
                // favorite group 里面有数据 或 空了
                groupAdapter.notifyGroupRemoved(favoriteGroupIndex);
            }
            if (isFavoriteRemoved) {
                // 清楚了收藏的一个
                filterAdapter.onFavoriteRemoved(favoriteFilterIndex);
            }
            // When the selected item is the favorite copy itself, removing it drops the selection
            // too, so updateFavoriteButton below hides the button.
            if (favoriteFilter == selectedSky) {
                // 收藏的 和 正选中的是一致的
                filterAdapter.setSelectedItem(null);
                selectedSky = null;
            }

            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // add the sky to favorites
            if (SkyConfigUtil.isFavoriteFull()) {
                showRemoveDialog();
                return;
            }
            // Mirrors the removal path: the favorites group row is announced only when adding
            // changes its empty state, and the filter row only when addFavorite returns the new
            // bean. The toast then shows the max tip formatted with 50 when the count reaches 40,
            // otherwise the success message.
            SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
            int favoriteIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean isFavoriteEmpty = favoriteGroup.isEmpty();
            SkyFilterBean favorite = SkyConfigUtil.addFavorite(selectedSky);
            if (isFavoriteEmpty != favoriteGroup.isEmpty()) {
                // favorite group 上次空 或 这次不为空
                groupAdapter.notifyGroupAdded(favoriteIndex);
            }
            if (favorite != null) {
                filterAdapter.onFavoriteAdded(favorite);
            }

            // tip
            ToastUtil.show(SkyConfigUtil.getFavoriteCount() == 40 ?
                    String.format(activity.getString(R.string.collect_max_tip), 50) :
                    activity.getString(R.string.collect_suc)
            );

            if (selectedSky != null && selectedSky.category != null) {
                AnalyticsHelper.logEventWithParams("资源使用情况统计",
                        String.format("collect_sky_%s_%s", selectedSky.category, selectedSky.name), "1.9.0");
            }
        }
        updateFavoriteButton();

        AnalyticsHelper.logParamEvent("click_favourite", "1.9.0");
    }

    /**
     * The dialog is created once and reused; its listener is rebound on each show.
     */
    private void showRemoveDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setOnDoneListener(this::onRemoveConfirmed);
        confirmDialog.show();
    }

    /**
     * Confirming only jumps the group list to the favorites category through clickGroup; it
     * removes nothing itself.
     */
    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        SkyGroupBean favoriteGroup = SkyConfigUtil.getFavoriteGroup();
        if (favoriteGroup == null) {
            return;
        }
        groupAdapter.clickGroup(favoriteGroup.category);
    }

    /**
     * Every call ensures the panel is inflated. Showing records backupSky for cancel and slides
     * the panel in from 300dp above; hiding slides it back the same distance.
     */
    public void setPanelShown(boolean shown) {
        inflatePanel();
        if (shown) {
            // 备份
            backupSky = selectedSky;
            AnimUtil.showWithTranslation(panelView, ScreenUtil.dpToPx(-300.0f), 0);
            AnalyticsHelper.logSanitizedEvent("Edit", "sky_enter");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "sky_enter", "1.9.5");
        } else {
            AnimUtil.hideWithTranslation(panelView, 0, ScreenUtil.dpToPx(-300.0f));
        }
    }

    /**
     * Synchronized with runPendingTasks on this panel, so tasks added from other threads are not
     * lost while the list is drained. The list is created lazily because runPendingTasks discards
     * it after each run.
     */
    private synchronized void addPendingTask(Runnable r) {
        if (r == null) {
            return;
        }
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>(2);
        }
        pendingTasks.add(r);
    }

    /**
     * Runs only from filterList.post, so tasks execute on the UI thread. The list is nulled after
     * one pass, so each task runs once.
     */
    private synchronized void runPendingTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        for (Runnable task : pendingTasks) {
            task.run();
        }
        pendingTasks.clear();
        pendingTasks = null;
    }

    /**
     * Keeps the selected sky's strengths as they were before the first drag of either bar, so
     * cancel can restore them.
     */
    private void backupStrengths() {
        // Only the first backup per sky id is kept until done or cancel clears the maps. Later
        // drags in the same session leave it untouched, and a sky with no stored value is backed
        // up as 100.
        if (selectedSky == null) {
            return;
        }
        //备份
        if (filterStrengthBackup.get(selectedSky.getStringId()) == null) {
            Integer back = filterStrengths.get(selectedSky.getStringId());
            if (back == null) {
                back = 100;
            }
            filterStrengthBackup.put(selectedSky.getStringId(), back);
        }
        if (skyStrengthBackup.get(selectedSky.getStringId()) == null) {
            Integer back = skyStrengths.get(selectedSky.getStringId());
            if (back == null) {
                back = 100;
            }
            skyStrengthBackup.put(selectedSky.getStringId(), back);
        }
    }

    /**
     * The group click is always queued. It is posted at once when data is already loaded;
     * otherwise showData runs it after the adapters are filled, so clickGroup can find the group.
     */
    public void onGroupChanged(final String skyGroup, final String skyFilter) {
        addPendingTask(() -> selectGroup(skyGroup));
        if (dataLoaded) {
            filterList.post(this::runPendingTasks);
        }
    }

    /**
     * Does nothing before inflation, when groupAdapter is still null.
     */
    private void selectGroup(String group) {
        if (group == null || groupAdapter == null) {
            return;
        }
        groupAdapter.clickGroup(group);
    }


    /**
     * Redraws every filter row; skipped while the panel has not been inflated.
     */
    @Override
    public void onRefresh() {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the favorites whenever this panel's onShown is called.
     */
    @Override
    public void onShown() {
        SkyConfigUtil.saveFavorites();
    }

    /**
     * Logs save analytics only when a sky is selected; favorite copies add an event under their
     * originCategory.
     */
    public void sendSaveEvents() {
        if (selectedSky != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done with sky");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done with sky", "1.9.5");
            if (selectedSky.category != null) {
                AnalyticsHelper.logDomesticResource("资源保存的统计",
                        String.format("save_sky_%s_%s", selectedSky.category, selectedSky.showName));
            }
            if (selectedSky.favorite && selectedSky.originCategory != null) {
                AnalyticsHelper.logEventWithParams("资源保存的统计",
                        String.format("save_sky_favourite_%s_%s", selectedSky.originCategory, selectedSky.name), "1.9.0");
            }
            selectedSky.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }

}
