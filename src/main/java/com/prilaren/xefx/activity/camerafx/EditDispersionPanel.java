/*
 * Drives an image-editing panel that applies a dispersion effect to a photo. It segments the photo
 * in the background and lets the user pick effects from grouped lists, drag a direction point,
 * pinch to scale, and tune speed, size, density and mode with a seek bar. Two snapshots support
 * undo. `savedDispersion` and `backupMaskBitmap` are taken when the panel opens and restored on
 * cancel. `originalDispersion` and `editingDispersion` are taken when the tuning menu opens.
 * Bitmaps are loaded and cleared under `lock`, and UI updates from background work are posted with
 * `runOnUiThread`. A brush editor started for result can replace the mask, which is then
 * reapplied.
 */
package com.prilaren.xefx.activity.camerafx;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.ncnn4j.SegmentManager;
import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.DrawMaskActivity;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.DispersionAdapter;
import com.prilaren.xefx.adapter.DispersionGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.DispersionGroup;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.dialog.TutorialResDialog;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.shader.util.ShaderUtils;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.PerformanceUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.ResultCallback;
import com.prilaren.xefx.util.callback.SegmentCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.DispersionManager;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.view.CircleView;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.TouchEventDispersionView;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.List;

public class EditDispersionPanel extends BasePanel{
    /**
     * Describes the tutorial video shown from the tutorial button: its media type, file name, a
     * ratio and a localized caption. The caption is resolved from the application context when the
     * class is loaded.
     */
    public static final NewResConfig.NewPopRes tutorialRes = new NewResConfig.NewPopRes(NewResConfig.ShowMediaType.VIDEO,
            "tutorial_dispersion.mp4", 1000 / 1400f,
            App.appContext.getString(R.string.Customize_dispersion_effect));
    /**
     * Circle sizes in pixels, computed once at class load. The small circle marks the direction
     * point. The big circle's radius grows by `sizeStep` per unit of `sizeScale`.
     */
    private static final int smallRadius = ScreenUtil.dpToPx(15);
    private static final int bigRadius = ScreenUtil.dpToPx(40);
    private static final int sizeStep = ScreenUtil.dpToPx(60);

    private RelativeLayout panelLayout;
    private View videoLayer;
    private TouchEventDispersionView touchView;
    private CircleView bigCircle;
    private CircleView smallCircle;
    private ImageView doneButton;
    private ImageView cancelButton;
    private SmartRecyclerView groupRecycler;
    private SmartRecyclerView effectRecycler;
    private DispersionGroupAdapter groupAdapter;
    private DispersionAdapter effectAdapter;
    private ImageView favoriteButton;
    private View tutorialButton;
    private SeekBar seekBar;
    private CheckBox enableCheck;
    private View brushButton;
    private View menuView;
    private RadioButton speedRadio;
    private RadioButton sizeRadio;
    private RadioButton densityRadio;
    private CheckBox modeCheck;
    public VideoPreviewDrawer renderer;
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private Bitmap backupMaskBitmap;
    private Bitmap originalMaskBitmap;
    /**
     * Guards `sourceBitmap` and `maskBitmap` so that loading in `loadMaskBitmaps` and recycling in
     * `onShown` cannot interleave.
     */
    private final Object lock = new Object();
    /**
     * The effect currently applied to the renderer, or null when none is selected.
     */
    public Dispersion dispersion;
    /**
     * Copy taken when the tuning menu opens; cancelling the menu restores it.
     */
    private Dispersion originalDispersion;
    /**
     * Copy taken when the panel becomes visible; cancelling the whole panel restores it.
     */
    private Dispersion savedDispersion;
    /**
     * Working copy changed by the seek bar, the mode check and gestures while the menu is shown.
     */
    private Dispersion editingDispersion;
    private EditActivity activity;
    private MediaInfo mediaInfo;
    private LoadingCancelDialog adjustDialog;
    private boolean panelShown;
    private CollectTipDialog favoriteDialog;

    private boolean applyDispersionLogic() {
        return showDispersionDialog(false);
    }

    /**
     * Returns false without doing anything when the loading dialog is already up, so repeated
     * calls never stack dialogs. Otherwise it creates the dialog lazily on first use. The flag
     * controls whether the user may cancel it.
     */
    private boolean showDispersionDialog(boolean cancellable) {
        if (adjustDialog != null && adjustDialog.isShowing()) {
            return false;
        }
        if (adjustDialog == null) {
            adjustDialog = new LoadingCancelDialog(activity);
        }
        adjustDialog.showWithCancel(cancellable);
        return true;
    }

