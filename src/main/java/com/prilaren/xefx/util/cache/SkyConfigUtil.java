/*
 * Keeps the sky filter catalogue and its files in app storage, and keeps the list of user
 * favorites. On init it copies the config JSON, the cover images and the bundled filter packs out
 * of assets into storage, and decrypts the bundled videos. A newer config and per-filter zip packs
 * can then be downloaded. getGroups and refreshFilters put together the group list, with a
 * non-empty favorites group first, and rebuild a flat filter list from it. The parsed config, the
 * favorites group and the reused result lists are shared static state. Favorites are loaded lazily
 * and are saved only through saveFavorites.
 */
package com.prilaren.xefx.util.cache;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.EffectDownloadCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SkyConfigUtil {

    /**
     * The config copy in storage, replaced from assets or by a download whenever the stored
     * skyVersion pref is behind.
     */
    private static final File configFile = new File(ConfigManager.configDir, "sky_config.json");
    private static final File skyDir = new File(ConfigManager.filesDir, "sky");
    private static final File filtersDir = new File(ConfigManager.filesDir, "sky/filters/");
    private static final File coversDir = new File(skyDir, "covers");

    /**
     * Favorites live in the user data dir, apart from the config, so a config overwrite leaves
     * them untouched.
     */
    private static final File favoritesFile = new File(ConfigManager.userDataDir, "sky_favorites.json");

    /**
     * The same list instance goes to every caller and refreshFilters refills it in place, so a
     * list held from earlier shows later changes.
     */
    private static List<SkyFilterBean> allFilters;

    private static List<SkyGroupBean> configGroups;
    /**
     * Reused across buildGroups calls in the same way as allFilters.
     */
    private static List<SkyGroupBean> mergedGroups;
    private static SkyGroupBean favoriteGroup;
    /**
     * Set by addFavorite and removeFavorite and cleared by saveFavorites, so the file is written
     * only after a change.
     */
    private static boolean favoritesDirty;

    public static void init() {
        // Directories are created first so the asset copies in syncConfig have a place to land.
        ensureDirs();
        syncConfig();
    }

    private static void ensureDirs() {
        if (!skyDir.exists()) {
            skyDir.mkdirs();
        }
        if (!filtersDir.exists()) {
            filtersDir.mkdirs();
        }
    }

    private static void syncConfig() {
        VersionConfig versionConfig = ConfigManager.getVersionConfig();

        // Example: if the bundled skyVersion is 5 and the stored pref is 3, the config is
        // overwritten and 5 is stored. If the pref is already 5 and the file exists, nothing is
        // copied.
        boolean overwrite = (versionConfig != null && versionConfig.skyVersion > ConfigManager.getIntPref("skyVersion", 0))
                || !configFile.exists();
        if (overwrite) {
            AppConfigUtil.copyAssetFile("config/sky_config.json", configFile.getPath(), overwrite);
            if (versionConfig != null) {
                ConfigManager.putIntPref("skyVersion", versionConfig.skyVersion);
            }
        }
        // The covers and filter packs below are copied on every sync, whatever the version check
        // decided.
        AppConfigUtil.copyAssetFolder("sky/covers", coversDir.getPath());

        copyAssetFilters();
    }

    private static void copyAssetFilters() {
        try {
            AssetManager assetManager = App.appContext.getAssets();
            String skyFilterPrefix = "sky/filters";
            String[] groups = assetManager.list(skyFilterPrefix);
            if (groups == null) {
                return;
            }
            for (int i = 0; i < groups.length; i++) {
                String groupName = groups[i];
                String groupPrefix = skyFilterPrefix + File.separator + groupName;
                String[] files = assetManager.list(groupPrefix);
                if (files == null) {
                    continue;
                }
                for (int j = 0; j < files.length; j++) {
                    String fileName = files[j];
                    String filePath = "filters/" + groupName + File.separator + fileName;
                    File cacheFile = new File(skyDir.getPath(), filePath);
                    // 拷贝文件
                    AppConfigUtil.copyAssetFile(groupPrefix + File.separator + fileName, cacheFile.getPath());

                    // 解密文件
                    if (fileName.endsWith(".mp4") && cacheFile.exists()) {
                        // Decryption works in place; deleting a failed file makes
                        // resolveResourceState see it as missing and report the pack's download
                        // state.
                        if (!EncryptShaderUtil.instance.decryptFile(cacheFile.getPath())) {
                            // 解密失败则删除源文件
                            FileUtils.deleteFile(cacheFile);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from listing ends the whole walk, but files copied before it stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * 下载后台天空配置文件
     */
    public static void downloadConfig() {
        // Checks the remote version config, not the local one used by syncConfig. The pref is
        // updated only on SUCCESS, so a failed download is tried again on the next call.
        VersionConfig versionConfig = ConfigManager.getRemoteVersionConfig();
        if (!configFile.exists()
                || (versionConfig != null && versionConfig.skyVersion > ConfigManager.getIntPref("skyVersion", 0))) {
            String url = ResourceUrlBuilder.getInstance().getUrl(true, "config_cn_220/sky_config.json");
            DownloadManager.getInstance().download(url, url, configFile, (tag, now, total, state) -> {
                if (state == DownloadState.SUCCESS) {
                    if (versionConfig != null) {
                        ConfigManager.putIntPref("skyVersion", versionConfig.skyVersion);
                    }
                }
            });
        }
    }

    public static boolean hasCover(SkyFilterBean item) {
        // The cover name is resolved inside coversDir, the folder filled from assets during
        // syncConfig.
        File coverFile = new File(coversDir, item.coverName);
        return coverFile.exists();
    }

    public static String getCoverPath(SkyFilterBean item) {
        File coverFile = new File(coversDir, item.coverName);
        return coverFile.getPath();
    }

    public static String getCoverUrl(SkyFilterBean item) {
        // Example: coverName "a.jpg" becomes the tag "sky_v5/covers/a.jpg".
        String coverTag = "sky_v5/" + "covers/" + item.coverName;
        return ResourceUrlBuilder.getInstance().getUrl(false, coverTag);
    }

    public static File getLutFile(SkyFilterBean item) {
        // As a side effect the pack folder is created, so exists() on the returned file tests only
        // the file itself.
        File filterDir = getFilterDir(item);
        if (!filterDir.exists()) {
            filterDir.mkdirs();
        }
        return new File(filtersDir, item.name + File.separator + item.lutName);
    }

    public static File getImageFile(SkyFilterBean item) {
        File filterDir = getFilterDir(item);
        if (!filterDir.exists()) {
            filterDir.mkdirs();
        }
        return new File(filtersDir, item.name + File.separator + item.imageName);
    }

    public static File getFilterDir(SkyFilterBean item) {
        return new File(filtersDir, item.name);
    }

    public static String getFilterUrl(SkyFilterBean item) {
        return getPackUrl(item.name);
    }

    public static String getPackUrl(String packName) {
        // Example: pack "clouds" gives "sky_v5/filters/clouds.zip".
        return ResourceUrlBuilder.getInstance().getUrl(false, "sky_v5/" + "filters/" + packName + ".zip");
    }

    public static File getFilterZip(SkyFilterBean item) {
        return getFilterZipFile(item.name);
    }

    public static File getFilterZipFile(String packName) {
        // The zip sits next to the pack folder, as filtersDir/<pack>.zip, and the folder is
        // created here even though downloadFilter deletes it before downloading.
        File fxFolder = getFilterFolder(packName);
        if (!fxFolder.exists()) {
            fxFolder.mkdirs();
        }
        return new File(filtersDir, packName + ".zip");
    }

    public static File getFilterFolder(SkyFilterBean item) {
        return new File(filtersDir, item.name);
    }

    public static File getFilterFolder(String packName) {
        return new File(filtersDir, packName);
    }

    public static File getVideoFile(SkyFilterBean item) {
        return new File(filtersDir, item.name + File.separator + item.videoName);
    }

    /**
     * Checks the lut, image and video in that order. The first name that is set but whose file is
     * missing makes the result the manager's state for the pack URL. Names that are null or only
     * whitespace count as not needed, and if every needed file exists the result is SUCCESS.
     */
    public static DownloadState resolveResourceState(SkyFilterBean item) {
        String url = getFilterUrl(item);
        if (item.lutName != null && item.lutName.trim().length() > 0
                && !getLutFile(item).exists()) {
            return DownloadManager.getInstance().getState(url);
        } else if (item.imageName != null && item.imageName.trim().length() > 0
                && !getImageFile(item).exists()) {
            return DownloadManager.getInstance().getState(url);
        } else if (item.videoName != null && item.videoName.trim().length() > 0
                && !getVideoFile(item).exists()) {
            return DownloadManager.getInstance().getState(url);
        } else {
            return DownloadState.SUCCESS;
        }
    }

    public static boolean isFreeFilter(String categoryName, String effectName) {
        SkyFilterBean item = findFilterByName(effectName);
        // True only when the filter is found and its free flag is false; an unknown name gives
        // false.
        return item != null && !item.free;
    }

    /**
     * 根据Template文件 下载需要使用的资源
     *
     * @return 有没有下载
     **/
    public static boolean downloadTemplateFilters(TemplateBean templateBean, int callbackTag, EffectDownloadCallback callback) {
        List<SkyFilterBean> itemsToDownLoad = new LinkedList<>();
        // Effect ids are read as "pack/name" and only the second part is looked up. Example:
        // "sky/clouds" looks up "clouds", while an id with no slash is skipped.
        for (String effectId : templateBean.getEffects()) {
            String[] arr = effectId.split("/");
            if (arr.length < 2) {
                continue;
            }
            String packName = arr[0];
            String effectName = arr[1];
            SkyFilterBean item = findFilterByName(effectName);
            if (item == null) {
                Log.e("SkyConfigUtil", "download fail: packName->" + packName + " resName->" + effectName);
                continue;
            }
            DownloadState state = resolveResourceState(item);
            // Only FAIL is queued, so packs that are downloading now or already complete are not
            // requested again.
            if (state == DownloadState.FAIL) {
                itemsToDownLoad.add(item);
            }
        }
        if (itemsToDownLoad.size() > 0) {
            downloadFilters(itemsToDownLoad, callbackTag, callback);
            // True means at least one download was started.
            return true;
        } else {
            return false;
        }
    }

    public static void downloadFilters(List<SkyFilterBean> items, int callbackTag, EffectDownloadCallback callback) {
        // Each successful pack reports the same total to onSuccess, so the callback can count
        // successes against it. Progress (ING) updates are dropped.
        int total = items.size();
        for (SkyFilterBean item : items) {
            downloadFilter(item, (tag, now, total1, state) -> {
                if (state == DownloadState.ING) {

                } else if (state == DownloadState.SUCCESS) {
                    if (callback != null) {
                        callback.onSuccess(total, callbackTag);
                    }
                } else if (state == DownloadState.FAIL) {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }
    }

    public static void downloadFilter(SkyFilterBean item, DownloadManager.DownloadListener listener) {
        String url = getFilterUrl(item);
        File zipFile = getFilterZip(item);
        File fxFolder = getFilterFolder(item);
        // The old folder and zip are removed first so the unzip starts from a clean pack
        // directory.
        if (fxFolder.exists()) {
            FileUtils.deleteFile(fxFolder);
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        DownloadManager.getInstance().download("", url, zipFile, (tag, now, total, state) -> {
            if (state == DownloadState.SUCCESS) {
                boolean result = false;
                try {
                    // Extracts into filtersDir, the zip's parent, so the files are found by the
                    // path helpers only if the archive holds a top-level folder named after the
                    // pack.
                    result = FileUtils.unzip(zipFile.getPath(), zipFile.getParent());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // The zip is deleted whether or not the unzip worked.
                FileUtils.deleteFile(zipFile);
                if (!result) {
                    state = DownloadState.FAIL;
                }
                // Decryption runs only after a successful unzip and only for a video that exists.
                // Its boolean result is ignored here; a failed unzip or an OutOfMemoryError turns
                // the reported state into FAIL.
                if (result && !TextUtils.isEmpty(item.videoName) && getVideoFile(item).exists()) {
                    try {
                        EncryptShaderUtil.instance.decryptFile(getVideoFile(item).getPath());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        state = DownloadState.FAIL;
                    }
                }
            }
            // The listener gets every update, progress included, with the state possibly rewritten
            // to FAIL above.
            if (listener != null) {
                listener.update(tag, now, total, state);
            }
        });
    }

    public static List<SkyFilterBean> getAllFilters() {
        // Every call rebuilds the group and filter lists from the cached config and favorites; no
        // file is read again once they are loaded.
        return refreshFilters();
    }

    public static SkyFilterBean findFilterByName(String name) {
        if (name == null) return null;
        // A linear scan where the first match wins. The favorites group comes first, so a favorite
        // copy with the same name is returned before the config entry.
        List<SkyFilterBean> tmp = getAllFilters();
        for (SkyFilterBean item : tmp) {
            if (name.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    public static List<SkyFilterBean> refreshFilters() {
        List<SkyGroupBean> groups = getGroups();
        List<SkyFilterBean> filters = new ArrayList<>();
        for (SkyGroupBean group : groups) {
            for (SkyFilterBean item : group.skyItems) {
                // Each item's category is overwritten with its group's category, so favorite
                // copies carry the favorites label.
                item.category = group.category;
                filters.add(item);
            }
        }

        // The first call keeps the new list; later calls refill that same instance.
        if (allFilters == null)
            allFilters = filters;
        else {
            allFilters.clear();
            allFilters.addAll(filters);
        }

        return allFilters;
    }

    private static List<SkyGroupBean> buildGroups() {
        // Favorites are loaded first, which guarantees favoriteGroup is non-null for the isEmpty
        // check below.
        loadFavoriteGroup();
        getConfigGroups();

        if (configGroups == null)
            loadConfigGroups();

        if (mergedGroups == null) {
            // One extra slot is kept for the favorites group; 16 is used when no config could be
            // parsed.
            int capacity = configGroups != null ? (configGroups.size() + 1) : 16;
            mergedGroups = new ArrayList<>(capacity);
        } else {
            mergedGroups.clear();
        }

        // The favorites group is included only when it has items, and it always comes first.
        if (!favoriteGroup.isEmpty()) {
            mergedGroups.add(favoriteGroup);
        }
        if (configGroups != null) {
            mergedGroups.addAll(configGroups);
        }

        return mergedGroups;
    }

    public static List<SkyGroupBean> getGroups() {
        return buildGroups();
    }

    private static void loadConfigGroups() {
        try {
            String configJson = FileUtils.readFile(configFile.getPath());
            // A null read of the stored file falls back to the bundled asset. A parse failure
            // leaves configGroups null, so the next build tries again.
            if (configJson == null) {
                configJson = AppConfigUtil.readAssetFile("config/sky_config.json");
            }

            configGroups = JsonUtils.fromJson(configJson, new TypeReference<List<SkyGroupBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<SkyGroupBean> getConfigGroups() {
        // Once parsed, the config is cached for the life of the process. On failure an uncached
        // empty list is returned, so the next call retries.
        if (configGroups != null) return configGroups;

        try {
            String configJson = FileUtils.readFile(configFile.getPath());
            if (configJson == null) {
                configJson = AppConfigUtil.readAssetFile("config/sky_config.json");
            }

            configGroups = JsonUtils.fromJson(configJson, new TypeReference<List<SkyGroupBean>>() {
            });
            return configGroups;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>(1);
    }

    private static SkyGroupBean loadFavoriteGroup() {
        // Loaded only once. A missing, empty or unparsable file gives an empty group instead of
        // null.
        if (favoriteGroup != null) {
            return favoriteGroup;
        }

        try {
            // load from file
            if (favoritesFile.exists()) {
                String favoritesJson = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(favoritesJson)) {
                    favoriteGroup = JsonUtils.fromJson(favoritesJson,
                            new TypeReference<SkyGroupBean>() {
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (favoriteGroup == null) {
            favoriteGroup = new SkyGroupBean();
        }

        // update multi-language
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.appContext.getResources().getString(R.string.favourite);

        // update fav star
        if (favoriteGroup.skyItems != null) {
            // The favorite flag is set again on each load, so stored items show as favorites
            // whatever was serialized.
            for (SkyFilterBean item : favoriteGroup.skyItems) {
                item.favorite = true;
            }
        }

        return favoriteGroup;
    }

    public static SkyGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static SkyFilterBean addFavorite(SkyFilterBean item) {
        // Returns null when the item is null, when favorites have not been loaded yet by getGroups
        // or getFavoriteGroup, or when the item is already present.
        if (item == null || favoriteGroup == null) {
            return null;
        }
        if (favoriteGroup.containItem(item)) {
            return null;   // already exist
        }

        // A copy is stored so the config entry keeps its own category; originCategory records
        // where it came from.
        SkyFilterBean favoriteItem = item.copyInstance();
        favoriteItem.favorite = true;
        favoriteItem.originCategory = item.category;
        favoriteItem.category = favoriteGroup.category;
        synchronized (favoriteGroup) {
            favoriteGroup.addItem(favoriteItem);
        }

        // The groups and filters are rebuilt so the new favorite appears right away, but nothing
        // is written until saveFavorites.
        buildGroups();
        refreshFilters();

        favoritesDirty = true;

        return favoriteItem;
    }

    public static boolean removeFavorite(SkyFilterBean item) {
        // True for a null item or unloaded favorites; otherwise true only when an item was
        // actually removed. The lists are rebuilt in either case.
        if (item == null || favoriteGroup == null) {
            return true;
        }

        SkyFilterBean removed;
        synchronized (favoriteGroup) {
            removed = favoriteGroup.removeItem(item);
        }

        buildGroups();
        refreshFilters();

        favoritesDirty = true;

        return removed != null;
    }


    public static boolean isFavorite(SkyFilterBean item) {
        if (item == null || item.name == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(item);
    }

    public static SkyFilterBean getFavorite(SkyFilterBean item) {
        if (item == null || item.name == null || favoriteGroup == null) {
            return null;
        }
        return favoriteGroup.getItem(item);
    }

    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        }

        int favCount = favoriteGroup.getItemsCount();
        // The cap is 50 items. addFavorite does not check it, so callers have to ask here first.
        return favCount >= 50;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) {
            return 0;
        }
        return favoriteGroup.getItemsCount();
    }

    public static void saveFavorites() {
        if (!favoritesDirty) {
            return;
        }
        // The flag is cleared before the background write, so a write that fails is only logged
        // and is not retried until the next change.
        favoritesDirty = false;

        ThreadUtil.runBackground(SkyConfigUtil::writeFavoritesFile);
    }

    private static void writeFavoritesFile() {
        if (favoriteGroup == null) {
            return;
        }

        try {
            String favoritesJson;
            // Serializing under the same lock as addItem and removeItem gives a consistent
            // snapshot; the file write happens outside the lock.
            synchronized (favoriteGroup) {
                favoritesJson = JsonUtils.toJsonSafe(favoriteGroup);
            }
            FileUtils.writeFile(favoritesJson, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
