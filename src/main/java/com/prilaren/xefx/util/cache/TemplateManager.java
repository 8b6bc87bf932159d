/*
 * Keeps the template list and its preview videos. At init, the bundled videos and template config
 * are copied from assets when needed, the config is parsed into the public templates field, and
 * missing videos are downloaded in the background. The stored templateVersion preference, the
 * bundled version config and the remote version config decide when the local
 * template_config_v2.json is replaced, and a TemplateUpdateEvent is posted each time that happens.
 * isEffectReady asks the sticker, effect and sky config helpers whether a template uses a
 * qualifying effect.
 */
package com.prilaren.xefx.util.cache;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.TemplateUpdateEvent;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TemplateManager {
    public static final File templateConfigFile = new File(ConfigManager.configDir, "template_config_v2.json");
    public static final File videoDir = new File(ConfigManager.filesDir, "video");
    public static final File templateDir = new File(ConfigManager.filesDir, "template");

    /**
     * Last parsed list; null until getTemplates runs, and left unchanged when parsing fails.
     */
    public static List<TemplateBean> templates;

    /**
     * getTemplates(true) forces a reparse after the asset copy, and preloadVideos then reads the
     * field it filled.
     */
    public static void init() {
        ensureDirs();
        refreshTemplates();
        getTemplates(true);
        preloadVideos(templates);
    }

    private static void ensureDirs() {
        if (!templateDir.exists()) {
            templateDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
    }

    /**
     * Bundled videos are copied on every init. The config is copied only when needsTemplateUpdate
     * says so, and the preference is then set to the bundled version, or 0 when there is none, so
     * the check turns false on the next run.
     */
    private static void refreshTemplates() {
        AppConfigUtil.copyAssetDir("video", videoDir.getPath());

        final boolean needUpdate = needsTemplateUpdate();
        if (needUpdate) {
            AppConfigUtil.copyAssetFile("config/template_config_v2.json", templateConfigFile.getPath(), needUpdate);

            VersionConfig versionConfig = ConfigManager.getVersionConfig();
            int curVersion = versionConfig != null ? versionConfig.templateVersion : 0;
            ConfigManager.putIntPref("templateVersion", curVersion);

            CustomEventBus.get().post(new TemplateUpdateEvent());
        }
    }

    /**
     * True when the local file is missing or the bundled templateVersion is newer than the stored
     * one: stored 2 with bundled 3 gives true, stored 3 gives false. A null bundled config only
     * checks the file.
     */
    public static boolean needsTemplateUpdate() {
        final VersionConfig versionConfig = ConfigManager.getVersionConfig();
        boolean updateVersion = versionConfig != null
                && versionConfig.templateVersion > ConfigManager.getIntPref("templateVersion", 0);
        return !templateConfigFile.exists() || updateVersion;
    }

    /**
     * Applies the same rule to the remote version: with stored 4, a remote 5 downloads and a
     * remote 4 returns. The preference is stored only after a successful download, and the
     * templates field is not reparsed here; only the event is posted.
     */
    public static void updateTemplateConfig() {
        int version = ConfigManager.getIntPref("templateVersion", 0);
        VersionConfig versionConfig = ConfigManager.getRemoteVersionConfig();
        if (templateConfigFile.exists() && (versionConfig == null || versionConfig.templateVersion <= version)) {
            return;
        }

        String configUrl = ResourceUrlBuilder.getInstance().buildUrl(true, "config_cn_220/template_config_v2.json");
        DownloadManager.getInstance().download(configUrl, configUrl, templateConfigFile, (url, loaded, total, state) -> {
            if (state == DownloadState.SUCCESS) {
                if (versionConfig != null) {
                    ConfigManager.putIntPref("templateVersion", versionConfig.templateVersion);
                }
                CustomEventBus.get().post(new TemplateUpdateEvent());
            }
        });
    }

    /**
     * Copies the list so the background loop iterates its own snapshot even if the caller's list
     * changes later.
     */
    public static void preloadVideos(List<TemplateBean> templates) {
        if (templates == null) {
            return;
        }
        final List<TemplateBean> syncList = new LinkedList<>(templates);
        ThreadUtil.runBackground(() -> downloadVideos(syncList));
    }

    /**
     * Skips templates with no url and videos already in videoDir; each missing video is fetched
     * from "v/<url>" into videoDir/<url>. Failures are only logged, so those videos are tried
     * again on the next init.
     */
    private static void downloadVideos(List<TemplateBean> syncList) {
        for (TemplateBean template : syncList) {
            if (template == null || template.url == null) {
                continue;
            }
            File localVideo = new File(videoDir, template.getUrl());
            if (localVideo.exists()) {
                continue;
            }

            String relType = "v/" + template.getUrl();
            final String url = ResourceUrlBuilder.getInstance().buildUrl(false, relType);
            DownloadManager.getInstance().download(url, url, localVideo, (url1, loaded, total, state) -> {
                if (state == DownloadState.FAIL) {
                    Log.e("TemplateUtil", "loadVideo fail, url=" + url);
                }
            });
        }
    }

    /**
     * 按模板的特效类型逐个检查特效，任一命中即返回 true
     */
    public static boolean isEffectReady(TemplateBean template) {
        try {
            final List<String> effects = template.getEffects();
            for (String effect : effects) {
                // Entries without a slash are skipped before splitting; "pack/a/b" splits into
                // three parts and only the first two are used.
                if (!effect.contains("/")) {
                    continue;
                }
                final String[] split = effect.split("/");
                if (split.length < 2) {
                    continue;
                }

                final String packName = split[0];
                final String name = split[1];
                // What counts as a hit depends on effectType: 0 means a pro sticker, 1 a free
                // filter, 2 a paid effect. Other types, entries without "pack/name" and any
                // exception all give false.
                switch (template.effectType) {
                    case 0:
                        boolean isItemPro = StickerPackManager.isItemPro(packName, name);
                        if (isItemPro) {
                            return true;
                        }
                        break;
                    case 2:
                        if (EffectConfigUtil.isPaid(packName, name)) {
                            return true;
                        }
                        break;
                    case 1:
                        if (SkyConfigUtil.isFreeFilter(packName, name)) {
                            return true;
                        }
                        break;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @SuppressWarnings("all")
    public static List<TemplateBean> getTemplates(boolean loadFromAssets) {
        if (templates != null && !loadFromAssets) {
            return templates;
        }
        try {
            String json = FileUtils.readFile(templateConfigFile.getPath());
            if (json == null || needsTemplateUpdate()) {
                json = AppConfigUtil.readAsset("config/template_config_v2.json");
            }
            templates = JsonUtils.fromJson(json, new TypeReference<List<TemplateBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(1);
        }
        return templates;
    }

    /**
     * Builds the local path only; the file may not exist yet while preloadVideos is still running.
     */
    public static String videoPath(String videoName) {
        File video = new File(videoDir, videoName);
        return video.getPath();
    }

    public static String videoUrl(String videoName) {
        String relType = "v/" + videoName;
        return ResourceUrlBuilder.getInstance().buildUrl(false, relType);
    }

}