    /**
     * Returns true only if a visible dialog was actually dismissed.
     */
    private boolean dismissDispersionDialog() {
        if (adjustDialog != null && adjustDialog.isShowing()) {
            adjustDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    public EditDispersionPanel(EditActivity activity, MediaInfo info) {
        this.activity = activity;
        this.mediaInfo = info;
    }

    /**
     * Runs on every `setPanelVisible` call but does its work only once, because `panelLayout` is
     * set after the first stub inflation. Views must be looked up before the bind methods run,
     * since each one attaches listeners to those fields.
     */
    private void initPanel() {
        if (panelLayout != null) {
            return;
        }

        ((ViewStub) activity.findViewById(R.id.stub_dispersion_panel)).inflate();

        videoLayer = activity.findViewById(R.id.fl_video);
        panelLayout = activity.findViewById(R.id.rl_dispersion_panel);

        touchView = activity.findViewById(R.id.dispersionTouchView);
        bigCircle = activity.findViewById(R.id.bigCircle);
        smallCircle = activity.findViewById(R.id.smallCircle);

        groupRecycler = panelLayout.findViewById(R.id.rv_dispersion_groups);
        effectRecycler = panelLayout.findViewById(R.id.rv_dispersion_effects);
        cancelButton = panelLayout.findViewById(R.id.iv_dispersion_cancel);
        doneButton = panelLayout.findViewById(R.id.iv_dispersion_done);
        favoriteButton = panelLayout.findViewById(R.id.iv_dispersion_favorite);
        tutorialButton = panelLayout.findViewById(R.id.iv_dispersion_tutorial);
        seekBar = panelLayout.findViewById(R.id.seekbar_dispersion);
        enableCheck = panelLayout.findViewById(R.id.check_dispersion);
        brushButton = panelLayout.findViewById(R.id.iv_brush_dispersion);
        menuView = panelLayout.findViewById(R.id.dispersionMenu);
        speedRadio = panelLayout.findViewById(R.id.speedDispersion);
        sizeRadio = panelLayout.findViewById(R.id.sizeDispersion);
        densityRadio = panelLayout.findViewById(R.id.densityDispersion);
        modeCheck = panelLayout.findViewById(R.id.modeDispersion);

        updateFavoriteVisibility(null);

        resetPanelState();
        initAdapters();
        bindDoneListener();
        bindCancelListener();
        bindFavoriteClick();
        bindBrushClick();
        bindTutorialClick();
        bindSeekAndModes();
        bindTouchListeners();
    }

    private void bindTouchListeners() {
        TouchEventDispersionView.ScaleListener scaleListener = new TouchEventDispersionView.ScaleListener() {
            @Override
            public void onScale(float delta) {
                // Gestures edit the working copy while the tuning menu is open and the applied
                // effect otherwise.
                Dispersion target = isMenuShown() ? editingDispersion : dispersion;
                // Clamps the scale to the range 0 to 2. For example, 1.8 plus a delta of 0.3 gives
                // 1.8 + 0.6 = 2.4, which is clamped to 2.
                target.sizeScale = Math.min(Math.max(0, target.sizeScale + delta * 2), 2f);
                updateBigCircleRadius(target);
                renderDispersion(target);
            }

            @Override
            public boolean onSwipe(float speed) {
                return false;
            }

            @Override
            public int onScrollStep(float speed, float progress) {
                return 0;
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        };
        touchView.scaleListener = scaleListener;

        TouchEventDispersionView.DirectionListener directionListener = new TouchEventDispersionView.DirectionListener() {
            @Override
            public void onDirectionStart(PointF direction) {
            }

            @Override
            public void onDirectionChanged(PointF direction) {
                // Touches outside the overlay bounds are ignored, so the direction never comes
                // from a point beyond the view.
                if (direction.x < 0 || direction.x > touchView.getWidth() || direction.y < 0 || direction.y > touchView.getHeight()) {
                    return;
                }
                Dispersion target = isMenuShown() ? editingDispersion : dispersion;
                // Stores the point as a fraction of the video layer. A touch at x = 300 with the
                // layer at x = 50 and 500 wide gives (300 - 50) / 500 = 0.5.
                target.direction.x = (direction.x - videoLayer.getX()) / videoLayer.getWidth();
                target.direction.y = (direction.y - videoLayer.getY()) / videoLayer.getHeight();
                updateCirclePositions(target);
                renderDispersion(target);
            }

            @Override
            public void onDirectionEnd(PointF direction) {

            }
        };
        touchView.directionListener = directionListener;
        // Toggling the check box shows or hides the gesture overlay and circles through
        // `updateTouchVisibility`.
        enableCheck.setOnCheckedChangeListener((v, c) -> onEnableChecked(v, c));

        bigCircle.setRadius(bigRadius);
        smallCircle.setRadius(smallRadius);
    }

    private void onEnableChecked(CompoundButton buttonView, boolean isChecked) {
        updateTouchVisibility(isChecked);
    }

    /**
     * Converts the normalized direction back to pixels and centres both circles on it by
     * subtracting half of each diameter.
     */
    private void updateCirclePositions(Dispersion target) {
        PointF direction = target.direction;
        int dSmall = smallCircle.diameter;
        int dBig = bigCircle.diameter;

        float centerX = videoLayer.getX() + videoLayer.getWidth() * direction.x;
        float centerY = videoLayer.getY() + videoLayer.getHeight() * direction.y;

        smallCircle.setX(centerX - dSmall / 2f);
        smallCircle.setY(centerY - dSmall / 2f);
        bigCircle.setX(centerX - dBig / 2f);
        bigCircle.setY(centerY - dBig / 2f);
    }

    private void updateBigCircleRadius(Dispersion target) {
        // For example, a `sizeScale` of 1 gives 40dp + 60dp, the 100dp-equivalent in pixels.
        // Positions are recomputed afterwards because the diameter changed.
        bigCircle.setRadius((int) (bigRadius + target.sizeScale * sizeStep));
        updateCirclePositions(target);
    }

    private void bindSeekAndModes() {
        speedRadio.setOnCheckedChangeListener((b, c) -> onSpeedChecked(b, c));
        sizeRadio.setOnCheckedChangeListener((b, c) -> onSizeChecked(b, c));
        densityRadio.setOnCheckedChangeListener((b, c) -> onDensityChecked(b, c));

        modeCheck.setOnCheckedChangeListener((b, c) -> onModeChecked(b, c));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes from `syncSeekBar` are ignored, so loading a value
                // into the bar does not write it back or re-render.
                if (!fromUser || editingDispersion == null) {
                    return;
                }
                // Progress 0..100 maps to 0..1; for example, 75 becomes 0.75 on whichever
                // property's radio button is checked.
                float value = progress / 100f;
                if (speedRadio.isChecked()) {
                    editingDispersion.speed = value;
                } else if (sizeRadio.isChecked()) {
                    editingDispersion.pointFactor = value;
                } else if (densityRadio.isChecked()) {
                    editingDispersion.density = value;
                }
                renderDispersion(editingDispersion);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused only while speed is adjusted.
                if (speedRadio.isChecked()) {
                    activity.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Switching the property radio only reloads the bar with that property's value from the
     * working copy.
     */
    private void onSpeedChecked(CompoundButton buttonView, boolean isChecked) {
        syncSeekBar();
    }

    private void onSizeChecked(CompoundButton buttonView, boolean isChecked) {
        syncSeekBar();
    }

    private void onDensityChecked(CompoundButton buttonView, boolean isChecked) {
        syncSeekBar();
    }

    private void onModeChecked(CompoundButton buttonView, boolean isChecked) {
        // Mode is stored as 1 when checked and 0 otherwise; `syncSeekBar` reads it back with the
        // same mapping.
        editingDispersion.mode = isChecked ? 1 : 0;
        renderDispersion(editingDispersion);
        syncSeekBar();
    }

    private void initAdapters() {
        groupAdapter = new DispersionGroupAdapter();
        groupAdapter.setSelectedPosition(0);
        groupRecycler.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupRecycler.setHasFixedSize(true);
        ((DefaultItemAnimator) groupRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        groupRecycler.setAdapter(groupAdapter);

        effectAdapter = new DispersionAdapter(mediaInfo);
        effectRecycler.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        effectRecycler.setHasFixedSize(true);
        ((DefaultItemAnimator) effectRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        effectRecycler.setAdapter(effectAdapter);

        // Group and effect lists are read off the UI thread; `loadDispersionData` posts them back.
        ThreadUtil.runAsync(() -> loadDispersionData());

        setAdapterListener();
    }

    private void loadDispersionData() {
        final List groups = DispersionManager.getGroupList();
        final List dispersions = DispersionManager.getDispersions();
        // If the activity is finishing or gone the lists are not posted, and the adapters keep
        // whatever they had.
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            activity.runOnUiThread(() -> refreshAdapters(groups, dispersions));
        }
    }

    private void refreshAdapters(List groups, List dispersions) {
        groupAdapter.setGroups(groups);
        effectAdapter.setDispersions(dispersions);
    }

    /**
     * Opening the panel snapshots the current effect as a copy and keeps a reference to the
     * current mask for cancel. Both directions slide the layout over a 244dp offset.
     */
    public void setPanelVisible(boolean visible) {
        initPanel();
        panelShown = visible;
        if (visible) {
            savedDispersion = dispersion == null ? null : new Dispersion(dispersion);
            backupMaskBitmap = maskBitmap;
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-244), 0);
            updateTouchVisibility(true);
            AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_enter");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "dispersion_enter", "1.9.5");

        } else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-244));
            updateTouchVisibility(false);
        }
    }

    /**
     * Shows the enable check box only for a real effect; it is hidden for null or for the effect
     * whose id matches `Dispersion.original`. Because `updateTouchVisibility` requires the box to
     * be visible, this also hides the gesture overlay.
     */
    private void updateFavoriteVisibility(Dispersion target) {
        if (target == null || target.id == Dispersion.original.id) {
            enableCheck.setVisibility(View.INVISIBLE);
        } else {
            enableCheck.setVisibility(View.VISIBLE);
        }
    }

    private void updateTouchVisibility(boolean show) {
        // All four conditions must hold, so callers passing true still get a hidden overlay when
        // the panel is closed or the box is unchecked or hidden.
        boolean shouldShow = show && panelShown && enableCheck.isChecked() && enableCheck.getVisibility() == View.VISIBLE;
        if (shouldShow) {
            touchView.setVisibility(View.VISIBLE);
            smallCircle.setVisibility(View.VISIBLE);
            bigCircle.setVisibility(View.VISIBLE);
        } else {
            touchView.setVisibility(View.INVISIBLE);
            smallCircle.setVisibility(View.INVISIBLE);
            bigCircle.setVisibility(View.INVISIBLE);
        }
    }

    public void bindDoneListener() {
        doneButton.setOnClickListener(v -> onDoneClicked(v));
    }

    /**
     * While the tuning menu is open, Done only commits the working copy and closes the menu.
     * Otherwise it closes the panel and logs which properties differ from their defaults.
     */
    private void onDoneClicked(View v) {
        if (isMenuShown()) {
            applyDispersion(true);
            return;
        }
        setPanelVisible(false);
        activity.showMainControls();
        AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_done");
        AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "dispersion_done", "1.9.5");
        if (dispersion != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done");
            if (!dispersion.isDefSpeed()) {
                AnalyticsHelper.logSanitizedEvent("Edit", "disperison_edit_done_with_speed");
            }
            if (!dispersion.isDefPointFactor()) {
                AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done_with_size");
            }
            if (!dispersion.isDefDensity()) {
                AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done_with_density");
            }
            if (!dispersion.isDefMode()) {
                AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done_with_mode");
            }
            if (!dispersion.isDefDirection()) {
                AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done_with_direction");
            }
            // Compares references: `loadMaskBitmaps` sets both fields to the same bitmap, so only
            // a mask replaced by the brush editor makes them differ.
            if (maskBitmap != originalMaskBitmap) {
                AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_edit_done_with_brush");
            }
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "dispersion_edit done", "1.9.5");
            dispersion.sendFirebaseResEvent(mediaInfo.mediaType, "完成");
        }

