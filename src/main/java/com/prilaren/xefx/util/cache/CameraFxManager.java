/*
 * Serves the camera effect catalogue. init copies bundled effect assets into app storage, group
 * definitions come from a bundled JSON config, and a user favourites group is loaded from a JSON
 * file and saved back to it. getGroups builds a shared group list with favourites first when the
 * favourites group is non-empty, and loadAllCameraFx flattens that list into one shared effect
 * list. addFavorite and removeFavorite rebuild both lists after every change. The favourites
 * methods return early until getGroups or getFavoriteGroup has loaded the group, and changes reach
 * disk only when saveFavoritesIfChanged hands saveFavorites to ThreadUtil.execute.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraFxManager {

    private static final File camerafxDir = new File(ConfigManager.filesDir, "camerafx");
    private static final File coversDir = new File(camerafxDir, "covers");
    /**
     * Resolves through ConfigManager.userDataDir, which is the same "config" folder as
     * ConfigManager.configDir.
     */
    private static final File favoritesFile = new File(ConfigManager.userDataDir, "camerafx_favorites.json");

    /**
     * Parsed once from the bundled config and reused afterwards; replaced by an empty list when
     * reading or parsing fails.
     */
    private static List<CameraFxGroupBean> configGroups;
    private static CameraFxGroupBean favoriteGroup;
    /**
     * Cleared and refilled on each rebuild rather than replaced, so references handed out earlier
     * stay current.
     */
    private static List<CameraFxGroupBean> groups;
    private static List<CameraFxBean> cameraFxList;
    /**
     * volatile because add and remove set it on the calling thread, while saveFavorites can set it
     * back from the task run by ThreadUtil.execute.
     */
    private static volatile boolean favoriteChanged;

    /**
     * Creates the covers folder before extracting bundled effect assets into camerafxDir;
     * ConfigManager.loadAllConfigs calls this.
     */
    public static void init() {
        ensureCoversDir();
        extractBundledFx();
    }
    private static void ensureCoversDir() {
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
    }
    private static void extractBundledFx() {
        AppConfigUtil.copyAssets("camerafx" + File.separator,
                camerafxDir.getPath());
    }

//*********************************** FX ************************************//
    public static String getCoverPath(CameraFxBean fx) {
        // Devices at level 6 or above get the animated cover name. For example, level 7 uses
        // fx.gifCover and level 4 uses fx.cover.
        String coverName = DeviceUtil.getDeviceLevel(App.appContext) >= 6 ? fx.gifCover : fx.cover;
        File coverFile = coverFile(coverName);
        // A cover already present under coversDir is returned as a local path; otherwise the
        // caller gets a URL built from "camerafx/covers/" plus the cover name.
        return coverFile.exists() ? coverFile.getPath() : getRemoteCoverUrl(coverName);
    }
    private static File coverFile(String coverName) {
        return new File(coversDir, coverName);
    }
    private static String getRemoteCoverUrl(String coverName) {
        String url = "camerafx/covers" + File.separator + coverName;
        return ResourceUrlBuilder.getInstance().buildUrl(false, url);
    }
    public static List<CameraFxBean> getAllCameraFx() {
        // Rebuilds instead of returning the cached list, so each call re-runs getGroups.
        return loadAllCameraFx();
    }
    public static List<CameraFxBean> loadAllCameraFx() {
        List<CameraFxGroupBean> fxGroups = getGroupList();
        List<CameraFxBean> fxList = new ArrayList<>();
        // getGroups puts the favourites group first, so a favourited effect appears twice: its
        // copy under the favourites category, then the original under its own.
        for (CameraFxGroupBean group : fxGroups) {
            for (CameraFxBean fx : group.items) {
                // Overwrites each item's category with its group's category, whatever the JSON
                // held.
                fx.category = group.category;
                fxList.add(fx);
            }
        }
        // Reusing the existing list keeps references returned by earlier calls in sync.
        if (cameraFxList == null) {
            cameraFxList = fxList;
        } else {
            cameraFxList.clear();
            cameraFxList.addAll(fxList);
        }
        return cameraFxList;
    }

