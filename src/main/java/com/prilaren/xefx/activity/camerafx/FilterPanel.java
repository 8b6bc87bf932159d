/*
 * Runs the edit screen's filter panel. A horizontal group list and a filter list scroll in step,
 * the chosen filter's LUT file goes to the preview renderer, and a seek bar sets its mix strength.
 * The first setPanelVisible call inflates the views, wires the adapters and listeners, and loads
 * group and filter data on a background thread before posting it to the UI thread. Opening the
 * panel snapshots currentFilter. Cancel restores that filter and any intensities changed since
 * opening, while Done keeps the edits. A favorite button adds the current filter to a favorites
 * group or removes it, and both lists are kept consistent.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.FilterAdapter;
import com.prilaren.xefx.adapter.FilterGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterPanel extends BasePanel {

    private EditActivity activity;
    private MediaInfo mediaInfo;

    private RelativeLayout panelLayout;
    // 分组
    private SmartRecyclerView groupRecycler;
    private SmartRecyclerView filterRecycler;
    private SeekBar intensitySeekBar;
    private RelativeLayout seekBarLayout;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView favoriteButton;

    private FilterGroupAdapter groupAdapter;
    private FilterAdapter filterAdapter;

    /**
     * Assigned from outside this class. While it is null, selectFilter still records currentFilter
     * but leaves the preview and seek bar untouched, and seek bar changes are ignored.
     */
    public VideoPreviewDrawer renderer;

    /**
     * Null means no filter is applied; the seek bar row and the favorite button are then hidden.
     */
    public FilterBean currentFilter;
    /**
     * The currentFilter value captured when the panel was last opened; Cancel reselects it.
     */
    private FilterBean backupFilter;
    // key:lut图id  value:lut强度
    private Map<String, Integer> lutIntensities;
    /**
     * Holds, for each LUT dragged during the current panel session, the intensity it had before
     * its first drag. Cancel copies these back into lutIntensities and Done just clears them.
     */
    private Map<String, Integer> pendingIntensities;

    /**
     * Created on first need and reused for later shows.
     */
    private CollectTipDialog confirmDialog;

    public FilterPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;

        lutIntensities = new LinkedHashMap<>();
        pendingIntensities = new LinkedHashMap<>();
    }

    private void initViews() {
        // Makes inflation happen once. After inflate the ViewStub is replaced by its layout, so a
        // second lookup of the stub would not find it.
        if (panelLayout != null) return;

        ((ViewStub) activity.findViewById(R.id.stub_filter_panel)).inflate();

        panelLayout = activity.findViewById(R.id.rl_filter_panel);
        groupRecycler = activity.findViewById(R.id.rv_groups);
        filterRecycler = activity.findViewById(R.id.rv_filters);
        intensitySeekBar = activity.findViewById(R.id.seekbar_filter);
        seekBarLayout = activity.findViewById(R.id.ll_filter_seekbar);
        doneButton = activity.findViewById(R.id.iv_filter_done);
        cancelButton = activity.findViewById(R.id.iv_filter_cancel);
        // Looked up inside the inflated panel rather than through the whole activity.
        favoriteButton = panelLayout.findViewById(R.id.iv_effect_favorite);

        setupRecyclers();
    }

    private void setupRecyclers() {
        groupAdapter = new FilterGroupAdapter();
        // Both adapters start with their first item selected.
        groupAdapter.setSelectedPosition(0);
        groupRecycler.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        groupRecycler.setHasFixedSize(true);
        groupRecycler.setAdapter(groupAdapter);
        // 去除Item动画
        SimpleItemAnimator animator = (SimpleItemAnimator) groupRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        filterAdapter = new FilterAdapter(mediaInfo);
        filterAdapter.setSelectedPosition(0);
        filterRecycler.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setHasFixedSize(true); // 设置固定大小
        filterRecycler.setAdapter(filterAdapter);
        // 去除Item动画
        animator = (SimpleItemAnimator) filterRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // The adapters already exist, so the posted updateAdapters can fill them. Listeners are
        // bound right away, so the lists may be empty until loading finishes.
        ThreadUtil.runBackground(this::loadFilterData);

        bindGroupListener();
        bindFilterListener();
        bindScrollListener();
        bindSeekBar();
        bindDoneClick();
        bindCancelClick();
        bindFavoriteClick();
    }

    /**************************************** 数据源加载 ****************************************/
    private void loadFilterData() {
        List<FilterGroupBean> groups = FilterManager.getGroups();
        List<FilterBean> filters = FilterManager.getAllFilters();

        // Checked after the possibly slow load, so results are not posted to an activity that was
        // destroyed meanwhile.
        if (activity == null || activity.isDestroyed()) return;

        activity.runOnUiThread(() -> updateAdapters(groups, filters));
    }

    private void updateAdapters(List<FilterGroupBean> groups, List<FilterBean> filters) {
        groupAdapter.setGroups(groups);
        filterAdapter.setFilters(filters);
    }

    /**************************************** 显示/隐藏面板 ****************************************/
    public void setPanelVisible(boolean panelVisible) {
        initViews();

        if (panelVisible) {
            // panel展开时记录当前选中的滤镜
            backupFilter = currentFilter;

            // Animates from a -250 dp offset to 0; slideOut below runs the same offsets in
            // reverse.
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-250.0f), 0);
            AnalyticsHelper.logEvent("Edit", "filter_enter");
            AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "filter_enter", "1.9.5");
        } else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-250.0f));
        }
    }

    /**************************************** 绑定UI监听 ****************************************/
    private void bindGroupListener() {
        groupAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<FilterGroupBean>() {
            @Override
            public void onItemClickWithLock(int position, FilterGroupBean item, boolean lock) {
                groupRecycler.smoothScrollToCenter(position);

                // 滚动滤镜列表到该分组
                int filterPosition = filterAdapter.indexOfCategory(item.category);
                // A category with no filter in the list gives -1, and the filter list is not
                // moved.
                if (filterPosition == -1) return;

                // Scrolls so that the group's first filter sits at the start of the list.
                filterRecycler.smoothScrollToStart(filterPosition);
            }
        });
    }

    private void bindFilterListener() {
        filterAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<FilterBean>() {
            @Override
            public void onItemClickWithLock(int position, FilterBean item, boolean lock) {
                // 移动RecyclerView至选中Filter
                filterRecycler.smoothScrollToCenter(position);

                // A locked item is not applied. The subscription screen opens instead, with four
                // event slots per array: 0 for the category, 1 for the new-resource popup, and 2
                // and 3 for resource events without and with the media type. Any slot whose source
                // is null stays null.
                if (lock) {
                    StringPair[] enterEvents = new StringPair[4];
                    StringPair[] unlockEvents = new StringPair[4];
                    if (item != null) {
                        enterEvents[0] = new StringPair(String.format("subscription_%s_enter", item.category));
                        unlockEvents[0] = new StringPair(String.format("subscription_%s_unlock", item.category));
                        enterEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购进入"));
                        unlockEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购解锁"));
                        enterEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                        unlockEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
                    }
                    if (activity.newPopRes != null) {
                        enterEvents[1] = new StringPair(String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName));
                        unlockEvents[1] = new StringPair(String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName));
                    }
                    ProActivity.start(activity, 7, enterEvents, unlockEvents);
                    return;
                }

                // Must run before refreshFavoriteState, which reads the currentFilter set here.
                selectFilter(item);

                refreshFavoriteState();

                if (item != null && item.category != null) {
                    AnalyticsHelper.logDomesticResource("资源点击的统计", String.format("click_filter_%s_%s", item.category, item.showName));
                }
                if (item != null && item.favorite && item.originCategory != null) {
                    AnalyticsHelper.logVersionEvent("资源使用情况统计", String.format("collect_filter_favourite_%s_%s", item.originCategory, item.showName), "1.9.0");
                }
            }
        });
    }

    private void bindScrollListener() {
        // 监听RecyclerView滑动，控制GroupRecyclerView移动
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 获取屏幕中心位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Example: with first visible 3 and last visible 8, (3 + 8) / 2f = 5.5 truncates
                // to 5.
                int centerPos = (int) ((firstVisibleItem + lastVisibleItem) / 2f);

                // 查找最接近中心点的Item
                int focusPos = centerPos;
                // At the very start of the list, the first item counts as focused, whatever is
                // nearest the centre.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    focusPos = 0;
                } else {
                    float centerPoint = filterRecycler.getWidth() / 2f;
                    float minDistance = filterRecycler.getWidth();
                    // Checks only centerPos - 1, centerPos and centerPos + 1. Because minDistance
                    // starts at the full width, any laid-out child among them can win. Example:
                    // width 1000 gives centre 500, and a child with left 420 and width 120 has
                    // centre 480 and distance 20.
                    for (int i = centerPos - 1; i < centerPos + 2; i++) {
                        View child = layoutManager.findViewByPosition(i);
                        if (child == null) continue;

                        float childCenter = child.getLeft() + child.getWidth() / 2f;
                        float distance = Math.abs(childCenter - centerPoint);
                        if (distance < minDistance) {
                            minDistance = distance;
                            focusPos = i;
                        }
                    }
                }

                // 获取选中Filter对应的category
                FilterBean bean = filterAdapter.getFilter(focusPos - 1);
                int index = -1;
                if (bean != null) {
                    index = groupAdapter.indexOfCategory(bean.category);
                }

                // If getFilter yields null or the category has no group, index stays -1 and the
                // group list is not scrolled.
                if (index == -1) return;

                groupRecycler.smoothScrollToCenter(index);
            }
        });
    }

    /**************************************** 选中滤镜 ****************************************/
    private void selectFilter(FilterBean filter) {
        currentFilter = filter;

        if (renderer == null) {
            return;
        }

        if (filter == null) {
            // Clears the LUT mix and hides the strength controls, since there is nothing to
            // adjust.
            renderer.setLutMixFile((String) null, true);
            seekBarLayout.setVisibility(View.GONE);
        } else {
            seekBarLayout.setVisibility(View.VISIBLE);

            renderer.setLutMixFile(FilterManager.getLutFile(filter).getPath(), true);

            Integer intensity = lutIntensities.get(filter.lutImage);
            // A LUT never adjusted starts at full strength, 100.
            if (intensity == null) intensity = 100;
            // When the value differs from the current progress, setProgress fires the listener in
            // bindSeekBar, which pushes the strength to the renderer and stores it again in
            // lutIntensities.
            intensitySeekBar.setProgress(intensity);
        }
    }

    private void bindSeekBar() {
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (renderer == null || currentFilter == null || lutIntensities == null) return;

                // Normalises progress to 0..1; for example, progress 60 with a max of 100 gives
                // 0.6.
                float intensity = 1f * progress / intensitySeekBar.getMax();
                renderer.adjustLookupFilter(intensity);

                // Stored on every change, programmatic or by the user, so a later selection of the
                // same LUT restores this value.
                lutIntensities.put(currentFilter.lutImage, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentFilter == null) return;

                // Only the first drag of a LUT in a session records a value, so after several
                // drags Cancel still returns to the value from before the panel was opened.
                if (pendingIntensities.get(currentFilter.lutImage) == null) {
                    // 未编辑过时，记录最初的数值
                    Integer oldIntensity = lutIntensities.get(currentFilter.lutImage);
                    if (oldIntensity == null) oldIntensity = 100;
                    pendingIntensities.put(currentFilter.lutImage, oldIntensity);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void bindDoneClick() {
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        // Dropping the snapshots makes this session's intensity edits permanent; a later Cancel
        // cannot revert them.
        pendingIntensities.clear();

        setPanelVisible(false);
        activity.showMainControls();

        AnalyticsHelper.logEvent("Edit", "filter_done");
        AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "filter_done", "1.9.5");

        if (currentFilter != null) {
            AnalyticsHelper.logEvent("Edit", "filter_edit done");
            AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "filter_edit done", "1.9.5");

            AnalyticsHelper.logEvent("Edit", "filter_" + currentFilter.category);
            AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "filter_" + currentFilter.category, "1.9.5");

            AnalyticsHelper.logDomesticResource("资源完成的统计", String.format("done_filter_%s_%s", currentFilter.category, currentFilter.showName));
            currentFilter.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        activity.reportToolDone();
    }

    private void bindCancelClick() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View view) {
        // 恢复编辑前的强度
        commitPendingIntensities();

        // 重置选中效果
        selectFilter(backupFilter);
        // selectFilter changes only the preview and the seek bar, so the list highlight is moved
        // back separately.
        filterAdapter.selectFilter(backupFilter);

        refreshFavoriteState();

        setPanelVisible(false);
        activity.showMainControls();

        AnalyticsHelper.logSimpleEvent("filter_back");
        AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "filter_back", "1.9.5");
    }

    private void commitPendingIntensities() {
        for (String image : pendingIntensities.keySet()) {
            // Overwrites whatever value the drags stored, returning each touched LUT to its
            // pre-session strength.
            lutIntensities.put(image, pendingIntensities.get(image));
        }
        pendingIntensities.clear();
    }

    @Override
    public void onRefresh() {
        // Null until the panel has been opened once, because the adapters are created during
        // inflation.
        if (filterAdapter != null) {
            filterAdapter.refreshVipState();
        }
    }

    @Override
    public void onShown() {
        FilterManager.saveFavoritesAsync();
    }

    public void onSave() {
        // Only logs analytics for the applied filter and changes no state.
        if (currentFilter != null) {
            AnalyticsHelper.logEvent("Edit", "edit_done with filter");
            AnalyticsHelper.logVersionEvent(mediaInfo.mediaType, "edit_done with filter", "1.9.5");

            if (currentFilter.category != null) {
                AnalyticsHelper.logDomesticResource("资源保存的统计", String.format("save_filter_%s_%s", currentFilter.category, currentFilter.showName));
            }
            if (currentFilter.favorite && currentFilter.originCategory != null) {
                AnalyticsHelper.logVersionEvent("资源保存的统计", String.format("save_filter_favourite_%s_%s", currentFilter.originCategory, currentFilter.showName), "1.9.0");
            }
            currentFilter.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }

    private void refreshFavoriteState() {
        // With no filter there is nothing to favourite, so the button is hidden rather than
        // deselected.
        if (currentFilter == null) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }

        favoriteButton.setVisibility(View.VISIBLE);
        // The selected state shows whether the current filter is already a favourite.
        favoriteButton.setSelected(FilterManager.isFavorite(currentFilter));
    }

    private void bindFavoriteClick() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    private void onFavoriteClick(View view) {
        if (currentFilter == null) return;

        if (FilterManager.isFavorite(currentFilter)) {
            // 移除收藏
            FilterGroupBean bean = FilterManager.getFavoriteGroup();
            // The group position and emptiness are read before removal, since removing the last
            // favourite can empty the group.
            int groupPosition = groupAdapter.indexOfCategory(bean.category);
            boolean empty = bean.isEmpty();

            FilterBean favorite = FilterManager.getFavorite(currentFilter);
            // Read before removal, because the removed item can no longer be located afterwards.
            int filterPosition = filterAdapter.positionOf(favorite);

            boolean removed = FilterManager.removeFavorite(currentFilter);

            // Differs only when this removal emptied the favourites group, which is then dropped
            // from the group list.
            if (empty != bean.isEmpty()) {
                groupAdapter.onItemRemoved(groupPosition);
            }

            // 从滤镜列表中移除收藏项
            if (removed) {
                filterAdapter.notifyPositionRemoved(filterPosition);
            }

            // 当前选中的是收藏项时，取消选中
            if (favorite == currentFilter) {
                filterAdapter.selectAndNotify(null);
                currentFilter = null;
            }

            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // 判断收藏数量
            if (FilterManager.isFavoriteFull()) {
                // The return skips the add, the favourite-state refresh and the click analytics at
                // the end.
                showConfirmDialog();
                return;
            }

            // 添加收藏
            FilterGroupBean bean = FilterManager.getFavoriteGroup();
            int groupIndex = groupAdapter.indexOfCategory(bean.category);
            // Captured before adding, so the group is inserted in the group list only when the
            // favourites group goes from empty to non-empty.
            boolean empty = bean.isEmpty();

            FilterBean favorite = FilterManager.addFavorite(currentFilter);

            if (empty != bean.isEmpty()) {
                groupAdapter.onItemInserted(groupIndex);
            }
            if (favorite != null) {
                filterAdapter.notifyFilterChanged(favorite);
            }

            // Checked again after the add, so the add that fills the list shows the limit message
            // instead of the plain success toast.
            if (FilterManager.isFavoriteFull()) {
                ToastUtil.show(String.format(activity.getString(R.string.collect_max_tip), 50));
            } else {
                ToastUtil.show(activity.getString(R.string.collect_suc));
            }

            if (currentFilter != null && currentFilter.originCategory != null) {
                AnalyticsHelper.logVersionEvent("资源使用情况统计", String.format("collect_filter_%s_%s", currentFilter.originCategory, currentFilter.showName), "1.9.0");
            }
        }

        // Runs after both branches to match the button to the new favourite state, or to hide it
        // if the selection was cleared.
        refreshFavoriteState();
        AnalyticsHelper.logParamEvent("click_favourite", "1.9.0");
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(this.activity);
        }
        // The listener is set again before every show, including when the dialog is reused.
        confirmDialog.setOnDoneListener(this::onConfirmRemove);
        confirmDialog.show();
    }

    private void onConfirmRemove(DialogInterface dialog, int which) {
        // 选中收藏分组
        FilterGroupBean bean = FilterManager.getFavoriteGroup();
        // Guarded because getFavoriteGroup is treated as possibly null here, unlike in
        // onFavoriteClick.
        if (bean != null) {
            groupAdapter.selectByCategory(bean.category);
        }
    }
}
