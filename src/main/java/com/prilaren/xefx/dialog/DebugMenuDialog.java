/*
 * A debug menu dialog whose buttons each close the dialog or open another and then act on shared
 * app state: they toggle or reset flags held in ProManager, clear the record of pop-ups already
 * shown, show an ad summary, or export resource data as JSON files in the app cache directory.
 * Each button is wired to one private handler in bindListeners, which must run after
 * setContentView so the views exist. Two export handlers pass their work to ThreadUtils.post. The
 * view that was clicked is kept only to reach a Context for the cache path.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.AdConfigs;
import com.prilaren.xefx.activity.Refreshable;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.CameraFxManager;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.util.cache.TextFontManager;
import com.prilaren.xefx.util.cache.WaterFlowConfigUtil;
import com.ryzenrise.seffct.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DebugMenuDialog extends BaseDialog {

    /**
     * Kept so that ad summaries and follow-up dialogs can be built from the Activity, and so a
     * Refreshable host can be told to redraw after the unlock flag changes.
     */
    private final Activity activity;

    public DebugMenuDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test);

        // Listeners are bound only after the layout is inflated, because findViewById returns null
        // before setContentView.
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.tv_consume).setOnClickListener(this::onConsumeClicked);
        findViewById(R.id.tv_check_ad).setOnClickListener(this::onCheckAdClicked);
        findViewById(R.id.tv_unlock).setOnClickListener(this::onUnlockClicked);
        findViewById(R.id.tv_rate).setOnClickListener(this::onRateClicked);
        findViewById(R.id.tv_new).setOnClickListener(this::onNewClicked);
        findViewById(R.id.tv_res_name).setOnClickListener(DebugMenuDialog::onResNameClicked);
        findViewById(R.id.tv_res_out).setOnClickListener(this::onResOutClicked);
        findViewById(R.id.tv_music_map).setOnClickListener(this::onMusicMapClicked);
    }

    private void onCancelClicked(View v) {
        // Routes through the overridden onBackPressed, so the cancel button and the back key both
        // end in cancel() and not plain dismiss().
        onBackPressed();
    }

    private void onConsumeClicked(View v) {
        dismiss();
        // The dialog closes first, then ProManager.reset() runs; what the reset clears is up to
        // ProManager.
        ProManager.reset();
    }

    private void onCheckAdClicked(View v) {
        // The summary text is built from the Activity and shown in a separate ExplainDialog, and
        // this debug dialog stays open behind it.
        String summary = AdConfigs.buildAdSummary(activity);
        new ExplainDialog(activity)
                .setTitle("广告id校验")
                .setContent(summary)
                .show();
    }

    private void onUnlockClicked(View v) {
        dismiss();
        // Flips the current unlock flag and shows a toast naming the new state, so each press
        // toggles between on and off.
        if (ProManager.isProUnlocked()) {
            ProManager.setPro(false);
            ToastUtil.show("全解锁关闭");
        } else {
            ProManager.setPro(true);
            ToastUtil.show("全解锁打开");
        }
        // Only hosts that implement Refreshable are refreshed, so other activities keep showing
        // stale unlock state until they reload on their own.
        if (activity instanceof Refreshable) {
            ((Refreshable) activity).refresh();
        }
    }

    private void onRateClicked(View v) {
        dismiss();
        // Same toggle pattern as unlock, applied to the rate-prompt flag, but with no host
        // refresh.
        if (ProManager.isToRateAc()) {
            ProManager.setToRateAc(false);
            ToastUtil.show("评星引导关闭");
        } else {
            ProManager.setToRateAc(true);
            ToastUtil.show("评星引导打开");
        }
    }

    private void onNewClicked(View v) {
        dismiss();
        // Clears the record of which new-resource pop-ups were already shown, so they become
        // eligible to show again.
        NewResManager.clearPopResShowed();
        ToastUtil.show("上新弹窗开启");
    }

    private static void onResNameClicked(View v) {
    }

    private void onResOutClicked(View v) {
        dismiss();
        // The view is captured into the posted task only so that exportResourceConfig can reach a
        // Context for the cache directory.
        ThreadUtils.post(() -> exportResourceConfig(v));
    }

    /**
     * Collects every sticker, sky, water-flow, camera-motion, effect, font, filter, music and
     * template entry into one map and writes it as JSON. Each key joins a fixed prefix, a kind
     * label, the group category and the item name with '#', and the value is that item's cover,
     * preview or video URL. For example, pack "A" with item "b" gives a sticker key ending in
     * "#A#b".
     */
    private static void exportResourceConfig(View v) {
        // A LinkedHashMap keeps the JSON in insertion order. If two items produce the same key,
        // the later put silently replaces the earlier value.
        Map<String, String> res = new LinkedHashMap<>();

        /*
          素材列表
         */
        for (PackBean packBean : StickerPackManager.buildPackList()) {
            // Each item is stored under three keys, plain and with two extra segments inserted
            // after the prefix, all mapping to the same URL.
            for (PackBean.ItemsBean itemsBean : packBean.items) {
                res.put("xefxp#贴纸#" + packBean.pack_name + "#" + itemsBean.name, StickerPackManager.itemCoverUrl(packBean, itemsBean));
                res.put("xefxp#图片#贴纸#" + packBean.pack_name + "#" + itemsBean.name, StickerPackManager.itemCoverUrl(packBean, itemsBean));
                res.put("xefxp#视频#贴纸#" + packBean.pack_name + "#" + itemsBean.name, StickerPackManager.itemCoverUrl(packBean, itemsBean));
            }
        }

        for (SkyGroupBean groupBean : SkyConfigUtil.getGroups()) {
            for (SkyFilterBean skyFilterBean : groupBean.skyItems) {
                res.put("xefxp#天空#" + groupBean.category + "#" + skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
                res.put("xefxp#图片#天空#" + groupBean.category + "#" + skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
                res.put("xefxp#视频#天空#" + groupBean.category + "#" + skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
            }
        }

        for (WaterFlowGroupBean waterFlowGroupBean : WaterFlowConfigUtil.getAllGroups()) {
            for (WaterFlowBean waterFlowBean : waterFlowGroupBean.items) {
                res.put("xefxp#水流#" + waterFlowGroupBean.category + "#" + waterFlowBean.name, WaterFlowConfigUtil.getCoverUrl(waterFlowBean));
                res.put("xefxp#图片#水流#" + waterFlowGroupBean.category + "#" + waterFlowBean.name, WaterFlowConfigUtil.getCoverUrl(waterFlowBean));
                res.put("xefxp#视频#水流#" + waterFlowGroupBean.category + "#" + waterFlowBean.name, WaterFlowConfigUtil.getCoverUrl(waterFlowBean));
            }
        }

        for (CameraFxGroupBean cameraFxGroupBean : CameraFxManager.getGroupList()) {
            for (CameraFxBean cameraFxBean : cameraFxGroupBean.items) {
                // Camera-motion entries store CameraFxManager.getCoverPath rather than a URL
                // getter, so their values take whatever form that method returns.
                res.put("xefxp#镜头运动#" + cameraFxGroupBean.category + "#" + cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
                res.put("xefxp#图片#镜头运动#" + cameraFxGroupBean.category + "#" + cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
                res.put("xefxp#视频#镜头运动#" + cameraFxGroupBean.category + "#" + cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
            }
        }

        for (EffectGroupBean effectGroupBean : EffectConfigUtil.getGroups()) {
            for (EffectBean effectBean : effectGroupBean.items) {
                res.put("xefxp#特效#" + effectGroupBean.category + "#" + effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
                res.put("xefxp#图片#特效#" + effectGroupBean.category + "#" + effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
                res.put("xefxp#视频#特效#" + effectGroupBean.category + "#" + effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
            }
        }

        // Fonts have no group level, so their keys carry only the kind label and the font name.
        for (TextFontBean textFontBean : TextFontManager.loadFonts()) {
            res.put("xefxp#文字动画字体#" + textFontBean.name, TextFontManager.thumbnailUrl(textFontBean));
            res.put("xefxp#图片#文字动画字体#" + textFontBean.name, TextFontManager.thumbnailUrl(textFontBean));
            res.put("xefxp#视频#文字动画字体#" + textFontBean.name, TextFontManager.thumbnailUrl(textFontBean));
        }

        for (FilterGroupBean filterGroupBean : FilterManager.getGroups()) {
            for (FilterBean filterBean : filterGroupBean.filters) {
                res.put("xefxp#滤镜#" + filterGroupBean.category + "#" + filterBean.showName, FilterManager.getCoverUrl(filterBean));
                res.put("xefxp#图片#滤镜#" + filterGroupBean.category + "#" + filterBean.showName, FilterManager.getCoverUrl(filterBean));
                res.put("xefxp#视频#滤镜#" + filterGroupBean.category + "#" + filterBean.showName, FilterManager.getCoverUrl(filterBean));
            }
        }

        for (LibMusicCategory musicCategory : LibMusicManager.loadCategories()) {
            for (LibMusic musicsBean : musicCategory.musics) {
                res.put("xefxp#音乐#" + musicCategory.category + "#" + musicsBean.filename, LibMusicManager.getPreviewUrl(musicsBean));
                res.put("xefxp#图片#音乐#" + musicCategory.category + "#" + musicsBean.filename, LibMusicManager.getPreviewUrl(musicsBean));
                res.put("xefxp#视频#音乐#" + musicCategory.category + "#" + musicsBean.filename, LibMusicManager.getPreviewUrl(musicsBean));
            }
        }

        // Templates are keyed by their url field itself, and the value is the video URL derived
        // from it. The false argument is passed straight through to getTemplates.
        for (TemplateBean template : TemplateManager.getTemplates(false)) {
            res.put("xefxp#示例视频#" + template.url, TemplateManager.videoUrl(template.url));
            res.put("xefxp#图片#示例视频#" + template.url, TemplateManager.videoUrl(template.url));
            res.put("xefxp#视频#示例视频#" + template.url, TemplateManager.videoUrl(template.url));
        }

        try {
            // The JSON overwrites the same file name in the cache directory on every export.
            FileUtils.writeFile(JsonUtils.toJson(res), v.getContext().getCacheDir() + "/xefxp_resource.json");
        } catch (Exception e) {
            // A write failure is only printed, and the completion toast below is shown anyway.
            e.printStackTrace();
        }
        ToastUtil.show("配置导出完成");
    }

    private void onMusicMapClicked(View v) {
        dismiss();
        ThreadUtils.post(() -> exportLibMusicConfig(v));
    }

    private static void exportLibMusicConfig(View v) {
        // When the music config JSON is null, nothing is written and no toast is shown, so the
        // press appears to do nothing.
        String configJson = LibMusicManager.getConfigJson();
        if (configJson != null) {
            FileUtils.writeFile(configJson, v.getContext().getCacheDir() + "/libmusic_config.json");
            ToastUtil.show("配置导出完成");
        }
    }

    @Override
    public void onBackPressed() {
        // cancel() notifies any cancel listener and then dismisses, so both close paths in this
        // dialog report as cancellation.
        cancel();
    }

}