//*********************************** Group ************************************//
    public static List<CameraFxGroupBean> getGroups() {
        // Both loads are lazy, so only the first call reads assets and files; later calls just
        // rebuild from the cached groups.
        loadFavoriteGroup();
        loadConfigGroups();
        if (groups == null) {
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }
        // An empty favourites group is left out, so index 0 holds favourites only when the group
        // has items.
        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<CameraFxGroupBean> getGroupList() {
        return getGroups();
    }

    private static List<CameraFxGroupBean> loadConfigGroups() {
        if (configGroups != null) {
            return configGroups;
        }

        try {
            // A read or parse failure is logged and falls through to the empty-list fallback, so
            // callers never get null.
            configGroups = JsonUtils.fromJson(AppConfigUtil.readAssetText("config/camerafx_config.json"),
                    new TypeReference<List<CameraFxGroupBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }

        return configGroups;
    }

    private static CameraFxGroupBean loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }

        try {
            // A missing file, empty text or a parse error each end with a fresh empty group below.
            if (favoritesFile.exists()) {
                String json = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.fromJson(json, new TypeReference<CameraFxGroupBean>() {});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (favoriteGroup == null) {
            favoriteGroup = new CameraFxGroupBean();
        }
        // All four labels are overwritten with the localized favourite string on first load, so
        // the language active when the file was saved does not carry over.
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.appContext.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.appContext.getResources().getString(R.string.favourite);
        if (favoriteGroup.items != null) {
            // Items read from disk get the favourite flag here, matching the copies addFavorite
            // creates.
            for (CameraFxBean fx : favoriteGroup.items) {
                fx.favorite = true;
            }
        }
        return favoriteGroup;
    }

//*********************************** Favorite ************************************//
    public static CameraFxGroupBean getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static CameraFxBean addFavorite(CameraFxBean filterBean) {
        // Returns null for null input and while favourites are not loaded yet, so getGroups or
        // getFavoriteGroup must run first; an effect already in the group also returns null.
        if (filterBean == null || favoriteGroup == null) {
            return null;
        }
        if (favoriteGroup.containItem(filterBean)) {
            return null;
        }
        // A copy is stored so the caller's bean keeps its own category, and originCategory records
        // where the copy came from.
        CameraFxBean fakeFilterBean = filterBean.copyInstance();
        fakeFilterBean.favorite = true;
        fakeFilterBean.originCategory = filterBean.category;
        fakeFilterBean.category = favoriteGroup.category;
        // Locks the class, the same monitor saveFavorites holds while serializing, so
        // serialization never sees a half-applied add.
        synchronized (CameraFxManager.class) {
            favoriteGroup.addItem(fakeFilterBean);
        }

        // Rebuilds both shared lists so the favourites group appears or grows and the flat list
        // includes the new copy.
        getGroups();
        loadAllCameraFx();

        // Only marks the change; nothing is written until saveFavoritesIfChanged runs.
        favoriteChanged = true;
        return fakeFilterBean;
    }

    public static boolean removeFavorite(CameraFxBean filterBean) {
        if (filterBean == null || favoriteGroup == null) {
            // Null input or unloaded favourites report true; otherwise the result is true only
            // when removeItem returned a removed item.
            return true;
        }
        CameraFxBean tempFilterBean;
        synchronized (CameraFxManager.class) {
            tempFilterBean = favoriteGroup.removeItem(filterBean);
        }

        getGroups();
        loadAllCameraFx();

        favoriteChanged = true;
        return tempFilterBean != null;
    }

    public static boolean isFavorite(CameraFxBean fxBean) {
        if (fxBean == null || fxBean.name == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(fxBean);
    }

    public static CameraFxBean getFavorite(CameraFxBean fxBean) {
        if (fxBean == null || fxBean.name == null || favoriteGroup == null) {
            return null;
        }
        return favoriteGroup.getItem(fxBean);
    }

    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) {
            return false;
        }
        // Full at 50 items or more. For example, 49 gives false and 50 gives true.
        return favoriteGroup.getItemsCount() >= 50;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) {
            return 0;
        }
        return favoriteGroup.getItemsCount();
    }

    public static void saveFavoritesIfChanged() {
        if (!favoriteChanged) {
            return;
        }
        // The flag is cleared before dispatch, so repeated calls queue one write per batch of
        // changes; saveFavorites sets it back on failure so a later call retries.
        favoriteChanged = false;
        ThreadUtil.execute(CameraFxManager::saveFavorites);
    }

    private static void saveFavorites() {
        if (favoriteGroup == null) {
            return;
        }
        try {
            String json;
            // Serialization holds the class lock that add and remove use, and the file write
            // happens after the lock is released.
            synchronized (CameraFxManager.class) {
                json = JsonUtils.toJsonSafe(favoriteGroup);
            }
            // Empty JSON or any exception re-arms the flag instead of writing, so the next
            // saveFavoritesIfChanged tries again.
            if (TextUtils.isEmpty(json)) {
                favoriteChanged = true;
                return;
            }
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            favoriteChanged = true;
            e.printStackTrace();
        }
    }
}
