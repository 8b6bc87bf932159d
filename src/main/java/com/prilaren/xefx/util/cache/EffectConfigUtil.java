/*
 * Keeps the effect catalogue and its asset files. init() creates the covers, fonts and materials
 * folders, copies the bundled assets, and replaces the effect config JSON when it is missing or
 * the version config reports a newer effect version. The config groups and the favourites group
 * are each parsed from JSON once into static fields. They are merged into one group list with
 * favourites first, then flattened into a single effect list; both lists are reused and refilled
 * in place. The check methods map each effect's referenced files to local paths and remote URLs
 * and report the download state of the first missing file. The download methods start downloads
 * for missing files and combine per-file byte counts into one progress stream per effect.
 * Favourite edits only set a dirty flag, and saveFavoritesIfChanged writes the file on a
 * background thread.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.PrismEffect;
import com.prilaren.xefx.bean.StickerEffect;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.bean.VideoEffect;
import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.EffectDownloadCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EffectConfigUtil {

    private static final File favoritesFile; // 收藏的json文件
    private static final File configFile; // 特效配置json文件
    /**
     * Parent folder under ConfigManager.filesDir for the covers, materials and fonts folders
     * below; it is not created directly, but mkdirs on its children creates it.
     */
    private static final File effectDir;
    /**
     * Holds single material files such as images and videos, and also sticker zip archives with
     * the folders extracted from them next to each archive.
     */
    public static final File materialsDir;
    private static final File coversDir;
    private static final File fontsDir;

    static {
        // These paths are resolved when the class is first used, so ConfigManager's folders must
        // already be set by then.
        favoritesFile = new File(ConfigManager.userDataDir, "effect_favorites.json");
        configFile = new File(ConfigManager.configDir, "effect_config.json");
        effectDir = new File(ConfigManager.filesDir, "effect");
        materialsDir = new File(effectDir, "materials");
        coversDir = new File(effectDir, "covers");
        fontsDir = new File(effectDir, "fonts");
    }

    private static List<EffectGroupBean> configGroups; // 不包括收藏组
    private static EffectGroupBean favoriteGroup; // 收藏组
    /**
     * The same list instance is cleared and refilled by getGroupsWithFavorites, so a caller
     * holding a reference sees later changes.
     */
    private static List<EffectGroupBean> groups; // 包括收藏组
    /**
     * The same list instance is cleared and refilled by buildAllEffects rather than replaced, so
     * earlier references stay current.
     */
    private static List<EffectBean> allEffects; // 从group生成

    /**
     * Set by addFavorite and removeFavorite, and cleared by saveFavoritesIfChanged just before it
     * starts the background write.
     */
    private static boolean favoritesChanged; // 收藏有改变

    /**
     * The folders are created first so that the asset copies into covers, materials and fonts have
     * existing targets.
     */
    public static void init() {
        ensureDirs();

        copyBundledAssets();
    }

    /**
     * mkdirs also creates any missing parent folders, so effectDir itself comes into existence
     * here.
     */
    private static void ensureDirs() {
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
        if (!fontsDir.exists()) {
            fontsDir.mkdirs();
        }
        if (!materialsDir.exists()) {
            materialsDir.mkdirs();
        }
    }

    /**
     * The three asset folders are copied on every init; the config file is copied only under the
     * version rule below.
     */
    private static void copyBundledAssets() {
        // copy bundled covers
        AppConfigUtil.copyAssetDir("effect/covers/", coversDir.getPath(), false);
        // copy bundled materials
        AppConfigUtil.copyAssetDir("effect/materials/", materialsDir.getPath(), false);
        // copy bundled fonts
        AppConfigUtil.copyAssetDir("effect/fonts/", fontsDir.getPath(), false);
        // copy bundled configs
        VersionConfig remoteConfig = ConfigManager.getVersionConfig();
        // True only when a version config exists and its effectVersion is above the stored pref:
        // stored 3 and config 5 gives true, stored 5 and config 5 gives false.
        boolean assetVersionIsNew = remoteConfig != null && remoteConfig.effectVersion > ConfigManager.getIntPref("effectVersion", 0);
        // A missing config file forces the copy even when the versions match, so a first launch
        // always ends with a local config file.
        boolean configNeedCopy = !configFile.exists() || assetVersionIsNew;
        if (configNeedCopy) {
            // The pref is written before the copy; when no version config exists, 0 is recorded,
            // so any later version above 0 counts as new.
            ConfigManager.putIntPref("effectVersion", remoteConfig != null ? remoteConfig.effectVersion : 0);
            // 特效配置文件
            AppConfigUtil.copyAssetFile("config/effect_config.json", configFile.getPath(), configNeedCopy);
        }
    }

    /**
     * Downloads the config only when the local file is missing or the remote effectVersion is
     * above the stored pref. For example, local 4 and remote 4 returns early, while remote 5
     * starts a download that overwrites configFile.
     */
    public static void downloadConfig() {
        int localConfigVersion = ConfigManager.getIntPref("effectVersion", 0);
        VersionConfig remoteConfig = ConfigManager.getRemoteVersionConfig();

        // With no local file the download starts even when remoteConfig is null; in that case the
        // pref is left unchanged afterwards.
        if (configFile.exists() && (remoteConfig == null || remoteConfig.effectVersion <= localConfigVersion)) {
            return;
        }
        String relativeUrl = "config_cn_220/effect_config.json";
        String url = ResourceUrlBuilder.getInstance().buildUrl(true, relativeUrl);
        // The URL serves as both the download key and the source address.
        DownloadManager.getInstance().download(url, url, configFile, (resId, done, total, state) -> {
            // The pref moves forward only on success, so after a failed download the stored
            // version still looks older and the next call tries again.
            if (state == DownloadState.SUCCESS && remoteConfig != null) {
                ConfigManager.putIntPref("effectVersion", remoteConfig.effectVersion);
            }
        });
    }

    /**
     * Looks up the cover by the bean's showImage name inside coversDir; getCoverPath and
     * getCoverUrl use the same name for the local path and the remote path.
     */
    public static boolean hasCover(EffectBean bean) {
        File coverFile = new File(coversDir, bean.showImage);
        return coverFile.exists();
    }

    public static String getCoverPath(EffectBean bean) {
        File coverFile = new File(coversDir, bean.showImage);
        return coverFile.getPath();
    }

    /**
     * The relative path "effect/covers/" mirrors the local coversDir layout, so the same showImage
     * name resolves both locally and remotely.
     */
    public static String getCoverUrl(EffectBean bean) {
        String relativeUrl = "effect/covers/" + bean.showImage;
        return ResourceUrlBuilder.getInstance().buildUrl(false, relativeUrl);
    }

    /**
     * Every material, whether an image, a video or an extracted sticker folder, lives directly in
     * materialsDir under its configured name.
     */
    public static File getMaterialFile(String fileName) {
        return new File(materialsDir, fileName);
    }

    public static String getMaterialUrl(String fileName) {
        String relativeUrl = "effect/materials/" + fileName;
        return ResourceUrlBuilder.getInstance().buildUrl(false, relativeUrl);
    }

    /**
     * The archive sits beside the folder it extracts into: name "abc" gives materials/abc.zip,
     * which unzips into materials.
     */
    public static File getMaterialZipFile(String fileName) {
        return new File(materialsDir, getMaterialZipName(fileName));
    }

    public static String getMaterialZipName(String fileName) {
        return fileName + ".zip";
    }

    /**
     * Builds the same path that getMaterialZipName produces locally, prefixed with
     * "effect/materials/".
     */
    public static String getMaterialZipUrl(String fileName) {
        String relativeUrl = "effect/materials/" + fileName + ".zip";
        return ResourceUrlBuilder.getInstance().buildUrl(false, relativeUrl);
    }

    public static File getFontFile(String fileName) {
        return new File(fontsDir, fileName);
    }

    public static String getFontUrl(String fileName) {
        String relativeUrl = "effect/fonts/" + fileName;
        return ResourceUrlBuilder.getInstance().buildUrl(false, relativeUrl);
    }

    /**
     * Checks the four effect parts in a fixed order (view, video, prism, sticker) and returns the
     * first non-SUCCESS state. SUCCESS means every referenced file is present or the effect has
     * none of these parts. downloadTemplateEffects treats a FAIL result as needing a download.
     */
    public static DownloadState checkResources(EffectBean bean) {
        DownloadState viewState = checkViewResources(bean);
        if (viewState != DownloadState.SUCCESS) {
            return viewState;
        }
        DownloadState videoState = checkVideoResources(bean);
        if (videoState != DownloadState.SUCCESS) {
            return videoState;
        }
        DownloadState prismState = checkPrismResources(bean);
        if (prismState != DownloadState.SUCCESS) {
            return prismState;
        }
        DownloadState stickerState = checkStickerResources(bean);
        if (stickerState != DownloadState.SUCCESS) {
            return stickerState;
        }
        return DownloadState.SUCCESS;
    }

    /**
     * For the first missing file this returns whatever DownloadManager reports for its URL, so the
     * state can show a download already in progress; a null bean or a missing view part counts as
     * complete.
     */
    public static DownloadState checkViewResources(EffectBean bean) {
        if (bean == null || bean.viewEffect == null) {
            return DownloadState.SUCCESS;
        }
        ViewEffectBean config = bean.viewEffect;
        if (config.blendImages != null) {
            for (BlendImage blendImage : config.blendImages) {
                // Blend images without a name are skipped here and in downloadViewResources, so
                // they never block the result.
                if (blendImage.imageName == null) {
                    continue;
                }
                File sourceFile = getMaterialFile(blendImage.imageName);
                if (!sourceFile.exists()) {
                    String url = getMaterialUrl(blendImage.imageName);
                    return DownloadManager.getInstance().getDownloadState(url);
                }
            }
        }
        if (config.topDecor != null && config.topDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.topDecor.imageName);
            if (!sourceFile.exists()) {
                String url = getMaterialUrl(config.topDecor.imageName);
                return DownloadManager.getInstance().getDownloadState(url);
            }
        }
        if (config.bottomDecor != null && config.bottomDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.bottomDecor.imageName);
            if (!sourceFile.exists()) {
                String url = getMaterialUrl(config.bottomDecor.imageName);
                return DownloadManager.getInstance().getDownloadState(url);
            }
        }
        if (config.fullScreenDecor != null && config.fullScreenDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.fullScreenDecor.imageName);
            if (!sourceFile.exists()) {
                String url = getMaterialUrl(config.fullScreenDecor.imageName);
                return DownloadManager.getInstance().getDownloadState(url);
            }
        }
        // Fonts are looked up in fontsDir and under the "effect/fonts/" URL, not under materials.
        if (config.fonts != null) {
            for (String font : config.fonts) {
                File sourceFile = getFontFile(font);
                if (!sourceFile.exists()) {
                    String url = getFontUrl(font);
                    return DownloadManager.getInstance().getDownloadState(url);
                }
            }
        }
        return DownloadState.SUCCESS;
    }

    /**
     * Blend images are checked only once the main video file exists; a missing video returns its
     * own state first.
     */
    public static DownloadState checkVideoResources(EffectBean bean) {
        if (bean.videoEffect == null) {
            return DownloadState.SUCCESS;
        }
        File videoFile = getMaterialFile(bean.videoEffect.fileName);
        String videoUrl = getMaterialUrl(bean.videoEffect.fileName);
        if (!videoFile.exists()) {
            return DownloadManager.getInstance().getDownloadState(videoUrl);
        } else {
            List<BlendImage> blendImages = bean.videoEffect.blendImages;
            if (blendImages != null) {
                for (BlendImage blendImage : blendImages) {
                    File sourceFile = getMaterialFile(blendImage.imageName);
                    String url = getMaterialUrl(blendImage.imageName);
                    if (!sourceFile.exists()) {
                        return DownloadManager.getInstance().getDownloadState(url);
                    }
                }
            }
        }
        return DownloadState.SUCCESS;
    }

    /**
     * LUT blend images are checked before the sticker source folder, and an empty list is skipped.
     */
    public static DownloadState checkStickerResources(EffectBean bean) {
        if (bean == null || bean.stickerEffect == null) {
            return DownloadState.SUCCESS;
        }
        StickerEffect effect = bean.stickerEffect;
        List<BlendImage> blendImages = effect.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            for (BlendImage blendImage : blendImages) {
                File sourceFile = getMaterialFile(blendImage.imageName);
                if (!sourceFile.exists()) {
                    String url = getMaterialUrl(blendImage.imageName);
                    return DownloadManager.getInstance().getDownloadState(url);
                }
            }
        }
        // The source folder counts as present when it exists; its state is looked up under the zip
        // URL because the folder arrives as an archive.
        if (effect.srcDir != null) {
            File sourceDir = getMaterialFile(effect.srcDir);
            if (!sourceDir.exists()) {
                String url = getMaterialZipUrl(effect.srcDir);
                return DownloadManager.getInstance().getDownloadState(url);
            }
        }
        return DownloadState.SUCCESS;
    }

    /**
     * Checks the background video, then the foreground video, then the blend images, returning the
     * state of the first missing one.
     */
    public static DownloadState checkPrismResources(EffectBean bean) {
        if (bean == null || bean.prismEffect == null) {
            return DownloadState.SUCCESS;
        }
        PrismEffect config = bean.prismEffect;
        if (config.bgVideo != null) {
            File bgVideoFile = getMaterialFile(config.bgVideo.videoName);
            String videoUrl = getMaterialUrl(config.bgVideo.videoName);
            if (!bgVideoFile.exists()) {
                return DownloadManager.getInstance().getDownloadState(videoUrl);
            }
        }
        if (config.fgVideo != null) {
            File fgVideoFile = getMaterialFile(config.fgVideo.videoName);
            String videoUrl = getMaterialUrl(config.fgVideo.videoName);
            if (!fgVideoFile.exists()) {
                return DownloadManager.getInstance().getDownloadState(videoUrl);
            }
        }
        List<BlendImage> blendImages = config.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                File sourceFile = getMaterialFile(blendImage.imageName);
                if (!sourceFile.exists()) {
                    String url = getMaterialUrl(blendImage.imageName);
                    return DownloadManager.getInstance().getDownloadState(url);
                }
            }
        }
        return DownloadState.SUCCESS;
    }

    /**
     * The lookup uses resName only; a name that matches no effect counts as not paid.
     */
    public static boolean isPaid(String packName, String resName) {
        EffectBean bean = findEffectByFileName(resName);
        return bean != null && !bean.free;
    }

    /**
     * Each template entry has the form "pack/res". For example, "neon/glow01" looks up "glow01",
     * while an entry with no slash is skipped and parts after the second are ignored. Effects
     * whose check returns FAIL are queued. The method returns false when none are queued and true
     * once their downloads have been started.
     */
    public static boolean downloadTemplateEffects(TemplateBean templateBean, int totalCount, EffectDownloadCallback callback) {
        List<EffectBean> effects = new LinkedList<>();
        for (String effectName : templateBean.getEffects()) {
            String[] split = effectName.split("/");
            if (split.length < 2) {
                continue;
            }
            String packName = split[0];
            String resName = split[1];
            EffectBean effectBean = EffectConfigUtil.findEffectByFileName(resName);
            // An unknown resource name is logged and skipped rather than failing the whole
            // template.
            if (effectBean == null) {
                Log.e("EffectConfigUtil", "download fail: packName->" + packName + " resName->" + resName);
                continue;
            }
            if (checkResources(effectBean) == DownloadState.FAIL) {
                effects.add(effectBean);
            }
        }

        if (effects.size() <= 0) {
            return false;
        }

        downloadEffects(effects, totalCount, callback);

        return true;
    }

    /**
     * templateCount is the number of queued effects. Each effect gets its own aggregated listener,
     * so a progress event fires for each effect that finishes.
     */
    public static void downloadEffects(List<EffectBean> effects, int totalCount, EffectDownloadCallback callback) {
        int templateCount = effects.size();
        for (EffectBean effect : effects) {
            downloadEffectResources(effect, (resId, done, total, state) -> notifyProgress(callback, templateCount, totalCount, resId, done, total, state));
        }
    }

    /**
     * Progress ticks are ignored. SUCCESS reports the fixed pair (templateCount, totalCount)
     * rather than a running count. FAIL calls onFail once for each effect listener that fails, so
     * it can fire more than once per batch.
     */
    private static void notifyProgress(EffectDownloadCallback callback, int templateCount, int totalCount, String resId, long done, long total, DownloadState state) {
        if (state == DownloadState.ING) {
            return;
        } else if (state == DownloadState.SUCCESS) {
            if (callback != null) {
                callback.onProgress(templateCount, totalCount);
            }
        } else if (state == DownloadState.FAIL) {
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * The two maps are shared by all four part downloads of one effect, so each listener sums
     * bytes across every file of the effect. ConcurrentHashMap lets listeners update and iterate
     * the maps at the same time without ConcurrentModificationException.
     */
    public static void downloadEffectResources(EffectBean bean, DownloadManager.DownloadListener callback) {
        Map<String, Long> doneLengthMap = new ConcurrentHashMap<>();
        Map<String, Long> totalLengthMap = new ConcurrentHashMap<>();
        downloadViewResources(bean, callback, doneLengthMap, totalLengthMap);
        downloadVideoResources(bean, callback, doneLengthMap, totalLengthMap);
        downloadPrismResources(bean, callback, doneLengthMap, totalLengthMap);
        downloadStickerResources(bean, callback, doneLengthMap, totalLengthMap);
    }

    /**
     * Starts a download for each missing view material and font, all reporting to one listener
     * that merges their progress into the caller's callback with an empty resource id.
     */
    public static void downloadViewResources(EffectBean bean, DownloadManager.DownloadListener callback, Map<String, Long> doneLengthMap, Map<String, Long> totalLengthMap) {
        if (bean == null || bean.viewEffect == null) {
            return;
        }
        ViewEffectBean config = bean.viewEffect;

        // One listener instance serves every file of this part; its fields keep state across those
        // files' events.
        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

            // Once set, every later event from any file of this part is dropped, so the caller
            // hears about failure only once.
            private boolean downloadFail;
            // Time of the last event passed through, used to limit progress events to one per 200
            // ms.
            private long lastTime;

            @Override
            public void update(String resId, long done, long total, DownloadState state) {
                long nowTime = System.currentTimeMillis();
                // && binds tighter than ||, so this reads as: already failed, or a progress event
                // within 200 ms of the last one. SUCCESS and FAIL events are never throttled.
                if (downloadFail || nowTime - lastTime < 200 && state == DownloadState.ING) {
                    return;
                }
                lastTime = nowTime;

                if (state == DownloadState.FAIL) {
                    downloadFail = true;
                    if (callback != null) {
                        // Failure is reported as 0 of 1 bytes with an empty id, which
                        // notifyProgress turns into onFail.
                        callback.update("", 0L, 1L, DownloadState.FAIL);
                    }
                    return;
                }

                // The latest counts are stored under the resource id, so repeated events for one
                // file replace its entry rather than adding to it.
                doneLengthMap.put(resId, done);

                totalLengthMap.put(resId, total);

                long doneLength = 0;
                for (Long value : doneLengthMap.values()) {
                    doneLength += value;
                }

                long totalLength = 0;
                for (Long value : totalLengthMap.values()) {
                    totalLength += value;
                }

                // Success is reported only when this event is SUCCESS and the summed done equals
                // the summed total. For example, files of 100 and 50 bytes at 100 and 20 give 120
                // of 150, which stays ING; when the second file succeeds at 50 of 50 the sums
                // match and SUCCESS is reported.
                DownloadState downloadState = (state == DownloadState.SUCCESS && doneLength == totalLength) ? DownloadState.SUCCESS : DownloadState.ING;

                if (callback != null) {
                    callback.update("", doneLength, totalLength, downloadState);
                }
            }
        };

        if (config.blendImages != null) {
            for (BlendImage blendImage : config.blendImages) {
                if (blendImage.imageName == null) {
                    continue;
                }
                File sourceFile = getMaterialFile(blendImage.imageName);
                String url = getMaterialUrl(blendImage.imageName);
                if (!sourceFile.exists()) {
                    // The file name is registered with zero lengths before its download starts;
                    // the file name is also the id the listener receives.
                    doneLengthMap.put(blendImage.imageName, 0L);
                    totalLengthMap.put(blendImage.imageName, 0L);
                    DownloadManager.getInstance().download(blendImage.imageName, url, sourceFile, downloadListener);
                }
            }
        }
        if (config.topDecor != null && config.topDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.topDecor.imageName);
            String url = getMaterialUrl(config.topDecor.imageName);
            if (!sourceFile.exists()) {
                doneLengthMap.put(config.topDecor.imageName, 0L);
                totalLengthMap.put(config.topDecor.imageName, 0L);
                DownloadManager.getInstance().download(config.topDecor.imageName, url, sourceFile, downloadListener);
            }
        }
        if (config.bottomDecor != null && config.bottomDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.bottomDecor.imageName);
            String url = getMaterialUrl(config.bottomDecor.imageName);
            if (!sourceFile.exists()) {
                doneLengthMap.put(config.bottomDecor.imageName, 0L);
                totalLengthMap.put(config.bottomDecor.imageName, 0L);
                DownloadManager.getInstance().download(config.bottomDecor.imageName, url, sourceFile, downloadListener);
            }
        }
        if (config.fullScreenDecor != null && config.fullScreenDecor.imageName != null) {
            File sourceFile = getMaterialFile(config.fullScreenDecor.imageName);
            String url = getMaterialUrl(config.fullScreenDecor.imageName);
            if (!sourceFile.exists()) {
                doneLengthMap.put(config.fullScreenDecor.imageName, 0L);
                totalLengthMap.put(config.fullScreenDecor.imageName, 0L);
                DownloadManager.getInstance().download(config.fullScreenDecor.imageName, url, sourceFile, downloadListener);
            }
        }
        if (config.fonts != null) {
            for (String font : config.fonts) {
                File sourceFile = getFontFile(font);
                String url = getFontUrl(font);
                if (!sourceFile.exists()) {
                    // Fonts are keyed by their bare name in the same maps as the images, so a font
                    // and an image with the same name would share one entry.
                    doneLengthMap.put(font, 0L);
                    totalLengthMap.put(font, 0L);
                    DownloadManager.getInstance().download(font, url, sourceFile, downloadListener);
                }
            }
        }
    }

    /**
     * Downloads the missing main video and blend images; files that finish as .mp4 are decrypted
     * in place before success is reported.
     */
    public static void downloadVideoResources(EffectBean bean, DownloadManager.DownloadListener callback, Map<String, Long> doneLengthMap, Map<String, Long> totalLengthMap) {
        if (bean == null || bean.videoEffect == null) {
            return;
        }

        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

            private boolean downloadFail;
            private long lastTime;

            @Override
            public void update(String resId, long done, long total, DownloadState state) {
                long nowTime = System.currentTimeMillis();
                if (downloadFail || nowTime - lastTime < 200 && state == DownloadState.ING) {
                    return;
                }
                lastTime = nowTime;

                if (state == DownloadState.FAIL) {
                    downloadFail = true;
                    if (callback != null) {
                        callback.update("", 0L, 1L, DownloadState.FAIL);
                    }
                    return;
                }

                doneLengthMap.put(resId, done);

                totalLengthMap.put(resId, total);

                long doneLength = 0;
                for (Long value : doneLengthMap.values()) {
                    doneLength += value;
                }

                long totalLength = 0;
                for (Long value : totalLengthMap.values()) {
                    totalLength += value;
                }

                if (state == DownloadState.SUCCESS) {
                    // resId is the bare file name passed at download time, so getMaterialFile
                    // resolves it back to the downloaded file in materialsDir.
                    if (resId.endsWith(".mp4")) {
                        File file = getMaterialFile(resId);
                        if (file.exists()) {
                            // Decryption happens inside the listener, before the caller is told of
                            // success, so the caller never sees an encrypted video as ready.
                            EncryptShaderUtil.instance.decryptFile(file.getPath());
                        }
                    }
                }

                DownloadState downloadState = (state == DownloadState.SUCCESS && doneLength == totalLength) ? DownloadState.SUCCESS : DownloadState.ING;

                if (callback != null) {
                    callback.update("", doneLength, totalLength, downloadState);
                }
            }
        };

        VideoEffect config = bean.videoEffect;
        // Unlike the check method, this queues the blend images even while the main video is still
        // missing, so all downloads run together.
        File videoFile = getMaterialFile(config.fileName);
        if (!videoFile.exists()) {
            String url = getMaterialUrl(config.fileName);
            DownloadManager.getInstance().download(config.fileName, url, videoFile, downloadListener);
        }
        List<BlendImage> blendImages = config.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                File sourceFile = getMaterialFile(blendImage.imageName);
                if (!sourceFile.exists()) {
                    String url = getMaterialUrl(blendImage.imageName);
                    DownloadManager.getInstance().download(blendImage.imageName, url, sourceFile, downloadListener);
                }
            }
        }
    }

    /**
     * Downloads the missing LUT images and the sticker archive; the archive is unpacked inside the
     * listener once it succeeds.
     */
    public static void downloadStickerResources(EffectBean bean, DownloadManager.DownloadListener callback, Map<String, Long> doneLengthMap, Map<String, Long> totalLengthMap) {
        if (bean == null || bean.stickerEffect == null) {
            return;
        }

        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

            private boolean downloadFail;
            private long lastTime;

            @Override
            public void update(String resId, long done, long total, DownloadState state) {
                long nowTime = System.currentTimeMillis();
                if (downloadFail || nowTime - lastTime < 200 && state == DownloadState.ING) {
                    return;
                }
                lastTime = nowTime;

                if (state == DownloadState.FAIL) {
                    downloadFail = true;
                    if (callback != null) {
                        callback.update("", 0L, 1L, DownloadState.FAIL);
                    }
                    return;
                }

                doneLengthMap.put(resId, done);

                totalLengthMap.put(resId, total);

                long doneLength = 0;
                for (Long value : doneLengthMap.values()) {
                    doneLength += value;
                }

                long totalLength = 0;
                for (Long value : totalLengthMap.values()) {
                    totalLength += value;
                }

                if (state == DownloadState.SUCCESS) {
                    // For the archive, the id is the full zip path (see the download call below),
                    // so new File(resId) finds the file and its parent is materialsDir, where the
                    // folder is extracted.
                    if (resId != null && resId.endsWith(".zip")) {
                        File zipFile = new File(resId);
                        // A failed unzip is handled like a download failure: the latch is set and
                        // the caller gets the single FAIL report.
                        if (!FileUtils.unzip(resId, zipFile.getParent())) {
                            downloadFail = true;
                            if (callback != null) {
                                callback.update("", 0L, 1L, DownloadState.FAIL);
                            }
                            return;
                        }
                    }
                }

                DownloadState downloadState = (state == DownloadState.SUCCESS && doneLength == totalLength) ? DownloadState.SUCCESS : DownloadState.ING;

                if (callback != null) {
                    callback.update("", doneLength, totalLength, downloadState);
                }
            }
        };

        StickerEffect config = bean.stickerEffect;
        List<BlendImage> blendImages = config.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            for (BlendImage blendImage : blendImages) {
                File sourceFile = getMaterialFile(blendImage.imageName);
                String url = getMaterialUrl(blendImage.imageName);
                if (!sourceFile.exists()) {
                    DownloadManager.getInstance().download(blendImage.imageName, url, sourceFile, downloadListener);
                }
            }
        }

        if (config.srcDir != null) {
            File sourceDir = getMaterialFile(config.srcDir);
            String url = getMaterialZipUrl(config.srcDir);
            if (!sourceDir.exists()) {
                File zipFile = getMaterialZipFile(config.srcDir);
                // The zip's absolute path is used as the download id so that the listener can find
                // and unpack it; the presence check above tests the extracted folder, not the zip.
                DownloadManager.getInstance().download(zipFile.getPath(), url, zipFile, downloadListener);
            }
        }
    }

    /**
     * Downloads the missing background video, foreground video and blend images, decrypting
     * finished .mp4 files in place the same way as downloadVideoResources.
     */
    public static void downloadPrismResources(EffectBean bean, DownloadManager.DownloadListener callback, Map<String, Long> doneLengthMap, Map<String, Long> totalLengthMap) {
        if (bean == null || bean.prismEffect == null) {
            return;
        }
        PrismEffect config = bean.prismEffect;

        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

            private boolean downloadFail;
            private long lastTime;

            @Override
            public void update(String resId, long done, long total, DownloadState state) {
                long nowTime = System.currentTimeMillis();
                if (downloadFail || nowTime - lastTime < 200 && state == DownloadState.ING) {
                    return;
                }
                lastTime = nowTime;

                if (state == DownloadState.FAIL) {
                    downloadFail = true;
                    if (callback != null) {
                        callback.update("", 0L, 1L, DownloadState.FAIL);
                    }
                    return;
                }

                doneLengthMap.put(resId, done);

                totalLengthMap.put(resId, total);

                long doneLength = 0;
                for (Long value : doneLengthMap.values()) {
                    doneLength += value;
                }

                long totalLength = 0;
                for (Long value : totalLengthMap.values()) {
                    totalLength += value;
                }

                if (state == DownloadState.SUCCESS) {
                    // The video names passed as ids are bare names, so getMaterialFile resolves
                    // the downloaded file; images and other types are left as they are.
                    if (resId.endsWith(".mp4")) {
                        File videoFile = getMaterialFile(resId);
                        if (videoFile.exists()) {
                            EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                        }
                    }
                }

                DownloadState downloadState = (state == DownloadState.SUCCESS && doneLength == totalLength) ? DownloadState.SUCCESS : DownloadState.ING;

                if (callback != null) {
                    callback.update("", doneLength, totalLength, downloadState);
                }
            }
        };

        if (config.bgVideo != null) {
            File videoFile = getMaterialFile(config.bgVideo.videoName);
            String url = getMaterialUrl(config.bgVideo.videoName);
            if (!videoFile.exists()) {
                DownloadManager.getInstance().download(config.bgVideo.videoName, url, videoFile, downloadListener);
            }
        }
        if (config.fgVideo != null) {
            File videoFile = getMaterialFile(config.fgVideo.videoName);
            String url = getMaterialUrl(config.fgVideo.videoName);
            if (!videoFile.exists()) {
                DownloadManager.getInstance().download(config.fgVideo.videoName, url, videoFile, downloadListener);
            }
        }
        List<BlendImage> blendImages = config.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                File sourceFile = getMaterialFile(blendImage.imageName);
                if (!sourceFile.exists()) {
                    String url = getMaterialUrl(blendImage.imageName);
                    DownloadManager.getInstance().download(blendImage.imageName, url, sourceFile, downloadListener);
                }
            }
        }
    }

    /**
     * Re-flattens the groups on every call; the parsed groups themselves are cached, so this costs
     * a walk over the lists, not a file read.
     */
    public static List<EffectBean> getAllEffects() {
        return buildAllEffects();
    }

    /**
     * Linear search where the first match wins. Because the favourites group comes first, a
     * favourite copy that shares its fileName with a config entry is returned before that entry.
     */
    public static EffectBean findEffectByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        List<EffectBean> effects = getAllEffects();
        for (EffectBean effect : effects) {
            if (fileName.equals(effect.fileName)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * The flat list is built from getGroups, which also loads the favourites and config on first
     * use.
     */
    public static List<EffectBean> buildAllEffects() {
        List<EffectGroupBean> groups = getGroups();
        List<EffectBean> list = new ArrayList<>();
        for (EffectGroupBean groupBean : groups) {
            for (EffectBean effectBean : groupBean.items) {
                // Each bean's category is overwritten with its group's category, so favourite
                // copies carry the favourites group's localized name.
                effectBean.category = groupBean.category;
                list.add(effectBean);
            }
        }
        if (allEffects == null) {
            allEffects = list;
        } else {
            allEffects.clear();
            allEffects.addAll(list);
        }
        return allEffects;
    }

    /**
     * Loads both sources (cached after the first call) and rebuilds the shared groups list with
     * favourites first. Capacity is the config group count plus one for favourites.
     */
    public static List<EffectGroupBean> getGroupsWithFavorites() {
        loadFavoriteGroup();
        loadConfigGroups();

        if (groups == null) {
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }

        // The favourites group is left out while it is empty, so callers see only config groups
        // until something is favourited.
        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }

        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<EffectGroupBean> getGroups() {
        return getGroupsWithFavorites();
    }

    /**
     * Prefers the downloaded or copied configFile; a missing or empty file falls back to the asset
     * read through applyRemoteVersion. Parse errors are printed and end with an empty list.
     * Because the result is cached for the rest of the process, later changes to configFile are
     * not reread.
     */
    private static List<EffectGroupBean> loadConfigGroups() {
        if (configGroups != null) {
            return configGroups;
        }
        try {
            String json = null;
            if (configFile.exists()) {
                json = FileUtils.readFile(configFile.getPath());
            }

            if (TextUtils.isEmpty(json)) {
                // 直接从assets文件读取
                json = AppConfigUtil.applyRemoteVersion("config/effect_config.json");
            }
            configGroups = JsonUtils.fromJson(json, new TypeReference<List<EffectGroupBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    /**
     * A missing, empty or unparsable favourites file yields a new empty group, so callers can rely
     * on a non-null result.
     */
    private static EffectGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }
        try {
            if (favoritesFile.exists()) {
                String json = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.fromJson(json, new TypeReference<EffectGroupBean>() {});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favoriteGroup == null) {
            favoriteGroup = new EffectGroupBean();
        }

        // Every language's category name is set to the current localized favourites string on each
        // first load, replacing whatever the file stored.
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.appContext.getResources().getString(R.string.favourite);

        // The favourite flag is set on every loaded item here instead of being taken from the
        // JSON.
        if (favoriteGroup.items != null) {
            for (EffectBean effectBean : favoriteGroup.items) {
                effectBean.favorite = true;
            }
        }
        return favoriteGroup;
    }

    public static EffectGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    /**
     * Returns null when the item is null, when favourites have not been loaded yet (getGroups or
     * getFavoriteGroup must run first), or when the group already contains the item. Otherwise it
     * adds a copy tagged as a favourite that keeps the original category in originCategory.
     */
    public static EffectBean addFavorite(EffectBean item) {
        if (item == null || favoriteGroup == null) {
            return null;
        }

        if (favoriteGroup.containItem(item)) {
            return null;
        }

        EffectBean itemClone = item.copyInstance();
        itemClone.favorite = true;
        itemClone.originCategory = item.category;
        itemClone.category = favoriteGroup.category;
        // Locking the group keeps saveFavoriteGroup from serializing it in the middle of a change.
        synchronized (favoriteGroup) {
            favoriteGroup.addItem(itemClone);
        }

        // The shared groups and flat effect lists are refilled so that the new copy shows up in
        // both straight away.
        getGroupsWithFavorites();

        buildAllEffects();

        // 标记文件收藏部分有改变，通过saveFavoritesIfChanged()来进行文件保存
        favoritesChanged = true;

        return itemClone;
    }

    /**
     * Returns true when the item is null or favourites are not loaded. Otherwise it returns true
     * only if removeItem returned a bean. The groups, the flat list and the dirty flag are
     * refreshed even when nothing was removed.
     */
    public static boolean removeFavorite(EffectBean item) {
        if (item == null || favoriteGroup == null) {
            return true;
        }

        EffectBean normalItem;
        synchronized (favoriteGroup) {
            normalItem = favoriteGroup.removeItem(item);
        }

        getGroupsWithFavorites();

        buildAllEffects();

        // 标记文件收藏部分有改变，通过saveFavoritesIfChanged()来进行文件保存
        favoritesChanged = true;

        return normalItem != null;
    }

    /**
     * Returns false for a null effect, a null fileName or unloaded favourites, and otherwise asks
     * the group's containItem.
     */
    public static boolean isFavorite(EffectBean effect) {
        if (effect == null || effect.fileName == null || favoriteGroup == null) {
            return false;
        }

        return favoriteGroup.containItem(effect);
    }

    /**
     * Same guards as isFavorite; returns the stored favourite copy from the group rather than the
     * passed effect.
     */
    public static EffectBean getFavorite(EffectBean effect) {
        if (effect == null || effect.fileName == null || favoriteGroup == null) {
            return null;
        }

        return favoriteGroup.getItem(effect);
    }

    /**
     * The group counts as full at 50 or more items; with favourites not loaded it reports not
     * full.
     */
    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        }

        return favoriteGroup.getItemsCount() >= 50;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) {
            return 0;
        }
        return favoriteGroup.getItemsCount();
    }

    /**
     * The flag is cleared before the background write starts, so an edit made during the write
     * sets it again and gets saved by the next call.
     */
    public static void saveFavoritesIfChanged() {
        if (!favoritesChanged) {
            return;
        }
        favoritesChanged = false;

        ThreadUtil.runAsync(() -> saveFavoriteGroup());
    }

    /**
     * JSON is built under the group lock, while the file write runs outside it; write and
     * serialization errors are only printed.
     */
    private static void saveFavoriteGroup() {
        if (favoriteGroup == null) {
            return;
        }
        try {
            String json;
            synchronized (favoriteGroup) {
                json = JsonUtils.toJsonSafe(favoriteGroup);
            }
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
