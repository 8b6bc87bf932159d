/*
 * Tracks the "new resources" config, which lists pop-up media and sticker packs. init copies
 * bundled assets, refreshes the config file from the bundle when its version is higher than both
 * the saved version and any known remote version, loads the config, posts NewResLoadedEvent, and
 * starts downloading missing pop-up media. A successful remote download deletes the media folder,
 * records the new version, clears the popResShowed flag, downloads media again and reloads the
 * config. Status flags live in a private SharedPreferences file that is opened lazily on first
 * use.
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
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.event.CustomEventBus;
import com.prilaren.xefx.event.NewResLoadedEvent;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;

public class NewResManager {

    public static final File configFile = new File(ConfigManager.configDir, "new_res_config.json");
    public static final File newResDir = new File(ConfigManager.filesDir, "new");

    private static NewResConfig config;
    private static volatile SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public static void init() {
        createNewResDir();
        boolean updated = updateConfigIfNewer();
        // The static config is loaded after the update check, so it reflects any file copied
        // there.
        config = loadConfig();
        // The result is discarded; the call opens the status preferences early.
        isPopResShowed();
        // loaded
        CustomEventBus.get().post(new NewResLoadedEvent());
        // start to download pop resources.
        if (!updated) {
            // When the version was updated, onVersionUpdated has already started these downloads,
            // so they are not started a second time.
            downloadMissingPopRes();
        }
    }

    private static void createNewResDir() {
        if (!newResDir.exists()) {
            newResDir.mkdirs();
        }
    }

    // 检查配置文件是否要更新
    private static boolean updateConfigIfNewer() {
        AppConfigUtil.copyAssets("new", newResDir.getPath());
        int savedVersion = ConfigManager.getIntPref("newResVersion", 0);
        VersionConfig vConfig = ConfigManager.getVersionConfig();
        VersionConfig remoteVConfig = ConfigManager.getRemoteVersionConfig();
        // The bundled config is used only when it is newer than the saved version and no known
        // remote version is newer than it. Example: bundled 4, saved 3 and remote 4 copy it, while
        // remote 5 skips the copy and leaves downloadConfig to fetch version 5.
        if (vConfig != null && vConfig.newResVersion > savedVersion
                && (remoteVConfig == null || remoteVConfig.newResVersion <= vConfig.newResVersion)) {
            // 更新 new_res_config 配置文件
            AppConfigUtil.copyAssetFile("config/new_res_config.json", configFile.getPath(), true);
            // version updated
            onVersionUpdated(vConfig.newResVersion);
            return true;
        }
        return false;
    }

    // 版本号更新了
    private static void onVersionUpdated(int newResVersion) {
        // downloadMissingPopRes reads the config file itself, so this must run after the new
        // config file is in place.
        downloadMissingPopRes();
        ConfigManager.putIntPref("newResVersion", newResVersion);
        // A new version clears the shown flag so the new pop-up resources count as unseen.
        setStatusFlag("popResShowed", false);
    }

    // 下载远端配置
    public static void downloadConfig() {
        int savedVersion = ConfigManager.getIntPref("newResVersion", 0);
        VersionConfig remoteVConfig = ConfigManager.getRemoteVersionConfig();
        if (!configFile.exists() || (remoteVConfig != null && remoteVConfig.newResVersion > savedVersion)) {
            String url = ResourceUrlBuilder.getInstance().getResUrl(true, "config_cn_220/new_res_config.json");
            DownloadManager.getInstance().download(url, url, configFile, (filePath, finished, total, downloadState) ->
                    onConfigDownloaded(remoteVConfig, filePath, finished, total, downloadState));
        }
    }

    private static void onConfigDownloaded(VersionConfig remoteVConfig, String filePath, long finished, long total, DownloadState downloadState) {
        if (downloadState == DownloadState.SUCCESS) {
            // 删除本地已下载的全部资源
            deleteNewResDir();
            // version updated
            onVersionUpdated(remoteVConfig != null ? remoteVConfig.newResVersion : 0);
            // Reloaded after the version change so getConfig returns the downloaded config.
            config = loadConfig();
        }
    }

    // pop资源已经显示
    public static void markPopResShowed() {
        setStatusFlag("popResShowed", true);
    }

    // pop资源未显示
    public static void clearPopResShowed() {
        setStatusFlag("popResShowed", false);
    }

    public static boolean isPopResShowed() {
        return getStatusFlag("popResShowed", false);
    }

    // pop资源都下载完成了
    public static boolean arePopResourcesReady() {
        // A missing or empty list of pop-up resources counts as not ready.
        if (config == null || config.popResources == null || config.popResources.size() == 0) {
            return false;
        }

        for (NewResConfig.NewPopRes res : config.popResources) {
            File file = getPopResFile(res);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only STICKER entries are checked, so a config with no sticker entries is always ready.
     */
    public static boolean arePopStickersReady() {
        if (config == null || config.popResources == null || config.popResources.size() == 0) {
            return false;
        }

        for (NewResConfig.NewPopRes res : config.popResources) {
            if (res.resType == ToolType.STICKER) {
                // 已安装的贴纸列表中不包含指定的res sticker才回 false
                if (!StickerPackManager.isPackExists(res.resName)) {
                    return false;
                }
            }
        }
        return true;
    }

    // 当前版本支持的新功能、新资源
    private static NewResConfig loadConfig() {
        NewResConfig config;
        try {
            String configJson = FileUtils.readFile(configFile.getPath());
            // A missing or empty file falls back to the bundled config; a parse error gives an
            // empty NewResConfig, so the result is never null.
            config = JsonUtils.fromJson(TextUtils.isEmpty(configJson)
                    ? AppConfigUtil.readAssetText("config/new_res_config.json") : configJson,
                    new TypeReference<NewResConfig>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            config = new NewResConfig();
        }
        return config;
    }

    private static void deleteNewResDir() {
        FileUtils.deleteFile(newResDir);
    }

    // pop resources
    public static File getPopResFile(NewResConfig.NewPopRes newPopRes) {
        if (newPopRes == null) {
            return null;
        }
        return new File(newResDir, newPopRes.showMediaName);
    }

    public static String getPopResUrl(NewResConfig.NewPopRes newPopRes) {
        String url = "new/" + newPopRes.showMediaName;
        return ResourceUrlBuilder.getInstance().getResUrl(false, url);
    }

    private static void downloadMissingPopRes() {
        // Reads the file again instead of using the static config, which may still hold the older
        // version at this point.
        NewResConfig config = loadConfig();
        if (config == null || config.popResources == null) {
            return;
        }
        for (NewResConfig.NewPopRes popRes : config.popResources) {
            File file = getPopResFile(popRes);
            if (file.exists()) {
                continue;
            }
            downloadPopRes(popRes, 0);
        }
    }

    private static void downloadPopRes(NewResConfig.NewPopRes popRes, int retryCount) {
        if (popRes == null || popRes.showMediaName == null) {
            return;
        }
        File file = getPopResFile(popRes);
        // A file that appeared in the meantime is not downloaded again.
        if (!file.exists()) {
            String url = getPopResUrl(popRes);
            DownloadManager.getInstance().download("", url, file, (filePath, finished, total, downloadState) ->
                    onPopResDownloaded(retryCount, popRes, filePath, finished, total, downloadState));
        }
    }

    private static void onPopResDownloaded(int retryCount, NewResConfig.NewPopRes popRes, String filePath, long finished, long total, DownloadState downloadState) {
        // 下载失败时最多重试两次
        if (downloadState == DownloadState.FAIL && retryCount < 2) {
            downloadPopRes(popRes, retryCount + 1);
        }
    }

    public static NewResConfig getConfig() {
        return config;
    }

    public static boolean isStickerPack(String pack) {
        if (pack == null || config == null || config.stickerPacks == null) {
            return false;
        }
        // Membership is decided by exact string match within the config's pack list.
        return config.stickerPacks.contains(pack);
    }

    /**
     * Synchronised so that only one thread creates the preferences; the editor is set before the
     * volatile prefs field, so a thread that sees prefs as non-null also sees the editor.
     */
    private static synchronized void initPrefs() {
        if (prefs != null) {
            return;
        }
        SharedPreferences sp = App.appContext.getSharedPreferences("new_res_status", Context.MODE_PRIVATE);
        prefsEditor = sp.edit();
        prefs = sp;
    }

    public static boolean getStatusFlag(String key, boolean defValue) {
        if (prefs == null) {
            initPrefs();
        }

        return prefs.getBoolean(key, defValue);
    }

    public static void setStatusFlag(String key, boolean flag) {
        if (prefs == null) {
            initPrefs();
        }
        if (prefsEditor == null) {
            return;
        }
        // apply() updates memory at once and writes to disk in the background.
        prefsEditor.putBoolean(key, flag).apply();
    }

}
