/*
 * Runs the editor's effect panel: a strip of effect groups above a strip of effects, plus done,
 * cancel and favorite buttons. The views are inflated lazily on first show, and the effect lists
 * load on a worker thread before being handed to the adapters on the UI thread. Picking an effect
 * clears the previous one, then pushes the new effect's images, LUTs and shaders into the preview
 * renderer and may add overlay views to a shared frame. Playback callbacks are throttled and drive
 * those overlay views' timing. Group selections requested before loading finishes are queued and
 * run once the data arrives.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.adapter.BaseAdapter;
import com.prilaren.xefx.adapter.EffectAdapter;
import com.prilaren.xefx.adapter.EffectGroupAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PrismEffect;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.StickerEffect;
import com.prilaren.xefx.bean.VideoEffect;
import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.dialog.CollectTipDialog;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.media.shader.ShaderUtil;
import com.prilaren.xefx.util.AnimUtil;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.view.SmoothLinearLayoutManager;
import com.prilaren.xefx.view.effectview.EffectImageView;
import com.prilaren.xefx.view.effectview.EffectViewFactory;
import com.prilaren.xefx.view.fxsticker.FxStickerConfig;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

public class EffectPanel extends BasePanel {
    private EditActivity activity;
    private MediaInfo mediaInfo;

    private ImageView favoriteButton;
    private CollectTipDialog favoriteDialog;

    /**
     * Doubles as the "already initialized" flag: initViews returns early once this is set, so the
     * ViewStub is inflated only once.
     */
    private RelativeLayout panelLayout;
    private SmartRecyclerView groupList;
    private SmartRecyclerView itemList;
    private ImageView cancelButton;
    private ImageView doneButton;

    private EffectGroupAdapter groupAdapter;
    private EffectAdapter itemAdapter;

    /**
     * Created lazily and guarded by the synchronized postPending/runPendingTasks pair, since
     * requests may arrive before the lists have loaded.
     */
    private List<Runnable> pendingTasks;
    /**
     * Set on the UI thread once the adapters hold data; selectGroupLater reads it to decide
     * whether queued tasks can run right away.
     */
    private volatile boolean effectsLoaded;

    /**
     * The effect shown in the preview, or null when none is applied; applyEffect is the only path
     * that sets it to a non-null value.
     */
    public EffectBean currentEffect;
    /**
     * Snapshot taken each time the panel opens, so cancel can restore what was applied before this
     * session.
     */
    private EffectBean previousEffect;

    /**
     * Only read here, never assigned, so it must be set before any effect is applied; the view,
     * video and prism paths call it without a null check.
     */
    public VideoPreviewDrawer renderer;

    /**
     * Frame that holds the overlay views added for view and sticker effects; it is also what the
     * renderer is given through setOverlay.
     */
    private FrameLayout overLayer;
    private EffectImageView effectView;
    private FxStickerView stickerView;

    public EffectPanel(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Safe to call repeatedly; every public entry that touches the views goes through
     * setPanelVisible, which calls this first.
     */
    private void initViews() {
        if (panelLayout != null) {
            return;
        }
        ((ViewStub) activity.findViewById(R.id.stub_effect_panel)).inflate();
        panelLayout = activity.findViewById(R.id.rl_effect_panel);
        groupList = activity.findViewById(R.id.rv_effect_groups);
        itemList = activity.findViewById(R.id.rv_effect_items);
        cancelButton = activity.findViewById(R.id.iv_effect_cancel);
        doneButton = activity.findViewById(R.id.iv_effect_done);
        overLayer = activity.findViewById(R.id.fl_effect_over_layer);
        overLayer.setVisibility(View.VISIBLE);

        favoriteButton = panelLayout.findViewById(R.id.iv_effect_favorite);

        // Adapters must exist before the listeners are bound below, because the scroll and click
        // callbacks call into both adapters.
        initAdapters();
        initScrollListener();
        bindDoneListener();
        bindCancelListener();
        bindFavoriteListener();
    }


    private void initAdapters() {
        // group:
        groupAdapter = new EffectGroupAdapter();
        // The first group starts selected so the group strip has a highlight before any scrolling
        // happens.
        groupAdapter.setSelectedPosition(0);
        groupList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        groupList.setHasFixedSize(true);
        // Change animations are turned off so that re-binding a selected item does not cross-fade.
        // The cast assumes the list still has its default animator.
        DefaultItemAnimator animator1 = ((DefaultItemAnimator) groupList.getItemAnimator());
        animator1.setSupportsChangeAnimations(false);
        groupList.setAdapter(groupAdapter);

        // item:
        itemAdapter = new EffectAdapter(mediaInfo);
        itemList.setLayoutManager(new SmoothLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemList.setHasFixedSize(true);
        DefaultItemAnimator animator2 = ((DefaultItemAnimator) itemList.getItemAnimator());
        animator2.setSupportsChangeAnimations(false);
        itemList.setAdapter(itemAdapter);

        // Loading the config happens off the UI thread; the adapters stay empty until
        // updateAdapters runs.
        ThreadUtil.runAsync(this::loadEffects);

        initGroupCallbacks();
        initItemCallbacks();
    }

    /**
     * Runs on a worker thread. It reads both lists first, then skips the UI hop if the activity
     * has gone away meanwhile, so no adapter is touched on a dead screen.
     */
    private void loadEffects() {
        List<EffectGroupBean> groups = EffectConfigUtil.getGroups();
        List<EffectBean> effects = EffectConfigUtil.getAllEffects();

        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> updateAdapters(groups, effects));
    }

    /**
     * Runs on the UI thread. The flag is set before the pending tasks are posted, so a
     * selectGroupLater call arriving after this point posts its own run instead of waiting
     * forever.
     */
    private void updateAdapters(List<EffectGroupBean> groups, List<EffectBean> effects) {
        groupAdapter.setGroups(groups);
        itemAdapter.setEffects(effects);
        effectsLoaded = true;
        // Posting rather than calling directly lets the item list process the new data before
        // queued group selections act on it.
        itemList.post(this::runPendingTasks);
    }

    /**
     * Showing the panel records the current effect for cancel, then slides the layout in from
     * 200dp above; hiding slides it back up the same distance.
     */
    public void setPanelVisible(boolean isShow) {
        initViews();
        if (isShow) {
            this.previousEffect = currentEffect;
            AnimUtil.slideIn(panelLayout, ScreenUtil.dpToPx(-200.0f), 0);
            AnalyticsHelper.logSanitizedEvent("Edit", "layout_enter");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "layout_enter", "1.9.5");
        } else {
            AnimUtil.slideOut(panelLayout, 0, ScreenUtil.dpToPx(-200.0f));
        }
    }

    public void bindDoneListener() {
        doneButton.setOnClickListener(this::onDoneClick);
    }
    /**
     * Keeps the applied effect as it is; the extra "edit done" event is logged only when an effect
     * is actually applied.
     */
    private void onDoneClick(View v) {
        setPanelVisible(false);
        activity.showMainControls();
        AnalyticsHelper.logSanitizedEvent("Edit", "layout_done");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "layout_done", "1.9.5");
        if (currentEffect != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "layout_edit done");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "layout_edit done", "1.9.5");
        }
        activity.reportToolDone();
    }

    private void bindCancelListener() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }
    /**
     * Reverts the preview to the effect captured when the panel opened, including null, and moves
     * the list selection and favorite button to match.
     */
    private void onCancelClick(View v) {
        setPanelVisible(false);
        activity.showMainControls();
        applyEffect(previousEffect);
        itemAdapter.selectEffect(previousEffect);
        updateFavoriteState();
        AnalyticsHelper.logSanitizedEvent("Edit", "layout_back");
        AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "layout_back", "1.9.5");
    }

    /**
     * Tapping a group centres it in the group strip and jumps the item strip to the first effect
     * in that category. A result of -1 means no effect carries that category, so the item strip
     * stays where it is.
     */
    private void initGroupCallbacks() {
        groupAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<EffectGroupBean>() {
            @Override
            public void onItemClickWithLock(int position, EffectGroupBean item, boolean isLocked) {
                if (itemAdapter == null) {
                    return;
                }
                groupList.scrollToCenter(position);
                int firstCategory = itemAdapter.indexOfCategory(item.category);
                if (firstCategory == -1) {
                    return;
                }
                itemList.scrollToStart(firstCategory);
            }
        });
    }
    /**
     * Locked effects open the pro screen instead of being applied; unlocked ones start playback
     * and replace the current effect.
     */
    private void initItemCallbacks() {
        itemAdapter.setItemClickListener(new BaseAdapter.SimpleItemClickListener<EffectBean>() {
            @Override
            public void onItemClickWithLock(int position, EffectBean item, boolean isLocked) {
                itemList.scrollToCenter(position);

                if (isLocked) {
                    // Four fixed slots of event pairs are passed on. Slots 0, 2 and 3 are filled
                    // only when the item is known, and slot 1 only when the activity has a source
                    // resource, so any slot may stay null.
                    StringPair[] enterEvents = new StringPair[4];
                    StringPair[] unlockEvents = new StringPair[4];
                    if (item != null) {
                        // pro event
                        String categoryEnter = String.format("subscription_%s_enter", item.category);
                        String categoryUnlock = String.format("subscription_%s_unlock", item.category);
                        enterEvents[0] = new StringPair(categoryEnter);
                        unlockEvents[0] = new StringPair(categoryUnlock);

                        // fx res
                        enterEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购进入"));
                        unlockEvents[2] = new StringPair("资源中心", item.getFirebaseResEvent(null, "内购解锁"));
                        enterEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购进入"));
                        unlockEvents[3] = new StringPair("资源中心", item.getFirebaseResEvent(mediaInfo.mediaType, "内购解锁"));
                    }
                    // subscription source
                    if (activity.newPopRes != null) {
                        String enterEvent = String.format("subscription_from_new_%s_%s", activity.newPopRes.resType, activity.newPopRes.resName);
                        String unlockEvent = String.format("subscription_from_new_%s_%s_unlock", activity.newPopRes.resType, activity.newPopRes.resName);
                        enterEvents[1] = new StringPair(enterEvent);
                        unlockEvents[1] = new StringPair(unlockEvent);
                    }
                    ProActivity.start(activity, 9, enterEvents, unlockEvents);
                } else {
                    activity.play();
                    applyEffect(item);
                    updateFavoriteState();

                    // Click analytics need a category. The second event is logged only for
                    // favorites whose original category is known.
                    if (item != null && item.category != null) {
                        AnalyticsHelper.logDomesticResource("资源点击的统计", String.format("click_layout_%s_%s", item.category, item.displayName));
                        if (item.favorite && item.originCategory != null) {
                            AnalyticsHelper.logEventWithParams("资源使用情况统计", String.format("click_layout_%s_%s", item.originCategory, item.displayName), "1.9.0");
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the group strip in step with the item strip: whichever effect sits nearest the list's
     * centre decides which group is highlighted.
     */
    private void initScrollListener() {
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Rough middle from the visible range. For example, first 4 and last 9 give (4 +
                // 9) / 2.0 = 6.5, which truncates to 6.
                int centerPosition = (int) ((layoutManager.findFirstVisibleItemPosition() + lastPosition) / 2.0f);
                // At the very start of the list the first position is used directly, so the first
                // group is chosen even when a later item is closer to the centre.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    centerPosition = 0;
                } else {
                    float listCenterX = itemList.getWidth() / 2.0f;
                    float min = itemList.getWidth();
                    int middle = centerPosition;
                    // Refines the rough middle by checking it and its two neighbours, 5 to 7 in
                    // the example, and keeping whichever view's horizontal centre lies closest to
                    // the list's centre. Views that are not laid out return null and are skipped.
                    for (int p = middle - 1; p < middle + 2; p++) {
                        View view = layoutManager.findViewByPosition(p);
                        if (view != null) {
                            float viewCenterX = (view.getLeft() + view.getWidth() / 2.0f);
                            float distance = Math.abs(viewCenterX - listCenterX);
                            if (distance < min) {
                                centerPosition = p;
                                min = distance;
                            }
                        }
                    }
                }

                // List positions are one ahead of the adapter's effect index, so position 0
                // becomes -1. When getEffect yields null the group selection is left unchanged.
                centerPosition -= 1;
                int categoryIndex = -1;
                EffectBean effect = itemAdapter.getEffect(centerPosition);
                if (effect != null) {
                    categoryIndex = groupAdapter.selectCategory(effect.category);
                }
                if (categoryIndex != -1) {
                    groupList.scrollToCenter(categoryIndex);
                }
            }
        });
    }

    // --- effect apply ---

    private void applyEffect(EffectBean effect) {
        // Release must come before the assignment, because releaseEffect itself sets currentEffect
        // to null. A null effect therefore just clears everything.
        releaseEffect();
        currentEffect = effect;
        if (effect == null) {
            return;
        }

        // One effect may carry several parts; each apply method returns early when its part is
        // absent. They run in a fixed order, so a later part's LUT or blend images can replace an
        // earlier one's.
        applyViewEffect(effect);

        applyVideoEffect(effect);

        applyPrismEffect(effect);

        applyStickerEffect(effect);
    }

    private void applyViewEffect(EffectBean effect) {
        if (effect == null || effect.viewEffect == null) {
            return;
        }
        ViewEffectBean viewEffect = effect.viewEffect;

        // render module
        List<BlendImage> effectImages = viewEffect.getEffectBlendImages();
        if (effectImages != null) {
            renderer.setEffectBlendImages(effectImages);
        }
        List<BlendImage> lutImages = viewEffect.getLutBlendImages();
        if (lutImages != null && lutImages.size() > 0) {
            // Only the first LUT image is used, and the intensity is forced to full.
            renderer.setLutImage(lutImages.get(0).getImagePath());
            renderer.setLutOpacity(lutImages.get(0).opacity);
            renderer.setLutIntensity(1.0f);
        }

        if (viewEffect.layerShader != null) {
            // Type 3 gets a plain layer shader; every other type gets the strength variant at 0.5.
            if (viewEffect.layerShader.type == 3) {
                renderer.setLayerShader(viewEffect.layerShader.shaderName);
            } else {
                renderer.setLayerShaderStrength(viewEffect.layerShader.shaderName, false, 0.5f);
            }
        }

        // At most one of the listed shaders is applied, the first non-null one in this order; hazy
        // counts only when none of the others is present. Grain is checked separately and can
        // stack on any of them.
        if (viewEffect.hasEffectParam()) {
            if (viewEffect.effectParams.VHSParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.VHS, viewEffect.effectParams.getVHSParams());
            } else if (viewEffect.effectParams.VHS2Params != null) {
                renderer.applyShader(ShaderUtil.ShaderType.VHS2, viewEffect.effectParams.getVHS2Params());
            } else if (viewEffect.effectParams.radialBlurParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.RADIAL_BLUR, viewEffect.effectParams.getRadialBlurParams());
            } else if (viewEffect.effectParams.aroundBlurParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.AROUND_BLUR, viewEffect.effectParams.getAroundBlurParams());
            } else if (viewEffect.effectParams.filmParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.FILM, viewEffect.effectParams.getFilmParams());
            } else if (viewEffect.effectParams.blurParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.BLUR, viewEffect.effectParams.getBlurParams());
            } else if (viewEffect.effectParams.hazyParams != null) {
                renderer.applyHazy(viewEffect.effectParams.getHazyParams());
            }

            if (viewEffect.effectParams.grainParams != null) {
                renderer.applyGrain(viewEffect.effectParams.getGrainParams());
            }
        }

        // layout module
        EffectImageView view = EffectViewFactory.createView(activity, viewEffect);
        if (view != null) {
            // Sized from the overlay's current dimensions, which are zero if the frame has not
            // been laid out yet.
            view.applyEffect(viewEffect, overLayer.getWidth(), overLayer.getHeight());
            overLayer.addView(view, view.getMatchParentParams());

            renderer.setOverlay(overLayer);
            renderer.setBeAffected(viewEffect.beAffected);
            effectView = view;
        }
    }

    private void applyVideoEffect(EffectBean effect) {
        // Skipped when the video part is missing or reports that it does not exist.
        if (effect == null || effect.videoEffect == null || !effect.videoEffect.isExist()) {
            return;
        }
        VideoEffect videoEffect = effect.videoEffect;

        // The video starts from time 0.
        renderer.applyVideo(videoEffect, 0L);

        List<BlendImage> lutImages = videoEffect.getLutBlendImages();
        if (lutImages != null && lutImages.size() > 0) {
            renderer.setLutImage(lutImages.get(0).getImagePath());
            renderer.setLutOpacity(lutImages.get(0).opacity);
        }

        List<BlendImage> effectImages = videoEffect.getEffectBlendImages();
        if (effectImages != null && effectImages.size() > 0) {
            renderer.setEffectBlendImages(effectImages);
        }

        // effect params
        if (videoEffect.hasEffectParam()) {
            // Unlike the view path, hazy is applied alongside the shader chain here and gets an
            // explicit 1f argument.
            if (videoEffect.effectParams.hazyParams != null) {
                renderer.applyHazy(videoEffect.effectParams.getHazyParams(1f));
            }

            if (videoEffect.effectParams.grainParams != null) {
                renderer.applyGrain(videoEffect.effectParams.getGrainParams());
            }

            if (videoEffect.effectParams.VHSParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.VHS, videoEffect.effectParams.getVHSParams());
            } else if (videoEffect.effectParams.VHS2Params != null) {
                renderer.applyShader(ShaderUtil.ShaderType.VHS2, videoEffect.effectParams.getVHS2Params());
            } else if (videoEffect.effectParams.radialBlurParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.RADIAL_BLUR, videoEffect.effectParams.getRadialBlurParams());
            } else if (videoEffect.effectParams.aroundBlurParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.AROUND_BLUR, videoEffect.effectParams.getAroundBlurParams());
            } else if (videoEffect.effectParams.filmParams != null) {
                renderer.applyShader(ShaderUtil.ShaderType.FILM, videoEffect.effectParams.getFilmParams());
            }
        }

        // shader
        if (videoEffect.layerShader != null) {
            // Only layer shader types 3 and 0 are handled here; any other type is ignored, whereas
            // the view path treats every non-3 type as strength 0.5.
            if (videoEffect.layerShader.type == 3) {
                renderer.setLayerShader(videoEffect.layerShader.shaderName);
            } else if (videoEffect.layerShader.type == 0) {
                renderer.setLayerShaderStrength(videoEffect.layerShader.shaderName, false, 0.5f);
            }
        }
    }

    /**
     * Public, but it can still be reached through applyEffect, which has already released whatever
     * was applied before.
     */
    public void applyPrismEffect(EffectBean effect) {
        if (effect == null || effect.prismEffect == null) {
            return;
        }
        PrismEffect prismEffect = effect.prismEffect;
        renderer.applyPrism(prismEffect, false);

        List<BlendImage> lutImages = prismEffect.getLutBlendImages();
        if (lutImages != null && lutImages.size() > 0) {
            renderer.setLutImage(prismEffect.getLutBlendImages().get(0).getImagePath());
            renderer.setLutOpacity(lutImages.get(0).opacity);
        }
    }

    /**
     * Expects a non-null effect, which applyEffect guarantees, and does nothing if the renderer
     * has not been set yet.
     */
    private void applyStickerEffect(EffectBean effect) {
        if (effect.stickerEffect == null || renderer == null) {
            return;
        }
        StickerEffect stickerEffect = effect.stickerEffect;
        FxStickerConfig config = stickerEffect.generateFxSticker(effect.id);
        FxStickerView sticker = new FxStickerView(activity);
        sticker.setSticker(config, overLayer.getWidth(), overLayer.getHeight());
        // Both -1 values are MATCH_PARENT, so the sticker covers the whole overlay frame.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        overLayer.addView(sticker, lp);

        renderer.setOverlay(overLayer);

        // The field is set only after the sticker has been posted, so seekEffects leaves it alone
        // until then.
        sticker.post(() -> attachStickerView(sticker));

        List<BlendImage> lutImages = stickerEffect.getLutBlendImages();
        if (lutImages != null && lutImages.size() > 0) {
            renderer.setLutImage(lutImages.get(0).getImagePath());
            renderer.setLutOpacity(lutImages.get(0).opacity);
        }
    }
    /**
     * Ignored once the activity is finishing, so a sticker posted just before the screen closes is
     * never stored.
     */
    private void attachStickerView(FxStickerView sticker) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        stickerView = sticker;
    }

    /**
     * Each field is cleared before its view is detached, so a seek running in the middle of this
     * sees null rather than a removed view.
     */
    private void releaseEffect() {
        if (renderer != null) {
            renderer.clear();
        }

        if (effectView != null) {
            EffectImageView v = effectView;
            effectView = null;
            overLayer.removeView(v);
        }

        if (stickerView != null) {
            FxStickerView s = stickerView;
            stickerView = null;
            overLayer.removeView(s);
        }

        currentEffect = null;
    }

    /**
     * All three playback callbacks funnel into the same throttle. Only the position and start time
     * are used, and the frame and end times are ignored.
     */
    public void onPlaybackTick(long posUs, long frameTimeUs, long startTimeUs, long endTimeUs) {
        throttleSeek(posUs, startTimeUs);
    }

    public void onPlaybackSeek(long posUs, long frameTimeUs, long startTimeUs, long endTimeUs) {
        throttleSeek(posUs, startTimeUs);
    }

    public void onPlaybackProgress(long posUs, long frameTimeUs, long startTimeUs, long endTimeUs) {
        throttleSeek(posUs, startTimeUs);
    }

    /**
     * Wall-clock time of the last accepted seek. It starts at 0, so the first callback always gets
     * through.
     */
    private long lastApplyTime;
    private void throttleSeek(long posUs, long startUs) {
        long now = System.currentTimeMillis();
        // Allows at most one refresh per 500 ms. Calls at 0, 200 and 600 ms: the first and third
        // run, and the second is dropped.
        if (now - lastApplyTime < 500) {
            return;
        }
        lastApplyTime = now;

        ThreadUtil.runOnUiThread(() -> seekEffects(posUs, startUs));
    }

    // The sticker time is the offset from startUs, looped over the sticker's duration.
    private void seekEffects(long posUs, long startUs) {
        if (effectView != null) {
            effectView.refresh();
        }

        if (stickerView != null) {
            // For example, a position of 7,500,000us, a start of 1,000,000us and a duration of
            // 3,000,000us give 6,500,000 % 3,000,000 = 500,000us.
            long pos = (posUs - startUs) % stickerView.getDurationUs();
            stickerView.setCurrentTime(pos);
        }
    }

    /**
     * The button is hidden when no effect is applied; otherwise its selected state shows whether
     * the current effect is a favorite.
     */
    private void updateFavoriteState() {
        if (currentEffect == null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(EffectConfigUtil.isFavorite(currentEffect));
        }
    }

    private void bindFavoriteListener() {
        favoriteButton.setOnClickListener(this::onFavoriteClick);
    }

    /**
     * Toggles the current effect in the favorites list and updates the group strip, the item
     * strip, the toast and the button to match.
     */
    private void onFavoriteClick(View view) {
        if (currentEffect == null) {
            return;
        }

        if (EffectConfigUtil.isFavorite(currentEffect)) {
            // 移除收藏.
            EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();
            // Indices and the empty state are read before the removal, because removing the
            // favorite shifts positions and can empty the group.
            int removeGroupIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean beforeEmpty = favoriteGroup.isEmpty();
            EffectBean oldFavoriteEffect = EffectConfigUtil.getFavorite(currentEffect);
            int removeIndex = itemAdapter.positionOf(oldFavoriteEffect);
            boolean removeEffect = EffectConfigUtil.removeFavorite(currentEffect);

            // view update:
            if (beforeEmpty != favoriteGroup.isEmpty()) {
                // 收藏group状态改变.
                groupAdapter.onItemRemoved(removeGroupIndex);
            }
            if (removeEffect) {
                // 收藏列表有移除.
                itemAdapter.notifyEffectRemoved(removeIndex);
            }
            // When the removed favorite is the applied effect itself, the selection is cleared and
            // currentEffect goes to null without releasing the preview.
            if (oldFavoriteEffect == currentEffect) {
                // 移除当前使用的item.
                itemAdapter.dispatchSelection(null);
                currentEffect = null;
            }

            ToastUtil.show(activity.getString(R.string.collect_remove));

        } else {
            // 添加收藏.
            if (EffectConfigUtil.isFavoriteFull()) {
                showFavoriteDialog();
                return;
            }

            EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();
            int removeGroupIndex = groupAdapter.indexOfCategory(favoriteGroup.category);
            boolean beforeEmpty = favoriteGroup.isEmpty();

            EffectBean newFavoriteEffect = EffectConfigUtil.addFavorite(currentEffect);

            // view update:
            if (beforeEmpty != favoriteGroup.isEmpty()) {
                // 收藏group状态改变.
                groupAdapter.onItemInserted(removeGroupIndex);
            }
            if (newFavoriteEffect != null) {
                // 收藏列表有添加.
                itemAdapter.notifyEffectAdded(newFavoriteEffect);
            }

            String toast = "";
            // Reaching the limit shows the max-count tip instead of the plain success message.
            if (EffectConfigUtil.getFavoriteCount() == 40) {
                toast = String.format(activity.getString(R.string.collect_max_tip), 50);
            } else {
                toast = activity.getString(R.string.collect_suc);
            }
            ToastUtil.show(toast);

            if (currentEffect != null && currentEffect.category != null) {
                AnalyticsHelper.logEventWithParams("资源使用情况统计", String.format("collect_layout_%s_%s", currentEffect.category, currentEffect.displayName), "1.9.0");
            }
        }

        updateFavoriteState();
        AnalyticsHelper.logParamEvent("click_favourite", "1.9.0");
    }
    /**
     * The dialog is created once and reused; the listener is set again on every show.
     */
    private void showFavoriteDialog() {
        if (favoriteDialog == null) {
            favoriteDialog = new CollectTipDialog(activity);
        }
        favoriteDialog.setOnDoneListener(this::onFavoriteDialogConfirm);
        favoriteDialog.show();
    }
    /**
     * Confirming jumps the group strip to the favorites group, if one exists.
     */
    private void onFavoriteDialogConfirm(DialogInterface dialog, int which) {
        EffectGroupBean favoriteGroup = EffectConfigUtil.getFavoriteGroup();
        if (favoriteGroup != null) {
            groupAdapter.selectByCategory(favoriteGroup.category);
        }
    }

    /**
     * Null tasks are dropped. Tasks run in the order added, and only when runPendingTasks is
     * called.
     */
    private synchronized void postPending(Runnable task) {
        if (task == null) return;

        if (pendingTasks == null) pendingTasks = new ArrayList<>(2);
        pendingTasks.add(task);
    }
    /**
     * Runs on the UI thread through itemList.post. The list is cleared and dropped afterwards, so
     * each task runs once.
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
     * Queues the selection first, then triggers a run only if the lists are already loaded;
     * otherwise updateAdapters runs it after loading.
     */
    public void selectGroupLater(String groupCategory, String tag) {
        postPending(() -> selectGroup(groupCategory));
        if (effectsLoaded) {
            itemList.post(this::runPendingTasks);
        }
    }
    /**
     * Does nothing for a null category or before the adapters exist.
     */
    private void selectGroup(String category) {
        if (category == null || groupAdapter == null) {
            return;
        }

        groupAdapter.selectByCategory(category);
    }

    @Override
    public void onRefresh() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShown() {
        EffectConfigUtil.saveFavoritesIfChanged();
    }

    /**
     * Logs save analytics only when an effect is applied, with an extra event for favorites whose
     * original category is known.
     */
    public void reportEditDone() {
        if (currentEffect != null) {
            AnalyticsHelper.logSanitizedEvent("Edit", "edit_done_with_layout");
            AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done with layout", "1.9.5");
            AnalyticsHelper.logDomesticResource("资源保存的统计", String.format("save_layout_%s_%s", currentEffect.category, currentEffect.displayName));
            if (currentEffect.favorite && currentEffect.originCategory != null) {
                AnalyticsHelper.logEventWithParams("资源保存的统计", String.format("save_layout_favourite_%s_%s", currentEffect.originCategory, currentEffect.displayName), "1.9.0");
            }
        }
    }
}
