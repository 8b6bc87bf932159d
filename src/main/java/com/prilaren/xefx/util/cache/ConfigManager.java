/*
 * Holds the app's configuration and preferences. refreshConfigs hands loadAllConfigs to
 * ThreadUtil.execute. That method sets up each resource manager from local data, starts the remote
 * version download and kicks off the ignore-bugs download. Once the remote version config is
 * parsed, applyRemoteConfigs calls the other managers' update methods and then the rating and
 * subscription updates. Those updates download a file only when the remote version number exceeds
 * the one stored in the "configs_version" preferences. A version is recorded only after its
 * download reports success, so a failed download is retried on a later refresh. The class also
 * exposes the storage folders other managers share and builds the agreement and privacy page URLs.
 */
package com.prilaren.xefx.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.IgnoreBugs;
import com.prilaren.xefx.bean.RatingConfig;
import com.prilaren.xefx.bean.SubInfo;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.ConfigDownloader;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.ryzenrise.seffct.R;

public class ConfigManager {
    // config
    private static VersionConfig versionConfig;
    /**
     * Null until the downloaded version config parses; the version-comparing update methods return
     * early while it is null.
     */
    private static VersionConfig remoteVersionConfig;
    /**
     * Holds the last successfully parsed rating config; a failed reparse leaves the previous value
     * in place.
     */
    private static RatingConfig ratingConfig;
    /**
     * Null until an ignore-bugs download succeeds and parses.
     */
    private static IgnoreBugs ignoreBugs;

    // sp
    private static volatile SharedPreferences prefs;
    /**
     * initPrefs assigns this before the volatile prefs, so any thread that sees prefs as non-null
     * also sees the editor.
     */
    private static SharedPreferences.Editor prefsEditor;

    public static final File filesDir = App.appContext.getFilesDir();
    public static final File configDir = new File(filesDir, "config");
    /**
     * Same folder as configDir, so the favourites files of CameraFxManager and DispersionManager
     * sit beside the downloaded configs.
     */
    public static final File userDataDir = new File(filesDir, "config");
    public static final File ratingConfigFile = new File(filesDir, "rating_config.json");

    /**
     * Synchronized with a re-check, so concurrent first calls open the preferences only once.
     */
    private static synchronized void initPrefs() {
        if (prefs != null) {
            return;
        }
        SharedPreferences sp = App.appContext.getSharedPreferences("configs_version", Context.MODE_PRIVATE);
        prefsEditor = sp.edit();
        prefs = sp;
    }
    public static int getIntPref(String key, int defValue) {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getInt(key, defValue);
    }
    public static void putIntPref(String key, int value) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefsEditor == null) return;
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        prefsEditor.putInt(key, value).apply();
    }
    public static boolean getBooleanPref(String key, boolean defValue) {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getBoolean(key, defValue);
    }
    public static void putBooleanPref(String key, boolean value) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefsEditor == null) return;
        prefsEditor.putBoolean(key, value).apply();
    }
    public static void putStringPref(String key, String value) {
        if (prefs == null) {
            initPrefs();
        }
        prefsEditor.putString(key, value).apply();
    }
    /**
     * The second argument is the default returned when the key is absent.
     */
    public static String getStringPref(String key, String value) {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getString(key, value);
    }

//*********************************** Configs ************************************//
    public static VersionConfig getVersionConfig() {
        return versionConfig;
    }
    public static VersionConfig getRemoteVersionConfig() {
        return remoteVersionConfig;
    }