        activity.reportToolDone();
    }

    private void bindCancelListener() {
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    /**
     * While the menu is open, this reverts only the menu edits. Otherwise it restores the mask and
     * effect captured in `setPanelVisible`, with `reload` set so strength is reapplied to the
     * restored mask.
     */
    private void onCancelClicked(View v) {
        if (isMenuShown()) {
            applyDispersion(false);
            return;
        }
        setPanelVisible(false);
        activity.showMainControls();
        maskBitmap = backupMaskBitmap;
        applyDispersionWithFlag(savedDispersion, true);
        effectAdapter.selectDispersion(savedDispersion);
        updateFavoriteState();
        AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_back");
        AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "dispersion_back", "1.9.5");
    }

    // On cancel the original settings are restored; the mask is only re-rendered if the density changed.
    private void applyDispersion(boolean apply) {
        // A recalculation is requested only on cancel, and only when density differs from the
        // snapshot or no working copy exists. For example, a snapshot density of 0.5 against 0.8
        // being edited gives true. Committing passes false.
        boolean needRecalc = !apply && originalDispersion != null && (editingDispersion == null || originalDispersion.density != editingDispersion.density);
        applyDispersionFull(apply ? editingDispersion : originalDispersion, false, needRecalc);
        resetPanelState();
    }

    private void setAdapterListener() {
        effectAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<Dispersion>() {
            @Override
            public void onItemClickWithLock(int i, Dispersion item, boolean locked) {
                // Locked items open the purchase screen with two parallel arrays of four analytics
                // pairs. Slot 0 holds the subscription event, slot 1 the pop-up source when
                // `activity.newPopRes` is set, and slots 2 and 3 resource events without and with
                // the media type. Slots whose conditions fail stay null.
                if (locked) {
                    StringPair[] enter = new StringPair[4];
                    StringPair[] unlock = new StringPair[4];
                    if (item != null && item.name != null) {
                        String subscriptionEnter = String.format("subscription_%s_enter", item.name);
                        String subscriptionUnlock = String.format("subscription_%s_unlock", item.name);
                        enter[0] = new StringPair(subscriptionEnter);
                        unlock[0] = new StringPair(subscriptionUnlock);
                        enter[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购进入"));
                        unlock[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购解锁"));
                        enter[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                        unlock[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
                    }

                    if (activity.newPopRes != null) {
                        String subscriptionFromNewEnter = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType,
                                activity.newPopRes.resName);
                        String subscriptionFromNewUnlock = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType,
                                activity.newPopRes.resName);
                        enter[1] = new StringPair(subscriptionFromNewEnter);
                        unlock[1] = new StringPair(subscriptionFromNewUnlock);
                    }
                    ProActivity.start(activity, 15, enter, unlock);
                } else {
                    activity.pause();
                    // A copy is applied, so later edits to `dispersion` do not change the
                    // adapter's item.
                    selectDispersion(item == null ? null : new Dispersion(item));
                    updateFavoriteState();

                    if (item != null && item.category != null) {
                        String logText = String.format("click_dispersion_%s", item.name);
                        AnalyticsHelper.logDomesticResource("资源点击的统计", logText);
                        if (item.favorite && item.originCategory != null) {
                            String favoriteLog = String.format("click_dispersion_%s_%s", item.originCategory, item.name);
                            AnalyticsHelper.logEventWithParams("资源使用情况统计", favoriteLog, "1.9.0");
                        }
                    }
                }
            }

            @Override
            public void onItemClick(int i, Dispersion item) {
                // Opens the tuning menu on the applied effect. With `dispersion` null,
                // `setEditState` leaves the menu hidden.
                setEditState(true, dispersion);
                syncSeekBar();
            }
        });
    }

    private void resetPanelState() {
        setEditState(false, null);
    }

    /**
     * The menu and seek bar replace the brush button while editing. Two independent copies of the
     * target are taken so the working copy can change while the snapshot stays intact.
     */
    private void setEditState(boolean showMenu, Dispersion target) {
        if (showMenu && target != null) {
            menuView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            brushButton.setVisibility(View.INVISIBLE);
            originalDispersion = new Dispersion(target);
            editingDispersion = new Dispersion(target);
        } else {
            menuView.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            brushButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isMenuShown() {
        return menuView != null && menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Progress is truncated to an int, so a speed of 0.756 shows as 75. Reads `editingDispersion`
     * without a null check, so it is called only after `setEditState` has created the copy.
     */
    private void syncSeekBar() {
        if (speedRadio.isChecked()) {
            seekBar.setProgress((int) (editingDispersion.speed * 100));
        } else if (sizeRadio.isChecked()) {
            seekBar.setProgress((int) (editingDispersion.pointFactor * 100));
        } else if (densityRadio.isChecked()) {
            seekBar.setProgress((int) (editingDispersion.density * 100));
        }
        modeCheck.setChecked(editingDispersion.mode == 1);
    }

    private void selectDispersion(final Dispersion dispersion) {
        applyDispersionWithFlag(dispersion, false);
    }

    private void applyDispersionWithFlag(final Dispersion dispersion, final boolean reload) {
        applyDispersionFull(dispersion, reload, false);
    }

    /**
     * Sets `dispersion` before any asynchronous work, so later handlers see the new choice at
     * once. A null effect clears the renderer and hides the overlay. With `reload` set, it
     * reapplies a fixed strength of 0.5 off the UI thread. Otherwise the masks are loaded, or
     * found already loaded, and `onMaskReady` finishes the job.
     */
    private void applyDispersionFull(final Dispersion dispersion, final boolean reload, final boolean density) {
        if (renderer == null) {
            return;
        }
        updateFavoriteVisibility(dispersion);
        final ResultCallback<Float> strengthCallback = v -> applyShaderStrength(v);
        this.dispersion = dispersion;
        if (dispersion == null) {
            updateTouchVisibility(false);
            renderer.setDispersion(null);
            if (reload) {
                ThreadUtil.runAsync(() -> invokeMaskCallback(strengthCallback));
            }
            return;
        }
        loadMaskAsync(success -> onMaskReady(reload, strengthCallback, dispersion, density, success));
    }

    /**
     * Runs on whatever thread calls the callback; it prepares the mask, applies the strength and
     * asks the renderer to redraw.
     */
    private void applyShaderStrength(final Float strength) {
        ShaderUtils.prepareMask(sourceBitmap, maskBitmap);
        ShaderUtils.applyStrength(sourceBitmap, maskBitmap, strength);
        renderer.requestRender();
    }

    private void invokeMaskCallback(final ResultCallback<Float> callback) {
        // Does nothing until both bitmaps exist.
        if (sourceBitmap == null || maskBitmap == null) {
            return;
        }
        callback.onCallback(0.5f);
    }

    /**
     * Called on the background thread from `loadMaskBitmaps`. A fresh load (`success`) or a reload
     * reapplies the full mask preparation at the effect's density. With already-loaded bitmaps,
     * `density` alone reapplies only the strength. A missing source or mask, after an
     * out-of-memory error or when segmentation finds nothing, shows a toast instead.
     */
    private void onMaskReady(final boolean reload, final ResultCallback<Float> strengthCallback,
                             final Dispersion target, final boolean density, final Boolean success) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (sourceBitmap != null && maskBitmap != null) {
            if (success || reload) {
                strengthCallback.onCallback(target.density);
            } else if (density) {
                ShaderUtils.applyStrength(sourceBitmap, maskBitmap, target.density);
                renderer.requestRender();
            }
        } else {
            ToastUtil.show(activity.getString(R.string.no_dispersion_detected));
        }
        // View updates are posted to the UI thread, while the renderer receives the effect from
        // this thread.
        activity.runOnUiThread(() -> refreshAfterApply(target));
        renderer.setDispersion(target);
    }

    private void refreshAfterApply(Dispersion target) {
        updateBigCircleRadius(target);
        updateTouchVisibility(true);
    }

    private void renderDispersion(Dispersion target) {
        if (target == null || renderer == null || sourceBitmap == null || maskBitmap == null) {
            return;
        }
        renderer.renderDispersionMasks(sourceBitmap, maskBitmap, target);
    }

    private void loadMaskAsync(ResultCallback<Boolean> callback) {
        ThreadUtil.runAsync(() -> loadMaskBitmaps(callback));
    }

    /**
     * Holding `lock` for the whole load keeps `onShown` from recycling bitmaps mid-decode. If both
     * are already present, it reports false at once, meaning nothing new was loaded. A fresh load
     * shows the loading dialog first and dismisses it on both the failure and the success path.
     */
    private void loadMaskBitmaps(ResultCallback<Boolean> callback) {
        synchronized (lock) {
            if (sourceBitmap != null && maskBitmap != null) {
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }

            activity.runOnUiThread(() -> applyDispersionLogic());

            Bitmap source;
            try {
                // Sampling by 2 halves each dimension of file-based images on mid and low devices.
                // Content URIs are decoded through `decodeUri` instead.
                int inSampleSize = PerformanceUtil.isMidLowDevice() ? 2 : 1;
                source = MediaPathHelper.isContentUri(mediaInfo.mediaPath)
                        ? BitmapUtils.decodeUri(activity, Uri.parse(mediaInfo.mediaPath), 0, 0)
                        : BitmapUtils.decodeFileSampled(mediaInfo.mediaPath, inSampleSize);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> dismissDispersionDialog());
                if (callback != null) {
                    callback.onCallback(false);
                }
                return;
            }

            // Segments the decoded photo into a mask, then releases the segmenter.
            Bitmap mask = SegmentManager.commonSegBm(source);
            SegmentManager.releaseCommon();

            if (mask != null) {
                // Shrinks the mask to an eighth of its width before use; a 1080-pixel-wide mask
                // becomes 135 wide.
                int targetWidth = mask.getWidth() / 8;
                mask = ShaderUtils.scaleBitmap(mask, targetWidth, 0, true);
            }

            sourceBitmap = source;
            maskBitmap = mask;
            // All three mask fields point to the same bitmap after a fresh load, which the brush
            // check in `onDoneClicked` relies on.
            backupMaskBitmap = mask;
            originalMaskBitmap = mask;

            activity.runOnUiThread(() -> dismissDispersionDialog());
            if (callback != null) {
                callback.onCallback(true);
            }
        }
    }

    /**
     * Hides the favourite button when nothing is applied; otherwise its selected state mirrors
     * whether the effect is stored as a favourite.
     */
    private void updateFavoriteState() {
        if (dispersion == null) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setSelected(DispersionManager.isFavorite(dispersion));
    }

    private void bindFavoriteClick() {
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));
    }

    private void onFavoriteClicked(View v) {
        if (dispersion == null) {
            return;
        }
        // Group emptiness and both adapter indices are read before the favourite is removed.
        // Comparing emptiness afterwards tells whether the favourites group row disappeared, and
        // the indices are still valid for the removal notifications.
        if (DispersionManager.isFavorite(dispersion)) {
            DispersionGroup group = DispersionManager.getFavoriteGroup();
            int groupIndex = groupAdapter.indexOfCategory(group.category);
            boolean removedGroup = group.isEmpty();
            Dispersion favorite = DispersionManager.getFavorite(dispersion);
            int effectIndex = effectAdapter.positionOf(favorite);
            boolean removed = DispersionManager.removeFavorite(dispersion);
            if (removedGroup != group.isEmpty()) {
                groupAdapter.notifyGroupRemoved(groupIndex);
            }
            if (removed) {
                effectAdapter.notifyDispersionRemoved(effectIndex);
            }
            // When the applied effect is itself the favourite entry, its selection is cleared and
            // nothing remains applied.
            if (favorite == dispersion) {
                effectAdapter.dispatchSelection(null);
                dispersion = null;
            }
            ToastUtil.show(activity.getString(R.string.collect_remove));
        } else {
            // When favourites are full, a confirmation dialog is shown instead and nothing is
            // added.
            if (DispersionManager.isFavoriteFull()) {
                showRemoveConfirm();
                return;
            }
            DispersionGroup group = DispersionManager.getFavoriteGroup();
            int groupIndex = groupAdapter.indexOfCategory(group.category);
            // Emptiness is checked before adding so that the first favourite inserts the group
            // row.
            boolean removedGroup = group.isEmpty();
            Dispersion favorite = DispersionManager.addFavorite(dispersion);
            if (removedGroup != group.isEmpty()) {
                groupAdapter.notifyGroupInserted(groupIndex);
            }
            if (favorite != null) {
                effectAdapter.notifyDispersionAdded(favorite);
            }
            ToastUtil.show(DispersionManager.getFavoriteCount() == 40 ?
                    String.format(activity.getString(R.string.collect_max_tip), 50) :
                    activity.getString(R.string.collect_suc));

            if (dispersion != null && dispersion.category != null) {
                String favoriteLog = String.format("collect_dispersion_%s_%s", dispersion.category, dispersion.name);
                AnalyticsHelper.logEventWithParams("资源使用情况统计", favoriteLog, "1.9.0");
            }
        }
        updateFavoriteState();
        AnalyticsHelper.logParamEvent("click_favourite", "1.9.0");
    }

    private void showRemoveConfirm() {
        if (favoriteDialog == null) {
            favoriteDialog = new CollectTipDialog(activity);
        }
        favoriteDialog.setOnDoneListener(this::onConfirmRemove);
        favoriteDialog.show();
    }

    /**
     * Confirming switches the group list to the favourites category, if it exists.
     */
    private void onConfirmRemove(DialogInterface dialog, int which) {
        DispersionGroup favorite = DispersionManager.getFavoriteGroup();
        if (favorite != null) {
            groupAdapter.selectCategory(favorite.category);
        }
    }

    @Override
    public void onRefresh() {
        if (effectAdapter == null) {
            return;
        }
        effectAdapter.notifyDataSetChanged();
    }

    private void bindTutorialClick() {
        tutorialButton.setOnClickListener(v -> onTutorialClicked(v));
    }

    /**
     * A cached tutorial file is shown immediately. Otherwise a cancellable loading dialog is shown
     * while the file downloads, and the download callback decides what happens next.
     */
    private void onTutorialClicked(View v) {
        AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_tutorial_click");
        NewResConfig.NewPopRes res = tutorialRes;
        SegmentCallback showTutorial = () -> showTutorial(res);

        File tutorialFile = NewResManager.getPopResFile(res);
        if (tutorialFile.exists()) {
            showTutorial.onCallback();
            return;
        }

        showDispersionDialog(true);
        String url = NewResManager.getPopResUrl(res);
        DownloadManager.getInstance().download("", url, tutorialFile, (p, c, max, s) -> onTutorialDownloaded(showTutorial, p, c, max, s));
    }

    private void showTutorial(NewResConfig.NewPopRes res) {
        AnalyticsHelper.logSanitizedEvent("Edit", "dispersion_tutorial");
        new TutorialResDialog(activity, res).show();
    }

    /**
     * Only FAIL and SUCCESS are handled; other states are ignored. On failure the toast is shown
     * before the activity check, and the dialog is dismissed only if the activity is still alive.
     */
    private void onTutorialDownloaded(SegmentCallback callback, String p, long c, long max, DownloadState s) {
        if (s == DownloadState.FAIL) {
            ToastUtil.show(activity.getString(R.string.network_error));
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> dismissDispersionDialog());
        } else if (s == DownloadState.SUCCESS) {
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> runTutorialCallback(callback));
        }
    }

    private void runTutorialCallback(final SegmentCallback callback) {
        dismissDispersionDialog();
        callback.onCallback();
    }

    private void bindBrushClick() {
        brushButton.setOnClickListener(v -> onBrushClicked(v));
    }

    /**
     * The button is disabled until the editor has been launched, which blocks double taps;
     * `openMaskEditor` re-enables it through `post`.
     */
    private void onBrushClicked(final View v) {
        v.setEnabled(false);
        ThreadUtil.runAsync(() -> openMaskEditor(v));
    }

    /**
     * Runs off the UI thread. It writes the current mask to a cache file and passes that path, the
     * image path and the output folder to the brush editor, using request code 101, which
     * `onActivityResult` matches.
     */
    private void openMaskEditor(View v) {
        String cachePath = activity.getCacheDir() + java.io.File.separator + "dispersion" + java.io.File.separator;
        String maskPath = cachePath + "brush_mask.jpg";
        BitmapUtils.saveBitmap(maskBitmap, maskPath);

        Intent intent = new Intent(activity, DrawMaskActivity.class);
        intent.putExtra("imagePath", mediaInfo.mediaPath);
        intent.putExtra("maskPath", maskPath);
        intent.putExtra("saveDir", cachePath);
        intent.putExtra("maskFromType", 0);
        activity.startActivityForResult(intent, 101);
        v.post(() -> enableView(v));
    }

    private static void enableView(View v) {
        v.setEnabled(true);
    }

    /**
     * Accepts only request 101 with a successful result and an existing mask file. The mask is
     * decoded at full size and the effect is reapplied with `reload`, so strength is recomputed on
     * the new mask. Decode failures are logged and the previous mask stays.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String maskPath = data.getStringExtra("maskPath");
            if (maskPath != null && new File(maskPath).exists()) {
                try {
                    maskBitmap = BitmapUtils.decodeFileSampled(maskPath, 1);
                    applyDispersionWithFlag(dispersion, true);
                } catch (OutOfMemoryError e) {
                    LogUtils.logError("EditDispersionPanel", "onActivityResult OutOfMemoryError: ", e);
                } catch (Exception e) {
                    LogUtils.logError("EditDispersionPanel", "onActivityResult: ", e);
                }
            }
        }
    }

    @Override
    public void onShown() {
        // Recycles and clears the source, mask and backup bitmaps under `lock`. Because the fields
        // are now null, the next `loadMaskBitmaps` decodes and segments the photo again.
        synchronized (lock) {
            BitmapUtils.recycleBitmap(sourceBitmap);
            sourceBitmap = null;
            BitmapUtils.recycleBitmap(maskBitmap);
            maskBitmap = null;
            BitmapUtils.recycleBitmap(backupMaskBitmap);
            backupMaskBitmap = null;
        }
        DispersionManager.saveFavoritesIfChanged();
    }

    /**
     * Logs save events only when an effect is applied, adding a favourite-specific event when it
     * came from favourites with a known origin category.
     */
    public void onEditDone() {
        if (dispersion != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done_with_dispersion");
            AnalyticsHelper.logEventWithParams(mediaInfo.mediaType, "edit_done with dispersion", "1.9.5");

            String logSave = String.format("save_dispersion_%s", dispersion.name);
            AnalyticsHelper.logDomesticResource("资源保存的统计", logSave);
            if (dispersion.favorite && dispersion.originCategory != null) {
                String logSaveFavourite = String.format("save_dispersion_favourite_%s_%s", dispersion.originCategory, dispersion.name);
                AnalyticsHelper.logEventWithParams("资源保存的统计", logSaveFavourite, "1.9.0");
            }
            dispersion.sendFirebaseResEvent(mediaInfo.mediaType, "保存");
        }
    }
}
