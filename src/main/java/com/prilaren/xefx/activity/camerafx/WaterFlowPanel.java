/*
 * Runs the water-flow effect panel of the editor. On first show it inflates its layout from a
 * ViewStub and fills a group list and a flat effect list from WaterFlowConfigUtil in the
 * background, then slides the panel in and out. Tapping an unlocked effect selects it, which runs
 * segmentation of the source image on a background thread under lock; the mask rect and preview
 * bitmap it yields feed resource, and the effect is then applied on the UI thread. Done keeps the
 * selection and cancel restores the one saved when the panel opened. The favorite button adds or
 * removes the selected effect in the favorites group and keeps both adapters in step.
 */
package com.prilaren.xefx.activity.camerafx;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.ncnn4j.SegmentManager;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.WaterFlowAdapter;
import com.prilaren.xefx.adapter.WaterFlowGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.dialog.CollectTipDialog;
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
import com.prilaren.xefx.util.cache.WaterFlowConfigUtil;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.List;

public class WaterFlowPanel extends BasePanel
{
    private EditActivity activity;
    private RelativeLayout panelLayout;
    private SmartRecyclerView groupList;
    private SmartRecyclerView effectList;
    private WaterFlowGroupAdapter groupAdapter;
    private WaterFlowAdapter effectAdapter;
    private ImageView cancelButton;
    private ImageView doneButton;
    private ImageView favoriteButton;
    private MediaInfo mediaInfo;
    /**
     * Serializes segmentWater so two selections never segment at the same time; the second waits
     * and then finds resourcesLoaded set.
     */
    private final Object lock = new Object();
    /**
     * Set only after a finished segmentation; an OutOfMemoryError while decoding leaves it false,
     * so a later selection tries again.
     */
    private boolean resourcesLoaded;
    /**
     * True when decoding ran out of memory or segmentation returned no mask; showBean then shows a
     * tip instead of applying the effect.
     */
    private boolean noWaterFlow;
    public WaterFlowBean selectedBean;
    /**
     * Replaced at each segmentation and passed with every selected bean to resource.setWaterMask.
     */
    private Rect maskRect;
    /**
     * Never assigned in this class, so its owner must set it before any effect is selected or
     * segmentation runs.
     */
    public VideoPreviewDrawer resource;
    /**
     * Selection captured when the panel opens and restored by the cancel button.
     */
    private WaterFlowBean previousBean;
    private CollectTipDialog collectDialog;

    public WaterFlowPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * A ViewStub can be inflated only once, so a set panelLayout marks the panel as built;
     * listeners are bound after every view is looked up.
     */
    private void initViews() {
        if (panelLayout != null) {
            return;
        }
        ((ViewStub)activity.findViewById(R.id.stub_water_flow_panel)).inflate();
        panelLayout = activity.findViewById(R.id.rl_water_panel);
        groupList = activity.findViewById(R.id.rv_water_groups);
        effectList = activity.findViewById(R.id.rv_water_effects);
        cancelButton = activity.findViewById(R.id.iv_water_cancel);
        doneButton = activity.findViewById(R.id.iv_water_done);
        favoriteButton = activity.findViewById(R.id.iv_water_favorite);

        setupRecyclers();
        bindDoneListener();
        bindCancelListener();
        bindFavoriteListener();
    }

    /**
     * Both lists and the click listener are wired at once, while groups and items arrive later
     * from a background load that is dropped if the activity is finishing.
     */
    private void setupRecyclers() {
        groupAdapter = new WaterFlowGroupAdapter();
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        ((DefaultItemAnimator)groupList.getItemAnimator()).setSupportsChangeAnimations(false);
        groupList.setAdapter(groupAdapter);

        effectAdapter = new WaterFlowAdapter(mediaInfo);
        effectList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        effectList.setHasFixedSize(true);
        ((DefaultItemAnimator)effectList.getItemAnimator()).setSupportsChangeAnimations(false);
        effectList.setAdapter(effectAdapter);

        ThreadUtil.runOnBackground(() -> {
            // 全部分组
            List<WaterFlowGroupBean> groups = WaterFlowConfigUtil.getAllGroups();
            List<WaterFlowBean> items = WaterFlowConfigUtil.getFlatItems();
            EditActivity act = activity;
            if (act == null || act.isFinishingOrDestroyed()) {
                return;
            }
            act.runOnUiThread(() -> {
                groupAdapter.setGroups(groups);
                effectAdapter.setItems(items);
            });
        });

        setupAdapterCallback();
    }


