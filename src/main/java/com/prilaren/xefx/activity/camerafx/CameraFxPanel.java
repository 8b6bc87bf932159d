/*
 * Drives the camera effect panel of the edit screen: a horizontal row of effect groups above a
 * horizontal row of effects, plus done, cancel and favorite buttons. The views come from a
 * ViewStub inflated on first show, after which both lists are filled from CameraFxManager on a
 * background thread. Picking an effect sets selectedFx and pushes its shader into shaderFilter.
 * Showing the panel snapshots selectedFx so cancel can restore it, while done keeps the new
 * choice. Scrolling the effects highlights the matching group, tapping a group scrolls the effects
 * to it, and favorite edits insert or remove rows in both adapters.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.CameraFxAdapter;
import com.prilaren.xefx.adapter.CameraFxGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.CameraFxManager;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.ryzenrise.seffct.R;

import java.util.List;

/**
 * 编辑页-相机特效面板
 */
public class CameraFxPanel extends BasePanel {
    private EditActivity activity;
    /**
     * Never assigned in this class, yet applyFx uses it unconditionally. The owner must set it
     * before any effect is picked or cancel is pressed.
     */
    public VideoPreviewDrawer shaderFilter;

    // 当前应用效果
    public CameraFxBean selectedFx;
    // 打开面板时备份，取消时恢复
    private CameraFxBean previewBackup;

    /**
     * Null until the stub is inflated; inflatePanel and setPanelShown use it as the inflated flag.
     */
    private RelativeLayout panelLayout;

    private SmartRecyclerView groupList;
    private CameraFxGroupAdapter groupAdapter;
    private SmartRecyclerView effectList;
    private CameraFxAdapter effectAdapter;

    private ImageView doneButton;
    private ImageView cancelButton;

    private ImageView favoriteButton;
    // 收藏已满时的提示对话框
    private CollectTipDialog confirmDialog;
    // 输入媒体文件信息
    private MediaInfo mediaInfo;

    public CameraFxPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Returns at once once the panel exists, because a stub can be inflated only once. The view
     * lookups, adapters and click bindings that follow all depend on the inflated layout.
     */
    private void inflatePanel() {
        if (panelLayout != null) return;
        ((ViewStub) activity.findViewById(R.id.stub_camera_fx_panel)).inflate();
        panelLayout = activity.findViewById(R.id.rl_camera_fx_panel);
        groupList = activity.findViewById(R.id.rv_camera_fx_groups);
        effectList = activity.findViewById(R.id.rv_camera_fx_effects);
        doneButton = activity.findViewById(R.id.iv_camera_fx_done);
        cancelButton = activity.findViewById(R.id.iv_camera_fx_cancel);
        favoriteButton = activity.findViewById(R.id.iv_fx_favorite);
        initRecyclerViews();
        bindDoneClick();
        bindCancelClick();
        bindFavoriteClick();
    }

