/*
 * Parses both bundled JSON configs once, under the instance lock, and caches the two lists. Every
 * getter goes through ensureLoaded, so the first caller on any thread pays for the read. After a
 * failed read, getters hand out new empty lists instead of the cache. loadData runs the same load
 * off the main thread.
 */
package com.prilaren.textedit.manager;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.bitmap.AssetChecker;
import com.prilaren.texteditassist.bitmap.FileUtils;
import com.prilaren.texteditassist.bitmap.UiThreads;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The text animations and their categories, read from the bundled configs on first use:
 * textedit/config/hype_text_anim.json (animations) and hype_text_anim_category.json (tabs of groups
 * listing animation ids).
 */
public class TextAnimManager {

    private static final String ANIM_CONFIG = "textedit/config/hype_text_anim.json";
    private static final String CATEGORY_CONFIG = "textedit/config/hype_text_anim_category.json";

    private static final TextAnimManager instance = new TextAnimManager();

    private List<HTTextAnimItem> animItems;
    private List<HTTextAnimCategory> categories;

    public interface LoadListener {
        void onLoaded(boolean success);
    }

    public static TextAnimManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls parse only once. Both lists are assigned only after
     * both parses succeed, so a failure in the category file leaves neither list set.
     */
    private synchronized boolean ensureLoaded() {
        if (animItems != null && categories != null) {
            return true;
        }
        try {
            List<HTTextAnimItem> items = JSON.parseArray(readAsset(ANIM_CONFIG), HTTextAnimItem.class);
            List<HTTextAnimCategory> cats = JSON.parseArray(readAsset(CATEGORY_CONFIG), HTTextAnimCategory.class);
            // When parseArray yields null, an empty list is stored instead. The cache then counts
            // as loaded and is never parsed again.
            animItems = items != null ? items : new ArrayList<>();
            categories = cats != null ? cats : new ArrayList<>();
            return true;
        } catch (Exception e) {
            Log.e("TextAnimManager", "load: " + e);
            // Nothing is kept, so the next call tries again.
            return false;
        }
    }

    private static String readAsset(String path) throws Exception {
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream is = AssetChecker.instance.open(path)) {
            return FileUtils.readString(is);
        }
    }

    /** Loads in the background and reports on the main thread. */
    public void loadData(LoadListener listener) {
        UiThreads.runInBackground(() -> {
            boolean success = ensureLoaded();
            if (listener != null) {
                // The listener gets false on the main thread when either file failed to load or
                // parse.
                UiThreads.runOnMain(() -> listener.onLoaded(success));
            }
        });
    }

    public List<HTTextAnimCategory> getCategories() {
        // Returns the cached list itself, so changes one caller makes to it are seen by every
        // later caller.
        return ensureLoaded() ? categories : new ArrayList<>();
    }

    public List<HTTextAnimItem> getAllAnimItems() {
        return ensureLoaded() ? animItems : new ArrayList<>();
    }

    /**
     * Returns exactly the same list as getAllAnimItems.
     */
    public List<HTTextAnimItem> getSystemAnimItems() {
        return getAllAnimItems();
    }

    /**
     * Builds a new list on each call, in config order, of the animations whose showItem is marked
     * favorite. Items with no showItem are skipped.
     */
    public List<HTTextAnimItem> getFavoriteAnimItems() {
        List<HTTextAnimItem> list = new ArrayList<>();
        for (HTTextAnimItem item : getAllAnimItems()) {
            if (item.showItem != null && item.showItem.isFavorite) {
                list.add(item);
            }
        }
        return list;
    }
}