    /**
     * Opening copies selectedBean into previousBean first, so cancel can undo anything chosen
     * while the panel is open; the slide offset is -200dp.
     */
    public void setPanelShown(boolean show) {
        initViews();
        if (show) {
            previousBean = selectedBean;
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-200.0f), 0);
            AnalyticsHelper.logSanitizedEvent("Edit", "water_enter");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "water_enter", "1.9.5");
        }
        else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-200.0f));
        }
    }

    /**
     * Done keeps the current selection; the edit-done events and the resource event fire only when
     * an effect is selected.
     */
    public void bindDoneListener() {
        doneButton.setOnClickListener(v -> {
            setPanelShown(false);
            activity.showMainControls();
            AnalyticsHelper.logSanitizedEvent("Edit", "water_done");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "water_done", "1.9.5");
            if (selectedBean != null) {
                AnalyticsHelper.logSanitizedEvent("Edit", "water_edit done");
                AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "water_edit done", "1.9.5");
                selectedBean.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
            }
            activity.reportToolDone();
        });
    }

    /**
     * Cancel restores previousBean both in the panel, which reapplies or clears the mask, and in
     * the adapter's highlighted row, then syncs the favorite button.
     */
    private void bindCancelListener() {
        cancelButton.setOnClickListener(v -> {
            setPanelShown(false);
            activity.showMainControls();
            selectBean(previousBean);
            effectAdapter.selectBean(previousBean);
            updateFavoriteState();
            AnalyticsHelper.logSanitizedEvent("Edit", "water_back");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "water_back", "1.9.5");
        });
    }

    private void setupAdapterCallback() {
        effectAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<WaterFlowBean>() {
            @Override
            public void onItemClickWithLock(int position, WaterFlowBean data, boolean hasLock) {
                // A locked item opens the purchase page and is not applied. Slot 0 and slots 2–3
                // hold per-item events and stay null without a name. Slot 1 holds the
                // entry-resource events and stays null without activity.newPopRes.
                if (hasLock) {
                    StringPair[] locks1 = new StringPair[4];
                    StringPair[] locks2 = new StringPair[4];
                    if (data != null && data.name != null) {
                        String enterKey = String.format("subscription_%s_enter", data.name);
                        String unlockKey = String.format("subscription_%s_unlock", data.name);
                        locks1[0] = new StringPair(enterKey);
                        locks2[0] = new StringPair(unlockKey);
                        locks1[2] = new StringPair("资源中心", data.getFirebaseResEvent(null, "内购进入"));
                        locks2[2] = new StringPair("资源中心", data.getFirebaseResEvent(null, "内购解锁"));
                        locks1[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                        locks2[3] = new StringPair("资源中心", data.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
                    }
                    if (activity.newPopRes != null) {
                        String enterKey = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                        String unlockKey = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);
                        locks1[1] = new StringPair(enterKey);
                        locks2[1] = new StringPair(unlockKey);
                    }
                    ProActivity.start(activity, 8, locks1, locks2);
                    return;
                }

                // Unlocked path: playback resumes, the effect is applied and the favorite button
                // follows it. Click analytics need a category, and the extra event also needs a
                // favorite copy that knows its original category.
                activity.play();
                selectBean(data);
                updateFavoriteState();

                if (data != null && data.category != null) {
                    AnalyticsHelper.logDomesticResource("资源点击的统计", String.format("click_waterflow_%s", data.name));
                    if (data.favorite && data.originCategory != null) {
                        AnalyticsHelper.logEventWithParams("资源使用情况统计", String.format("click_waterflow_%s_%s", data.originCategory, data.name), "1.9.0");
                    }
                }
            }
        });
    }


    /**
     * selectedBean changes at once, but a non-null bean is applied only after segmentation, on the
     * UI thread and only if the activity is alive; null clears the mask directly without
     * segmentation.
     */
    private void selectBean(WaterFlowBean bean) {
        selectedBean = bean;
        if (bean == null) {
            resource.setWaterMask((WaterFlowBean) null, (Rect) null);
            return;
        }

        runSegmentation(() -> {
            EditActivity act = activity;
            if (act == null || act.isDestroyed() || act.isFinishing()) {
                return;
            }
            act.runOnUiThread(() -> showBean(bean));
        });
    }


    /**
     * Reads the noWaterFlow and maskRect left by segmentWater, which has finished before this is
     * posted.
     */
    private void showBean(WaterFlowBean bean) {
        if (noWaterFlow) {
            ToastUtil.show(activity.getString(R.string.no_water_tip));
            return;
        }

        resource.setWaterMask(bean, maskRect);
    }


    private void runSegmentation(SegmentCallback callback) {
        ThreadUtil.runOnBackground(() -> segmentWater(callback));
    }



    // Segmentation runs only once; later calls just invoke the callback
    private void segmentWater(SegmentCallback callback) {
        // The lock covers the whole body, so callbacks run under it too; the one from selectBean
        // only posts to the UI thread.
        synchronized (lock) {
            if (resourcesLoaded) {
                if (callback != null) {
                    callback.onCallback();
                }
                return;
            }

            // A fresh Rect goes to waterSeg and is later passed with each bean to setWaterMask.
            maskRect = new Rect();
            Bitmap bitmap;
            try {
                // Content URIs go through decodeUri; file paths use decodeFileSampled with factor
                // 2 on mid or low devices and 1 otherwise.
                bitmap = MediaPathHelper.isContentUri(mediaInfo.mediaPath)
                        ? BitmapUtils.decodeUri(activity, Uri.parse(mediaInfo.mediaPath), 0, 0)
                        : BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, PerformanceUtil.isMidLowDevice() ? 2 : 1);
            } catch (OutOfMemoryError e) {
                // Records that no mask exists and still calls back, so showBean shows the tip;
                // resourcesLoaded stays false.
                e.printStackTrace();
                noWaterFlow = true;
                if (callback != null) {
                    callback.onCallback();
                }
                return;
            }
            Bitmap maskBitmap = SegmentManager.waterSeg(bitmap, maskRect);
            SegmentManager.releaseWater();
            // The decoded bitmap is recycled unless waterSeg returned that same object as the
            // mask.
            if (bitmap != maskBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            noWaterFlow = maskBitmap == null;
            // The mask becomes the preview only when resource has none yet.
            if (maskBitmap != null && !resource.hasPreview()) {
                resource.setPreviewBitmap(maskBitmap);
            }

            resourcesLoaded = true;
            if (callback != null) {
                callback.onCallback();
            }
        }
    }

    /**
     * Hidden with no selection; otherwise the selected state mirrors whether the bean is in
     * favorites.
     */
    private void updateFavoriteState() {
        if (selectedBean == null) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }

        favoriteButton.setVisibility(View.VISIBLE);
        boolean isFavorite = WaterFlowConfigUtil.isFavorite(selectedBean);
        favoriteButton.setSelected(isFavorite);
    }

    private void bindFavoriteListener() {
        favoriteButton.setOnClickListener(v -> {
            if (selectedBean == null) {
                return;
            }

            // Group emptiness, group index and item position are read before removeFavorite
            // because removal changes them; an emptiness flip means the favorites group left the
            // group list.
            if (WaterFlowConfigUtil.isFavorite(selectedBean)) {
                WaterFlowGroupBean groupBean = WaterFlowConfigUtil.getFavoriteGroup();
                int categoryIndex = groupAdapter.indexOfCategory(groupBean.category);
                boolean empty = groupBean.isEmpty();
                WaterFlowBean favoriteBean = WaterFlowConfigUtil.getFavoriteItem(selectedBean);

                int position = effectAdapter.positionOf(favoriteBean);
                boolean removeBean = WaterFlowConfigUtil.removeFavorite(selectedBean);

                if (empty != groupBean.isEmpty()) {
                    groupAdapter.onGroupRemoved(categoryIndex);
                }
                if (removeBean) {
                    effectAdapter.onItemRemoved(position);
                }
                // When the selection is the favorites copy itself, it is cleared in both the
                // adapter and the panel.
                if (favoriteBean == selectedBean) {
                    effectAdapter.onItemSelected(null);
                    selectedBean = null;
                }
                ToastUtil.show(activity.getString(R.string.collect_remove));
            }
            else {
                // A full favorites list opens the tip dialog and skips the toast, button update
                // and analytics below.
                if (WaterFlowConfigUtil.isFavoriteFull()) {
                    showCollectDialog();
                    return;
                }
                else {
                    WaterFlowGroupBean groupBean = WaterFlowConfigUtil.getFavoriteGroup();
                    int categoryIndex = groupAdapter.indexOfCategory(groupBean.category);
                    // A flip from empty to non-empty inserts the favorites group into the group
                    // list, and the new copy enters the effect list when addFavorite returns one.
                    boolean empty = groupBean.isEmpty();
                    WaterFlowBean favoriteBean = WaterFlowConfigUtil.addFavorite(selectedBean);
                    if (empty != groupBean.isEmpty()) {
                        groupAdapter.onGroupInserted(categoryIndex);
                    }
                    if (favoriteBean != null) {
                        effectAdapter.onBeanInserted(favoriteBean);
                    }
                }
                // Reaching a count of 40 shows the limit tip instead of the success message.
                ToastUtil.show(WaterFlowConfigUtil.getFavoriteCount() == 40
                        ? String.format(activity.getString(R.string.collect_max_tip), 50)
                        : activity.getString(R.string.collect_suc));

                if (selectedBean != null && selectedBean.category != null) {
                    AnalyticsHelper.logEventWithParams("资源使用情况统计", String.format("collect_waterflow_%s_%s", selectedBean.category, selectedBean.name), "1.9.0");
                }
            }
            updateFavoriteState();
            AnalyticsHelper.logParamEvent("click_favourite", "1.9.0");
        });
    }



    /**
     * The dialog is reused but its done listener is set on each call; done switches the group list
     * to the favorites category.
     */
    private void showCollectDialog() {
        if (collectDialog == null) {
            collectDialog = new CollectTipDialog(activity);
        }
        collectDialog.setOnDoneListener((dialog, which) -> {
            WaterFlowGroupBean groupBean = WaterFlowConfigUtil.getFavoriteGroup();
            if (groupBean != null) {
                groupAdapter.selectCategory(groupBean.category);
            }
        });
        collectDialog.show();
    }


    /**
     * Rebinds every effect row once the adapter exists; before the panel is built it does nothing.
     */
    @Override
    public void onRefresh() {
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShown() {
        WaterFlowConfigUtil.saveFavoritesIfChanged();
    }

    /**
     * Logs save analytics for the final selection when editing finishes; nothing is logged without
     * a selected effect.
     */
    public void onEditDone() {
        if (selectedBean != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done_with_waterflow");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "edit_done with waterflow", "1.9.5");
            AnalyticsHelper.logDomesticResource("资源保存的统计", String.format("save_waterflow_%s", selectedBean.name));

            if (selectedBean.favorite && selectedBean.originCategory != null) {
                AnalyticsHelper.logEventWithParams("资源保存的统计", String.format("save_waterflow_favourite_%s_%s", selectedBean.originCategory, selectedBean.name), "1.9.0");
            }

            selectedBean.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }
}