    private void initRecyclerViews() {
        groupAdapter = new CameraFxGroupAdapter();
        // The first group starts selected before any data has loaded.
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        groupList.setAdapter(groupAdapter);
        ((DefaultItemAnimator) groupList.getItemAnimator()).setSupportsChangeAnimations(false);

        effectAdapter = new CameraFxAdapter(mediaInfo);
        effectList.setLayoutManager(new SmoothLinearLayoutManager(activity, SmoothLinearLayoutManager.HORIZONTAL, false));
        effectList.setHasFixedSize(true);
        effectList.setAdapter(effectAdapter);
        ((DefaultItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Loading runs off the UI thread. The listeners below are attached right away, while both
        // lists are still empty.
        ThreadUtil.runBackground(this::loadFxLists);

        initEffectListener();
        initEffectScroll();

        initGroupListener();
    }

    private void loadFxLists() {
        List<CameraFxGroupBean> groups = CameraFxManager.getGroupList();
        List<CameraFxBean> lists = CameraFxManager.getAllCameraFx();
        // The manager calls have already run at this point. If the activity finished in the
        // meantime, their results are discarded rather than applied to views of a closed screen.
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        // Adapters are touched only on the UI thread.
        activity.runOnUiThread(() -> applyLists(groups, lists));
    }

    private void applyLists(List<CameraFxGroupBean> groups, List<CameraFxBean> list) {
        groupAdapter.setGroups(groups);
        effectAdapter.setData(list);
    }

    /**
     * Hiding a panel that was never inflated does nothing, so a hide call never inflates the stub.
     * Each show copies selectedFx into previewBackup, and the panel slides between an offset of
     * -200 dp and 0.
     */
    public void setPanelShown(boolean shown) {
        if (!shown && panelLayout == null) {
            return;
        }
        inflatePanel();
        if (shown) {
            previewBackup = selectedFx;
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-200.0F), 0);
            AnalyticsHelper.logSanitizedEvent("Edit", "camerafx_enter");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "camerafx_enter","1.9.5");
        } else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-200.0F));
        }
    }

    public void bindDoneClick() {
        doneButton.setOnClickListener(this::onDoneClicked);
    }

    /**
     * The panel is hidden first, and previewBackup is left as it is, so the effect chosen while
     * the panel was open stays applied. Resource events are logged only when an effect is
     * selected; the tool-done report is sent every time.
     */
    private void onDoneClicked(View view) {
        setPanelShown(false);
        activity.showMainControls();
        CameraFxBean selectedFx = this.selectedFx;
        if (selectedFx != null) {
            AnalyticsHelper.logEvent("\u8d44\u6e90\u5b8c\u6210\u7684\u7edf\u8ba1",String.format("done_camerafx_%s",selectedFx.name));
            AnalyticsHelper.logSanitizedEvent("Edit", "camerafx_edit_done");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "camerafx_edit_done","1.9.5");

            selectedFx.sendFirebaseResEvent(mediaInfo.mediaType,"\u5b8c\u6210");
        }
        activity.reportToolDone();
        AnalyticsHelper.logSanitizedEvent("Edit", "camerafx_done");
        AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "camerafx_done","1.9.5");
    }

    private void bindCancelClick() {
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * Restores the effect that was active when the panel opened, which may be null, and reselects
     * it in the list. The favorite button is refreshed after applyFx because it reads selectedFx.
     */
    private void onCancelClicked(View view) {
        applyFx(previewBackup);
        effectAdapter.select(previewBackup);
        updateFavoriteButton();
        setPanelShown(false);
        activity.showMainControls();
        AnalyticsHelper.logSanitizedEvent("Edit", "camerafx_back");
        AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "camerafx_back","1.9.5");
    }

    private void initEffectListener() {
        effectAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<CameraFxBean>() {
            @Override
            public void onItemClickWithLock(int position, CameraFxBean value, boolean isLocked) {
                // A locked effect is not applied; instead ProActivity opens with enter and unlock
                // event names. Slots 0, 2 and 3 are filled only when the effect has a category,
                // and slot 1 only when the activity holds a newPopRes, so any unfilled slot stays
                // null.
                if (isLocked) {
                    StringPair[] enterEventParams = new StringPair[4];
                    StringPair[] useEventParams = new StringPair[4];
                    if (value != null && !TextUtils.isEmpty(value.category)) {
                        String enterEvent = String.format("subscription_%s_%s_enter", value.category, value.name);
                        String useEvent = String.format("subscription_%s_%s_unlock", value.category, value.name);

                        enterEventParams[0] = new StringPair(enterEvent);
                        useEventParams[0] = new StringPair(useEvent);


                        enterEventParams[2] = new StringPair("\u8d44\u6e90\u4e2d\u5fc3",value.getFirebaseResEvent(null,"\u5185\u8d2d\u8fdb\u5165"));
                        useEventParams[2] = new StringPair("\u8d44\u6e90\u4e2d\u5fc3",value.getFirebaseResEvent(null,"\u5185\u8d2d\u89e3\u9501"));

                        enterEventParams[3] = new StringPair("\u8d44\u6e90\u4e2d\u5fc3",value.getFirebaseResEvent(mediaInfo.mediaType,"\u5185\u8d2d\u8fdb\u5165"));
                        useEventParams[3] = new StringPair("\u8d44\u6e90\u4e2d\u5fc3",value.getFirebaseResEvent(mediaInfo.mediaType,"\u5185\u8d2d\u89e3\u9501"));
                    }

                    if (activity.newPopRes != null) {
                        String enterEvent = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                        String useEvent = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);

                        enterEventParams[1] = new StringPair(enterEvent);
                        useEventParams[1] = new StringPair(useEvent);
                    }

                    ProActivity.start(activity, 5, enterEventParams, useEventParams);
                    return;
                }
                // Playback is paused and rewound before the new shader is set. The favorite button
                // is refreshed only after selectedFx has changed.
                effectList.smoothScrollToCenter(position);
                activity.pauseThenRewind();
                applyFx(value);
                updateFavoriteButton();

                if (value != null) {
                    AnalyticsHelper.logEvent("\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5\u7edf\u8ba1",String.format("click_camerafx_%s", value.name));
                }
                if (value != null && value.favorite && value.originCategory != null) {
                    AnalyticsHelper.logEventWithParams("\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5\u7edf\u8ba1",String.format("collect_camerafx_favourite_%s_%s",value.originCategory,value.name),"1.9.0");
                }
            }
        });
    }

    /**
     * Type 1 effects go to the video shader and type 2 effects to the image shader, and each
     * clears the other so only one shader is active. Any other type updates selectedFx but leaves
     * both shaders as they were, while null clears both.
     */
    private void applyFx(CameraFxBean fx) {
        this.selectedFx = fx;
        if (fx == null) {
            shaderFilter.setVideoShader(null);
            shaderFilter.setImageShader(null);
            return;
        }
        if (fx.type == 1) {
            shaderFilter.setImageShader(null);
            shaderFilter.setVideoShader(fx.shaderName);
        } else if (fx.type == 2) {
            shaderFilter.setVideoShader(null);
            shaderFilter.setImageShader(fx.shaderName);
        }
    }

    private void initEffectScroll() {
        effectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The effect nearest the list's horizontal centre decides which group is
                // highlighted. Example: first visible 4 and last visible 10 give mid 7, so
                // positions 6, 7 and 8 are measured, and the one whose centre lies closest to half
                // the list width wins. The best distance starts at the full list width, so any
                // laid-out candidate beats it.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = lm.findLastVisibleItemPosition();
                int mid = (int) ((lm.findFirstVisibleItemPosition() + last) / 2f);
                int center;
                // When the first visible position is 0, position 0 is taken as the centre without
                // measuring.
                if (lm.findFirstVisibleItemPosition() == 0) {
                    center = 0;
                } else {
                    float screenCenterX = effectList.getWidth() / 2f;
                    float maxDistance = effectList.getWidth();
                    center = mid;
                    for (int i = mid - 1; i < mid + 2; i++) {
                        View itemView = lm.findViewByPosition(i);
                        if (itemView == null) {
                            continue;
                        }
                        float itemViewCenterX = itemView.getLeft() + itemView.getWidth() / 2f;
                        float distance = Math.abs(itemViewCenterX - screenCenterX);
                        if (distance < maxDistance) {
                            maxDistance = distance;
                            center = i;
                        }
                    }
                }
                // The centre position is shifted back by one before the lookup, so a centre of 0
                // asks for index -1. A null item leaves the group selection as it is.
                CameraFxBean item = effectAdapter.getItem(center - 1);
                int groupPosition = -1;
                if (item != null) {
                    groupPosition = groupAdapter.selectByCategory(item.category);
                }
                // selectByCategory returns -1 when no group matches, and then the group row is not
                // scrolled.
                if (groupPosition != -1) {
                    groupList.smoothScrollToCenter(groupPosition);
                }
            }
        });
    }

    private void initGroupListener() {
        groupAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<CameraFxGroupBean>() {
            @Override
            public void onItemClickWithLock(int position, CameraFxGroupBean value, boolean isLocked) {
                groupList.smoothScrollToCenter(position);
                // If the tapped group's category has no effect position, only the group is
                // centred. Otherwise that effect is scrolled to the start of the list.
                int effectPosition = effectAdapter.findCategoryPosition(value.category);
                if (effectPosition == -1) {
                    return;
                }
                effectList.smoothScrollToStart(effectPosition);
            }
        });
    }


    /**
     * With no effect selected the button is hidden. Otherwise its selected state mirrors whether
     * the manager lists the effect as a favorite.
     */
    private void updateFavoriteButton() {
        CameraFxBean fx = selectedFx;
        if (fx == null) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }
        favoriteButton.setVisibility(View.VISIBLE);
        boolean isFavorite = CameraFxManager.isFavorite(fx);
        favoriteButton.setSelected(isFavorite);
    }

    private void bindFavoriteClick() {
        favoriteButton.setOnClickListener(this::onFavoriteClicked);
    }

    private void onFavoriteClicked(View view) {
        if (selectedFx == null) return;
        // On removal, the group index, the favorites' emptiness, the favorite copy and its list
        // position are all captured before removeFavorite changes the favorites.
        if (CameraFxManager.isFavorite(selectedFx)) {
            CameraFxGroupBean favoriteGroup = CameraFxManager.getFavoriteGroup();
            int groupPosition = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean notEmpty = !favoriteGroup.isEmpty();
            CameraFxBean favoriteFx = CameraFxManager.getFavorite(selectedFx);
            int effectPosition = effectAdapter.positionOf(favoriteFx);

            boolean removed = CameraFxManager.removeFavorite(selectedFx);
            // The group row is removed only when this removal emptied the favorites group. For
            // example, deleting its last effect flips notEmpty from true to false.
            if (notEmpty != !favoriteGroup.isEmpty()) {
                groupAdapter.onItemRemoved(groupPosition);
            }
            if (removed) {
                effectAdapter.onItemRemoved(effectPosition);
            }
            // This is a reference comparison. When the selected effect is the favorite copy
            // itself, the removed row was the selection, so both the adapter selection and
            // selectedFx are cleared.
            if (favoriteFx == selectedFx) {
                effectAdapter.selectAndNotify(null);
                selectedFx = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // A full favorites group blocks adding and shows the dialog instead, and the button
            // refresh and events below are then skipped.
            if (CameraFxManager.isFavoriteFull()) {
                showCollectDialog();
                return;
            }
            CameraFxGroupBean favoriteGroup = CameraFxManager.getFavoriteGroup();
            int groupPosition = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean notEmpty = !favoriteGroup.isEmpty();

            // addFavorite may return null; in that case no effect row is inserted.
            CameraFxBean favoriteFx = CameraFxManager.addFavorite(selectedFx);
            // 收藏从无到有，需要把收藏列表显露出来
            if (notEmpty != !favoriteGroup.isEmpty()) {
                groupAdapter.onItemInserted(groupPosition);
            }
            if (favoriteFx != null) {
                effectAdapter.onItemInserted(favoriteFx);
            }
            ToastUtil.show(CameraFxManager.isFavoriteFull() ?
                    String.format(activity.getString(R.string.collect_max_tip), 50) : activity.getString(R.string.collect_suc));

            if (selectedFx != null && selectedFx.originCategory != null) {
                AnalyticsHelper.logEventWithParams("\u8d44\u6e90\u4f7f\u7528\u60c5\u51b5\u7edf\u8ba1",String.format("collect_camerafx_%s_%s",selectedFx.originCategory,selectedFx.name),"1.9.0");
            }
        }
        updateFavoriteButton();
        AnalyticsHelper.logParamEvent("click_favourite","1.9.0");
    }

    /**
     * The dialog is created once and reused, and its listener is reattached on every show.
     */
    private void showCollectDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CollectTipDialog(activity);
        }
        confirmDialog.setOnDoneListener(this::onDialogConfirm);
        confirmDialog.show();
    }

    /**
     * Confirming selects the favorites group in the group row without scrolling the effects.
     */
    private void onDialogConfirm(DialogInterface dialogInterface, int which) {
        CameraFxGroupBean favoriteGroup = CameraFxManager.getFavoriteGroup();
        if (favoriteGroup != null) {
            groupAdapter.selectCategory(favoriteGroup.category);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter does not exist before the panel is first shown, so a refresh before then
        // does nothing.
        if (effectAdapter != null) {
            effectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShown() {
        CameraFxManager.saveFavoritesIfChanged();
    }

    /**
     * Save events are logged only when an effect is applied. The favourite variant also needs
     * favorite to be set and an origin category.
     */
    public void onEditSaved() {
        if (selectedFx != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done_with_camerafx");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "edit_done with camerafx","1.9.5");
            AnalyticsHelper.logEvent("\u8d44\u6e90\u4fdd\u5b58\u7684\u7edf\u8ba1",String.format("save_camerafx_%s",selectedFx.name));
            if (selectedFx.favorite && selectedFx.originCategory != null) {
                AnalyticsHelper.logEventWithParams("\u8d44\u6e90\u4fdd\u5b58\u7684\u7edf\u8ba1",String.format("save_camerafx_favourite_%s_%s",selectedFx.originCategory,selectedFx.name),"1.9.0");
            }
            selectedFx.sendFirebaseResEvent(mediaInfo.mediaType,"\u4fdd\u5b58");
        }
    }
}
