/*
 * Manages the waterflow catalog. At init, bundled covers and materials are copied from assets into
 * local folders. Groups come from a bundled JSON config, and a favorites group is kept in a JSON
 * file under user data. getGroups puts the favorites group, when it is non-empty, ahead of the
 * config groups, and rebuildFlatItems flattens that into one item list. Favorites edits change the
 * in-memory group, refresh both cached lists and set a dirty flag; saveFavoritesIfChanged later
 * writes the file in the background.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WaterFlowConfigUtil {

    private static final File waterflowDir = new File(ConfigManager.filesDir, "waterflow");
    private static final File materialDir = new File(waterflowDir, "material");
    private static final File coversDir = new File(waterflowDir, "covers");
    private static final File favoritesFile = new File(ConfigManager.userDataDir, "waterflow_favorites.json");

    /**
     * groupCache and flatItemCache are created once, then cleared and refilled in place, so a
     * caller holding either list sees later rebuilds; configGroups and favoriteGroup are loaded
     * once and kept.
     */
    private static List<WaterFlowGroupBean> groupCache;
    private static List<WaterFlowGroupBean> configGroups;
    private static WaterFlowGroupBean favoriteGroup;

    private static List<WaterFlowBean> flatItemCache;
    /**
     * Set by addFavorite and removeFavorite, and cleared by saveFavoritesIfChanged.
     */
    private static boolean favoritesDirty = false;

    public static void init() {
        // The folders are created first so the asset sync has targets to copy into.
        ensureDirectories();
        syncWaterflowAssets();
    }

    private static void ensureDirectories() {
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
        if (!materialDir.exists()) {
            materialDir.mkdirs();
        }
    }

    private static void syncWaterflowAssets() {
        AppConfigUtil.syncAssetDir("waterflow/covers/", coversDir.getPath(), false);
        AppConfigUtil.syncAssetDir("waterflow/material/", materialDir.getPath(), false);
    }

    public static boolean hasCover(WaterFlowBean item) {
        return new File(coversDir, item.cover).exists();
    }

    public static String getCoverPath(WaterFlowBean item) {
        return new File(coversDir, item.cover).getPath();
    }

    public static String getCoverUrl(WaterFlowBean item) {
        String assetPath = "waterflow/covers/" + item.cover;
        return ResourceUrlBuilder.getInstance().buildUrl(false, assetPath);
    }

    public static File getMaterialFile(WaterFlowBean item) {
        return new File(materialDir, item.material);
    }

    public static File getMaterialFileByName(String materialName) {
        return new File(materialDir, materialName);
    }

    private static String getMaterialUrl(WaterFlowBean item) {
        String assetPath = "waterflow/material/" + item.material;
        return ResourceUrlBuilder.getInstance().buildUrl(false, assetPath);
    }

    public static DownloadState getMaterialState(WaterFlowBean item) {
        // An item with no material has nothing to fetch, so it reports SUCCESS. A file already on
        // disk also reports SUCCESS without asking the DownloadManager, which is otherwise queried
        // by the material url.
        if (item == null || TextUtils.isEmpty(item.material)) {
            return DownloadState.SUCCESS;
        }
        if (getMaterialFile(item).exists()) {
            return DownloadState.SUCCESS;
        }
        return DownloadManager.getInstance().getDownloadState(getMaterialUrl(item));
    }

    public static void downloadMaterial(WaterFlowBean item, DownloadManager.DownloadListener listener) {
        if (item == null || TextUtils.isEmpty(item.material)) return;
        File file = getMaterialFile(item);
        String url = getMaterialUrl(item);
        // Passes an empty id, so the url and target file identify the download. A null item or
        // empty material returns before this point, without calling the listener.
        DownloadManager.getInstance().download("", url, file, listener);
    }

    public static List<WaterFlowBean> getFlatItems() {
        // Rebuilds on every call rather than returning flatItemCache as it stands.
        return rebuildFlatItems();
    }

    public static List<WaterFlowBean> rebuildFlatItems() {
        List<WaterFlowGroupBean> groups = getAllGroups();
        List<WaterFlowBean> items = new ArrayList<>();
        for (WaterFlowGroupBean group : groups) {
            for (WaterFlowBean item : group.items) {
                // Overwrites category on the shared bean objects, so a favorite copy takes the
                // favorites group's category. For example, a 2-item favorites group and one 3-item
                // config group give 5 items, with the favorites first.
                item.category = group.category;
                items.add(item);
            }
        }
        if (flatItemCache == null) {
            flatItemCache = items;
        } else {
            flatItemCache.clear();
            flatItemCache.addAll(items);
        }
        return flatItemCache;
    }

    public static List<WaterFlowGroupBean> getGroups() {
        // Favorites are loaded before the config so that both fields are non-null below; the
        // capacity of size + 1 leaves room for the favorites group.
        loadFavoriteGroup();
        loadConfigGroups();
        if (groupCache == null) {
            groupCache = new ArrayList<>(configGroups.size() + 1);
        } else {
            groupCache.clear();
        }
        // An empty favorites group is left out, so the group list gains a favorites entry only
        // once something has been added.
        if (!favoriteGroup.isEmpty()) {
            groupCache.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groupCache.addAll(configGroups);
        }
        return groupCache;
    }

    public static List<WaterFlowGroupBean> getAllGroups() {
        return getGroups();
    }

    private static List<WaterFlowGroupBean> loadConfigGroups() {
        if (configGroups != null) {
            return configGroups;
        }
        try {
            configGroups = JsonUtils.fromJson(AppConfigUtil.readAsset("config/waterflow_config.json"),
                    new TypeReference<List<WaterFlowGroupBean>>(){});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure or a null result becomes an empty list that is kept, so the asset is not
        // parsed again.
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    private static WaterFlowGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }
        try {
            if (favoritesFile.exists()) {
                String json = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.fromJson(json, new TypeReference<WaterFlowGroupBean>(){});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing file, empty text or a parse error all end here with an empty group.
        if (favoriteGroup == null) {
            favoriteGroup = new WaterFlowGroupBean();
        }

        // All four language labels get the same localized string, set on the one load that creates
        // the cached group.
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.appContext.getResources().getString(R.string.favourite);

        if (favoriteGroup.items != null) {
            for (WaterFlowBean item : favoriteGroup.items) {
                item.favorite = true;
            }
        }
        return favoriteGroup;
    }

    public static WaterFlowGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static WaterFlowBean addFavorite(WaterFlowBean item) {
        // Returns null both for a duplicate and when favorites have not been loaded yet; the
        // 50-item limit of isFavoriteFull is not applied here.
        if (item == null || favoriteGroup == null) return null;
        if (favoriteGroup.containItem(item)) {
            return null;
        }

        // The favorites group holds a copy, so setting favorite or category on it leaves the
        // original bean unchanged, and originCategory records the group the item came from.
        WaterFlowBean favItem = item.copyInstance();
        favItem.favorite = true;
        favItem.originCategory = item.category;
        favItem.category = favoriteGroup.category;
        favoriteGroup.addItem(favItem);

        // getGroups adds the favorites group back if it was empty before, and the flat list is
        // then rebuilt from the updated groups.
        getGroups();
        rebuildFlatItems();
        favoritesDirty = true;
        return favItem;
    }

    public static boolean removeFavorite(WaterFlowBean item) {
        // A null item or an unloaded group reports true. Otherwise the result says whether an item
        // was removed, while the rebuild and the dirty flag happen either way.
        if (item == null || favoriteGroup == null) return true;
        WaterFlowBean removed = favoriteGroup.removeItem(item);
        getGroups();
        rebuildFlatItems();
        favoritesDirty = true;
        return removed != null;
    }

    public static boolean isFavorite(WaterFlowBean item) {
        if (item == null || item.name == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(item);
    }

    public static WaterFlowBean getFavoriteItem(WaterFlowBean item) {
        if (item == null || item.name == null || favoriteGroup == null) {
            return null;
        }
        return favoriteGroup.getItem(item);
    }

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

    public static void saveFavoritesIfChanged() {
        if (!favoritesDirty) return;
        // The flag is cleared before the null check, so a pending save with no group is dropped.
        favoritesDirty = false;
        if (favoriteGroup == null) return;
        // The group is serialized on the calling thread; only the file write runs in the background.
        final String json = JsonUtils.toJsonSafe(favoriteGroup);
        ThreadUtil.execute(() -> saveFavoriteGroup(json));
    }

    private static void saveFavoriteGroup(String json) {
        try {
            // Write errors are only printed and the dirty flag is already clear, so the file stays
            // as it was until the next favorites change triggers another save.
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
