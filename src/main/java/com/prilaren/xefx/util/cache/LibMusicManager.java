/*
 * Keeps the music library: init creates the music folder and recopies the bundled config when the
 * bundled version beats the saved one, and downloadConfig fetches the remote config when the
 * remote version is higher. Nothing is cached; loadCategories parses the config on each call,
 * preferring the downloaded file over the bundled asset, and stamps each music with its category
 * name. That category name and each music's filename build the preview and audio URLs, and the
 * filename gives the local file. Favourites are stored as one category serialised to JSON inside
 * the music folder.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.bean.LibMusicConfig;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibMusicManager {

    private static final File configFile = new File(ConfigManager.configDir, "libmusic_config.json");
    private static final File musicDir = new File(ConfigManager.filesDir, "libmusic");
    private static final File favoritesFile = new File(musicDir, "favorites_musics.json");

    public static void init() {
        createMusicDir();
        checkConfigVersion();
    }

    private static void createMusicDir() {
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
    }

    // 根据版本号检查配置文件是否要更新
    private static void checkConfigVersion() {
        boolean copy = false;
        VersionConfig versionConfig = ConfigManager.getVersionConfig();

        // Example: bundled version 4 and saved 2 give true and the bundled config overwrites any
        // earlier download; with no version config only a missing file triggers the copy.
        boolean update = versionConfig != null
                && versionConfig.musicVersion > ConfigManager.getIntPref("musicVersion", 0);
        if (!configFile.exists() || update) {
            copy = true;
        }
        if (copy) {
            AppConfigUtil.copyAssetFile("config/libmusic_config.json", configFile.getPath(), copy);
            ConfigManager.putIntPref("musicVersion", versionConfig != null ? versionConfig.musicVersion : 0);
        }
    }

    // 下载远端配置
    public static void downloadConfig() {
        VersionConfig remoteVersion = ConfigManager.getRemoteVersionConfig();
        int musicVersion = ConfigManager.getIntPref("musicVersion", 0);

        // A missing file alone does not trigger a download here, since init has already copied the
        // bundled one; only a strictly higher remote version does.
        if (remoteVersion != null && remoteVersion.musicVersion > musicVersion) {
            String url = ResourceUrlBuilder.getInstance().getResUrl(true, "config_cn_220/libmusic_config.json");
            DownloadManager.getInstance().download("", url, configFile, (file, complete, total, state) -> onConfigDownloaded(remoteVersion, file, complete, total, state));
        }
    }

    private static void onConfigDownloaded(VersionConfig remoteVersion, String file, long complete, long total, DownloadState state) {
        if (state == DownloadState.SUCCESS) {
            // remoteVersion is non-null here because the download is started only after that
            // check; a failed download leaves the pref unchanged so the next call retries.
            ConfigManager.putIntPref("musicVersion", remoteVersion.musicVersion);
        }
    }

    // The downloaded config, else the bundled one.
    public static String getConfigJson() {
        String configJson = FileUtils.readFile(configFile.getPath());
        return configJson == null ? AppConfigUtil.readAssetText("config/libmusic_config.json") : configJson;
    }

    // 加载分组
    public static List<LibMusicCategory> loadCategories() {
        List<LibMusicCategory> categories;
        try {
            // A null config or a null category or music list raises an exception inside this try,
            // which yields an empty list instead of a partial one.
            LibMusicConfig config = JsonUtils.fromJson(getConfigJson(),
                    new TypeReference<LibMusicConfig>() {
            });
            categories = config.libMusicCategories;

            // patch category musics belonged 'category'
            for (LibMusicCategory category : categories) {
                for (LibMusic music : category.musics) {
                    // The category name is copied onto each music because getPreviewUrl builds its
                    // path from it.
                    music.category = category.category;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            categories = new ArrayList<>(1);
        }
        return categories;
    }

    public static LibMusicCategory loadFavoriteCategory() {
        String json = FileUtils.readFile(favoritesFile.getPath());
        // A missing, empty or whitespace-only file means there are no saved favourites, and null
        // is returned.
        if (json == null || json.trim().length() == 0) {
            return null;
        }

        try {
            LibMusicCategory category = JsonUtils.fromJson(json, new TypeReference<LibMusicCategory>() {
            });
            return category;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveFavoriteCategory(LibMusicCategory category) {
        if (category == null) {
            return;
        }
        try {
            String json = JsonUtils.toJson(category);
            // An empty serialisation is not written, so the previous favourites file stays as it
            // was.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static String getPreviewUrl(LibMusic music) {
        String url = "purchase/preview/" + music.category + ".jpg";
        return ResourceUrlBuilder.getInstance().getProjectResUrl("intromaker", url);
    }

    public static File getMusicFile(LibMusic music) {
        return new File(musicDir, music.filename);
    }

    public static String getMusicUrl(LibMusic music) {
        String url = "purchase/sound_c/" + music.filename + ".m4a";
        return ResourceUrlBuilder.getInstance().getProjectResUrl("intromaker", url);
    }

    /**
     * Only reports status and never starts a download: an existing file is SUCCESS, otherwise the
     * download manager's state for the URL is returned.
     */
    public static DownloadState ensureDownloaded(LibMusic music) {
        File file = getMusicFile(music);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }
        String url = getMusicUrl(music);
        return DownloadManager.getInstance().getState(url);
    }

    // 下载音乐到本地
    public static void downloadMusic(LibMusic music, DownloadManager.DownloadListener listener) {
        File file = getMusicFile(music);
        // An existing file returns at once and the listener is not called.
        if (file.exists()) {
            return;
        }
        String url = getMusicUrl(music);
        DownloadManager.getInstance().download(url, url, file, listener);
    }

}