//***************************** load ****************************//
    public static void refreshConfigs() {
        ThreadUtil.execute(ConfigManager::loadAllConfigs);
    }
    private static void loadAllConfigs() {
        // The config folder is created first because later steps download into it.
        ensureConfigDir();
        // The local version config loads and the remote download starts before the managers
        // initialise; the download callback is what triggers applyRemoteConfigs.
        loadVersionConfigs();
        ToolboxConfigUtil.init();
        TemplateManager.init();
        StickerPackManager.init();
        FilterManager.init();
        SkyConfigUtil.init();
        TextFontManager.init();
        CameraFxManager.init();
        LibMusicManager.init();
        WaterFlowConfigUtil.init();
        EffectConfigUtil.init();
        NewResManager.init();
        CpuLevelManager.init();
        loadRatingConfigs();
        ProManager.release();
        // Runs on every refresh, with no version check.
        downloadIgnoreBugs();
    }
    private static void ensureConfigDir() {
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
    }

//*********************************** Version Config ************************************//
    private static void loadVersionConfigs() {
        loadLocalVersionConfig();
        downloadVersionConfig();
    }
    private static void loadLocalVersionConfig() {
        try {
            // Reads the bundled copy; empty text leaves versionConfig unchanged, and a parse error
            // is only logged.
            String localContent = AppConfigUtil.readAssetText("config" + File.separator
                    + "version_config.json");
            if (TextUtils.isEmpty(localContent)) return;
            versionConfig = JsonUtils.fromJson(localContent,
                    new TypeReference<VersionConfig>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 尝试下载远程配置并解析
    private static void downloadVersionConfig() {
        String configUrl = ResourceUrlBuilder.getInstance().buildUrl(true,
                "config_cn_220/version_config.json");
        ConfigDownloader.download(configUrl,
                (res) -> applyRemoteVersion(res));
    }
    private static void applyRemoteVersion(String res) {
        // An empty response skips everything, so no remote update runs on this refresh.
        if (TextUtils.isEmpty(res)) return;
        try {
            // Assigned before applyRemoteConfigs because the update methods compare against it; a
            // parse failure skips every remote update.
            remoteVersionConfig = JsonUtils.fromJson(res,
                    new TypeReference<VersionConfig>() {});
            applyRemoteConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//**************************** Rating & Subscribe Config ************************************//
    private static void loadRatingConfigs() {
        loadRatingConfig();
    }

    /**
     * Rating goes first, then subscription; both need remoteVersionConfig and are reached only
     * through applyRemoteConfigs.
     */
    private static void loadSubAndRating() {
        updateRating();
        updateSub();
    }

    // local
    private static void loadRatingConfig() {
        String content = null;
        try {
            // Prefers the downloaded file; a missing or empty file falls back to the bundled
            // asset.
            if (ratingConfigFile.exists()) {
                content = FileUtils.readFile(ratingConfigFile.getPath());
            }
            ratingConfig = JsonUtils.fromJson(TextUtils.isEmpty(content)
                            ? AppConfigUtil.readAssetText("config/rating_config.json") : content,
                    new TypeReference<RatingConfig>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // remote
    private static void updateRating() {
        if (remoteVersionConfig == null) return;
        // A missing pref counts as 0. For example, stored 3 and remote 4 starts a download, while
        // stored 4 or higher stops here.
        int localVersion = getIntPref("ratingVersion", 0);
        int version = remoteVersionConfig.ratingVersion;
        if (localVersion >= version) return;
        String remoteUrl = ResourceUrlBuilder.getInstance().buildUrl(true, "config_cn_220/rating_config.json");
        // Downloads straight over ratingConfigFile; the callback receives the captured version, so
        // the number recorded is the one that was compared.
        DownloadManager.getInstance().download(remoteUrl, remoteUrl, ratingConfigFile,
                (targetUrl, progress, total, state) -> saveRatingVersion(version, targetUrl, progress, total, state));
    }
    private static void saveRatingVersion(int version, String targetUrl, long progress, long total, DownloadState state) {
        if (state == DownloadState.SUCCESS) {
            // Recording only on success means a failed attempt is retried on a later refresh.
            putIntPref("ratingVersion", version);
            // Re-parses so the new file takes effect without waiting for the next refresh.
            loadRatingConfig();
        }
    }

    // remote
    private static void updateSub() {
        if (remoteVersionConfig == null) return;
        int localVersion = getIntPref("subVersion", 0);
        int version = remoteVersionConfig.subVersion;
        if (localVersion >= version) return;
        // Saved in configDir, the same path getSubInfo reads.
        File subConfig = new File(configDir, "sub_config.json");
        String remoteUrl = ResourceUrlBuilder.getInstance().buildUrl(true, "config_cn_220/sub_config.json");
        DownloadManager.getInstance().download(remoteUrl, remoteUrl, subConfig,
                (targetUrl, progress, total, state) -> saveSubVersion(version, targetUrl, progress, total, state));
    }
    private static void saveSubVersion(int version, String targetUrl, long progress, long total, DownloadState state) {
        if (state == DownloadState.SUCCESS) {
            // Nothing is re-parsed here, because getSubInfo reads the file on every call.
            putIntPref("subVersion", version);
        }
    }
    // 尝试使用最新的sub配置
    public static SubInfo getSubInfo() {
        // Nothing is cached. The downloaded file is preferred, the bundled asset is used when it
        // is missing or empty, and the result is null when reading or parsing throws.
        try {
            File subConfig = new File(configDir, "sub_config.json");
            String content = null;
            if (subConfig.exists()) {
                content = FileUtils.readFile(subConfig.getPath());
            }
            return JsonUtils.fromJson(TextUtils.isEmpty(content) ? AppConfigUtil.readAssetText("config/sub_config.json") : content,
                    new TypeReference<SubInfo>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//****************************** 应用远程配置 *******************************//
    private static void applyRemoteConfigs() {
        // Each manager runs its own update step here; subscription and rating come last through
        // loadSubAndRating.
        TemplateManager.updateTemplateConfig();
        StickerPackManager.updatePackConfig();
        FilterManager.downloadFilterConfig();
        SkyConfigUtil.downloadConfig();
        EffectConfigUtil.downloadConfig();
        NewResManager.downloadConfig();
        LibMusicManager.downloadConfig();
        CpuLevelManager.updateCpuConfig();
        loadSubAndRating();
    }

//******************************** Ignored BUGs ***********************************//
    // 下载不需要处理的bug信息到ignoreBugs文件中
    private static void downloadIgnoreBugs() {
        String configUrl = ResourceUrlBuilder.getInstance().buildUrl(true,
                "config_cn_220/" + "ignore_bugs.json");
        // Fetched on every refresh into configDir, overwriting the previous copy.
        File ignoreBugsFile = new File(configDir, "ignore_bugs.json");
        DownloadManager.getInstance().download(configUrl,
                configUrl,
                ignoreBugsFile,
                (targetUrl, progress, total, state) -> saveIgnoreBugs(ignoreBugsFile, targetUrl, progress, total, state));
    }
    private static void saveIgnoreBugs(File ignoreFile, String targetUrl, long progress, long total, DownloadState state) {
        // Only a successful download is parsed; otherwise ignoreBugs keeps its earlier value, or
        // null if none has succeeded yet.
        if (state == DownloadState.SUCCESS) {
            try {
                String bugs = FileUtils.readFile(ignoreFile.getPath());
                ignoreBugs = JsonUtils.fromJson(bugs, new TypeReference<IgnoreBugs>() {});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static IgnoreBugs getIgnoreBugs() {
        return ignoreBugs;
    }

//********************************* 协议 ***************************************//
    public static String getUserAgreementUrl() {
        String appName = "";
        try {
            // The app name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive as a
            // query value; an encoding exception returns an empty string instead of a URL.
            appName = URLEncoder.encode(App.appContext.getString(R.string.app_name), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return "https://res.appvendor.example/common/web/agreement.html?name=" + appName;
    }
    public static String getPrivacyUrl() {
        String appName = "";
        try {
            // Uses the same encoding and empty-string fallback as getUserAgreementUrl; only the
            // page differs.
            appName = URLEncoder.encode(App.appContext.getString(R.string.app_name), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return "https://res.appvendor.example/common/web/privacy.html?name=" + appName;
    }
}
