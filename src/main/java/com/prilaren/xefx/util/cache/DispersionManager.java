/*
 * Manages the dispersion effect catalogue with the same scheme as CameraFxManager. Groups are
 * parsed once from a bundled config, and a favourites group is loaded from a JSON file and saved
 * back to it. Two shared lists are rebuilt in place after each favourites change, with favourites
 * first when that group is non-empty. The favourites methods return early until getGroups or
 * getFavoriteGroup has loaded the group, and changes reach disk only when saveFavoritesIfChanged
 * hands saveFavorites to ThreadUtil.execute.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.DispersionGroup;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DispersionManager {
    private static final File dispersionDir = new File(ConfigManager.filesDir, "dispersion");
    private static final File segmentDir = new File(dispersionDir, "segment");
    /**
     * Resolves through ConfigManager.userDataDir, the shared "config" folder.
     */
    private static final File favoritesFile = new File(ConfigManager.userDataDir, "dispersion_favorites.json");

    private static List<DispersionGroup> configGroups;
    private static DispersionGroup favoriteGroup;
    /**
     * Cleared and refilled rather than replaced, so references returned earlier stay valid.
     */
    private static List<DispersionGroup> groups;
    private static List<Dispersion> dispersionList;
    private static boolean favoriteChanged = false;

//*********************************** FX ************************************//
    public static List<Dispersion> getDispersions() {
        // Rebuilds on every call instead of returning the cached list.
        return loadDispersions();
    }
    public static List<Dispersion> loadDispersions() {
        List<DispersionGroup> groupList = getGroupList();
        List<Dispersion> fxList = new ArrayList<>();
        for (DispersionGroup group : groupList) {
            // Favourite copies come first under the favourites category, followed by the originals
            // under their own categories.
            for (Dispersion fx : group.dispersions) {
                fx.category = group.category;
                fxList.add(fx);
            }
        }
        if (dispersionList == null) {
            dispersionList = fxList;
        } else {
            dispersionList.clear();
            dispersionList.addAll(fxList);
        }
        return dispersionList;
    }

//*********************************** Group ************************************//
    public static List<DispersionGroup> getGroups() {
        loadFavoriteGroup();
        loadConfigGroups();
        if (groups == null) {
            // Sized for every config group plus the favourites group.
            groups = new ArrayList<>(configGroups.size() + 1);
        } else {
            groups.clear();
        }
        // Favourites are listed only when the group holds items.
        if (!favoriteGroup.isEmpty()) {
            groups.add(favoriteGroup);
        }
        if (!configGroups.isEmpty()) {
            groups.addAll(configGroups);
        }
        return groups;
    }

    public static List<DispersionGroup> getGroupList() {
        return getGroups();
    }

    private static List<DispersionGroup> loadConfigGroups() {
        if (configGroups != null) {
            return configGroups;
        }
        try {
            // A parse failure is logged and replaced by an empty list below, so getGroups never
            // dereferences null.
            configGroups = JsonUtils.fromJson(AppConfigUtil.readAssetText("config/dispersion_config.json"),
                    new TypeReference<List<DispersionGroup>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    private static DispersionGroup loadFavoriteGroup() {
        if (favoriteGroup != null) {
            return favoriteGroup;
        }
        try {
            // A missing file, empty text or a parse error each end with a fresh empty group.
            if (favoritesFile.exists()) {
                String json = FileUtils.readFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(json)) {
                    favoriteGroup = JsonUtils.fromJson(json, new TypeReference<DispersionGroup>() {});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favoriteGroup == null) {
            favoriteGroup = new DispersionGroup();
        }
        // Only category is relabelled with the localized string, and every loaded item is flagged
        // as a favourite.
        favoriteGroup.category = App.appContext.getResources().getString(R.string.favourite);
        if (favoriteGroup.dispersions != null) {
            for (Dispersion fx : favoriteGroup.dispersions) {
                fx.favorite = true;
            }
        }
        return favoriteGroup;
    }

//*********************************** Favorite ************************************//
    public static DispersionGroup getFavoriteGroup() {
        return loadFavoriteGroup();
    }

    public static Dispersion addFavorite(Dispersion filterBean) {
        // Returns null for null input, for an effect already present, and until favourites have
        // been loaded.
        if (filterBean == null || favoriteGroup == null) {
            return null;
        }
        if (favoriteGroup.containItem(filterBean)) {
            return null;
        }
        // Built with the copy constructor; the copy records its origin category and has
        // colorString cleared, while the caller's bean is left untouched.
        Dispersion fakeFilterBean = new Dispersion(filterBean);
        fakeFilterBean.favorite = true;
        fakeFilterBean.originCategory = filterBean.category;
        fakeFilterBean.category = favoriteGroup.category;
        fakeFilterBean.colorString = null;
        // Locks the group object itself; it is never replaced once loaded, so add, remove and
        // saveFavorites share one monitor.
        synchronized (favoriteGroup) {
            favoriteGroup.addItem(fakeFilterBean);
        }

        // Rebuilds both shared lists so the favourites group and the flat list reflect the change.
        getGroups();
        loadDispersions();

        favoriteChanged = true;
        return fakeFilterBean;
    }

    public static boolean removeFavorite(Dispersion filterBean) {
        if (filterBean == null || favoriteGroup == null) {
            // Null input or unloaded favourites report true; otherwise the result is true only
            // when an item was actually removed.
            return true;
        }
        Dispersion tempFilterBean;
        synchronized (favoriteGroup) {
            tempFilterBean = favoriteGroup.removeItem(filterBean);
        }

        getGroups();
        loadDispersions();

        favoriteChanged = true;
        return tempFilterBean != null;
    }

    public static boolean isFavorite(Dispersion fxBean) {
        if (fxBean == null || fxBean.name == null || favoriteGroup == null) {
            return false;
        }
        return favoriteGroup.containItem(fxBean);
    }

    public static Dispersion getFavorite(Dispersion fxBean) {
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
        // Cleared before dispatch, so repeated calls queue one write per batch of changes;
        // exceptions inside saveFavorites are only logged.
        favoriteChanged = false;
        ThreadUtil.execute(DispersionManager::saveFavorites);
    }

    private static void saveFavorites() {
        if (favoriteGroup == null) {
            return;
        }
        try {
            String json;
            // Serializes under the group lock that add and remove use, then writes after releasing
            // it.
            synchronized (favoriteGroup) {
                json = JsonUtils.toJsonSafe(favoriteGroup);
            }
            FileUtils.writeFile(json, favoritesFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
