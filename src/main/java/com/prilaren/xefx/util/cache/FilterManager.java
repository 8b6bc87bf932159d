/*
 * Keeps the filter catalogue: init creates the local folders, copies the bundled filter assets,
 * and recopies the bundled config whenever its version number is higher than the one saved in
 * preferences; downloadFilterConfig can later replace that file with a remote copy. The group list
 * is built from two cached parts, a favourites group read once from the user-data JSON and the
 * config groups parsed once from the config file, with favourites placed first only when
 * non-empty. Adding or removing a favourite changes favoriteGroup under its own lock, rebuilds the
 * group and flat filter lists, and sets favoritesChanged so that saveFavoritesAsync writes the
 * file in the background only after a change. The lists are shared instances that are cleared and
 * refilled, so callers that hold them see each rebuild.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    private static final File configFile = new File(ConfigManager.configDir, "filters_config.json");
    private static final File filterDir = new File(ConfigManager.filesDir, "filter");
    private static final File coversDir = new File(filterDir, "covers");
    private static final File lutsDir = new File(filterDir, "filters");
    private static final File favoritesFile = new File(ConfigManager.userDataDir, "filter_favorites.json");

    private static List<FilterGroupBean> configGroups;
    private static FilterGroupBean favoriteGroup;
    private static List<FilterBean> allFilters;
    private static List<FilterGroupBean> groups;

    private static boolean favoritesChanged;

    public static void init() {
        createDirs();
        copyBundledConfig();
    }

    private static void createDirs() {
        if (!lutsDir.exists()) {
            lutsDir.mkdirs();
        }
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
    }

    private static void copyBundledConfig() {
        // Copies the bundled filter asset folder into filterDir before the version check.
        AppConfigUtil.copyAssetDir("filter/", filterDir.getPath(), false);

        boolean copy = false;
        VersionConfig versionConfig = ConfigManager.getVersionConfig();
        // A recopy happens only when the bundled version beats the saved pref: bundled 5 and saved
        // 3 overwrite the file and store 5, while bundled 3 and saved 3 keep the current file,
        // which may be a downloaded copy.
        boolean update = versionConfig != null && versionConfig.filterVersion > ConfigManager.getIntPref("filterVersion", 0);
        if (!configFile.exists() || update) {
            copy = true;
        }
        if (copy) {
            AppConfigUtil.copyAssetFile("config/filters_config.json", configFile.getPath(), copy);
            // With no version config, 0 is stored, so any later positive version counts as newer.
            ConfigManager.putIntPref("filterVersion", versionConfig != null ? versionConfig.filterVersion : 0);
        }
    }

    // 确保下载到最新版本的配置文件
    public static void downloadFilterConfig() {
        VersionConfig versionConfig = ConfigManager.getRemoteVersionConfig();

        // Downloads when the file is missing or the remote version is newer than the saved pref;
        // the saved pref can come from either the bundled copy or an earlier download.
        if (!configFile.exists() || (versionConfig != null && versionConfig.filterVersion > ConfigManager.getIntPref("filterVersion", 0))) {
            String url = ResourceUrlBuilder.getInstance().getResUrl(true, "config_cn_220/filters_config.json");
            DownloadManager.getInstance().download(url, url, configFile, (filePath, finished, total, downloadState) -> onConfigDownloaded(versionConfig, filePath, finished, total, downloadState));
        }
    }

    private static void onConfigDownloaded(VersionConfig versionConfig, String filePath, long finished, long total, DownloadState downloadState) {
        if (downloadState == DownloadState.SUCCESS && versionConfig != null) {
            // The pref is bumped only on a successful download, so after a failure the next call
            // still sees the old version and tries again.
            ConfigManager.putIntPref("filterVersion", versionConfig.filterVersion);
        }
    }

    public static boolean hasCoverImage(FilterBean filter) {
        File file = new File(coversDir, filter.coverImage);
        return file.exists();
    }

    public static String getCoverPath(FilterBean filter) {
        return new File(coversDir, filter.coverImage).getPath();
    }

    public static String getCoverUrl(FilterBean filter) {
        String url = "filter_v4/covers/" + filter.coverImage;
        return ResourceUrlBuilder.getInstance().getResUrl(false, url);
    }

    public static boolean hasLutImage(FilterBean filter) {
        File file = new File(lutsDir, filter.lutImage);
        return file.exists();
    }

    public static File getLutFile(FilterBean filter) {
        return new File(lutsDir, filter.lutImage);
    }

    public static String getLutUrl(FilterBean filter) {
        String url = "filter_v4/filters/" + filter.lutImage;
        return ResourceUrlBuilder.getInstance().getResUrl(false, url);
    }

    public static List<FilterBean> getAllFilters() {
        return buildAllFilters();
    }

    /**
     * Each call flattens the current groups in order, so a favourite copy appears once under the
     * favourites group and its source filter appears again under its own group.
     */
    public static List<FilterBean> buildAllFilters() {
        List<FilterGroupBean> groupList = getGroups();
        List<FilterBean> list = new ArrayList<>();
        for (FilterGroupBean group : groupList) {
            for (FilterBean filter : group.filters) {
                // Overwrites the category on the shared FilterBean objects in place, so each
                // filter carries the category of the group it was listed under.
                filter.category = group.category;
                list.add(filter);
            }
        }

        // The first list is kept and later refilled, never replaced, so references from
        // getAllFilters stay live.
        if (allFilters == null) {
            allFilters = list;
        } else {
            allFilters.clear();
            allFilters.addAll(list);
        }
        return allFilters;
    }

    public static List<FilterGroupBean> buildGroupList() {
        // Both loaders must run first: they guarantee non-null favoriteGroup and configGroups,
        // which the lines below read without null checks.
        loadFavoriteGroup();
        loadConfigGroups();

        if (groups == null) {
            // One extra slot is reserved for the favourites group.
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }

        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<FilterGroupBean> getGroups() {
        return buildGroupList();
    }

    // 从配置文件加载滤镜分组（不包括收藏分组）
    private static List<FilterGroupBean> loadConfigGroups() {
        // Parsed once per process; later changes to the config file are not re-read here.
        if (configGroups != null) {
            return configGroups;
        }
        try {
            String content = FileUtils.readFile(configFile.getPath());
            // A null read falls back to the bundled asset text. A parse error is printed and
            // leaves configGroups null, and the empty list set below is then cached like a good
            // result.
            configGroups = JsonUtils.fromJson(content == null ? AppConfigUtil.readAssetText("config/filters_config.json") : content,
                    new TypeReference<List<FilterGroupBean>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    // 从私有文件加载收藏分组
    private static FilterGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }

        try {
            if (favoritesFile.exists()) {
                String content = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(content)) {
                    // An empty or blank-free file is skipped, so the group below starts empty.
                    favoriteGroup = JsonUtils.fromJson(content, new TypeReference<FilterGroupBean>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (favoriteGroup == null) {
            favoriteGroup = new FilterGroupBean();
        }

        // All four localised names are set to the same string resource, replacing whatever was
        // saved.
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.appContext.getResources().getString(R.string.favourite);

        if (favoriteGroup.filters != null) {
            for (FilterBean filter : favoriteGroup.filters) {
                // Saved favourites are marked here because the flag is set on load rather than
                // trusted from the file.
                filter.favorite = true;
            }
        }
        return favoriteGroup;
    }

    public static FilterGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    /**
     * 把filter 复制一份保存在 favoriteGroup中
     */
    public static FilterBean addFavorite(FilterBean filter) {
        // favoriteGroup stays null until getGroups, getAllFilters or getFavoriteGroup has loaded
        // it, so earlier calls return null.
        if (filter == null || favoriteGroup == null) {
            return null;
        }
        // A filter that containItem already matches is rejected with null, which also leaves
        // favoritesChanged unset.
        if (favoriteGroup.containItem(filter)) {
            return null;
        }
        // The copy, not the caller's filter, gets the favourite flag and the favourites category;
        // originCategory keeps the group it came from.
        FilterBean filterCopy = filter.copyInstance();
        filterCopy.favorite = true;
        filterCopy.originCategory = filter.category;
        filterCopy.category = favoriteGroup.category;

        // 添加到收藏组
        synchronized (favoriteGroup) {
            favoriteGroup.addItem(filterCopy);
        }
        // 更新组列表
        buildGroupList();
        // 更新所有滤镜列表
        buildAllFilters();

        favoritesChanged = true;

        return filterCopy;
    }

    public static boolean removeFavorite(FilterBean otherFilter) {
        if (otherFilter == null || favoriteGroup == null) {
            // A null filter, or a group that has not been loaded, reports true without changing
            // anything.
            return true;
        }
        FilterBean f;
        synchronized (favoriteGroup) {
            f = favoriteGroup.removeItem(otherFilter);
        }
        // 更新组列表
        buildGroupList();
        // 更新所有滤镜列表
        buildAllFilters();

        favoritesChanged = true;

        // True only when removeItem returned a matching item.
        return f != null;
    }

    public static boolean isFavorite(FilterBean filter) {
        // A filter with no lutImage is never reported as a favourite.
        if (filter == null || filter.lutImage == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(filter);
    }

    public static FilterBean getFavorite(FilterBean filter) {
        if (filter == null || filter.lutImage == null || favoriteGroup == null) {
            return null;
        }
        return favoriteGroup.getItem(filter);
    }

    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        }
        // The group counts as full at 50 or more items; addFavorite does not check this itself.
        return favoriteGroup.getItemsCount() >= 50;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) {
            return 0;
        }
        return favoriteGroup.getItemsCount();
    }

    public static void saveFavoritesAsync() {
        if (!favoritesChanged) {
            return;
        }
        // The flag is cleared before the background save is scheduled, so a change made during the
        // save sets it again and the next call saves again.
        favoritesChanged = false;
        ThreadUtil.runBackground(FilterManager::saveFavorites);
    }

    private static void saveFavorites() {
        if (favoriteGroup == null) {
            return;
        }

        try {
            String json;
            synchronized (favoriteGroup) {
                // Only the serialisation is done under the lock; the file write runs after it is
                // released.
                json = JsonUtils.toJsonSafe(favoriteGroup);
            }
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            // A failed write is only printed, and since the flag was already cleared, it is not
            // retried until another change.
            e.printStackTrace();
        }
    }

}
