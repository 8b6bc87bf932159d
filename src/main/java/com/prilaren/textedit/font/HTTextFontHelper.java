/*
 * Keeps one shared list of font entries read from a bundled JSON config, finds entries by name,
 * file or id, reports where each font is available and loads it as a Typeface. loadLocalConfig
 * fills and sorts fontItems, and getFontItems calls it lazily when the list is empty. findItem,
 * the status checks and loadTypeface all resolve fonts through that list. They look first in the
 * bundled assets and then in the external font directory. Downloads run one font at a time: each
 * completion callback removes the head of the caller's list and recurses, and a five-second timer
 * reports completion on its own schedule.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilaren.utils.AppContext;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.texteditassist.bitmap.AssetChecker;
import com.prilaren.texteditassist.bitmap.FileUtils;
import com.prilaren.texteditassist.bitmap.InsHelper;
import com.prilaren.texteditassist.bitmap.UiThreads;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HTTextFontHelper {

    /**
     * Created when the class is first used, and the constructor reads AppContext.context, so that
     * context must already be set by then.
     */
    public static volatile HTTextFontHelper instance = new HTTextFontHelper();
    private List<HTTextFontItem> fontItems = new ArrayList<>();
    private List<HTTextFontItem> pendingItems = new ArrayList<>();
    private final String defaultName = "Default";
    private File fontDirectory;
    private volatile boolean loaded = false;

    private HTTextFontHelper() {
        fontDirectory = getContext().getExternalFilesDir("textedit/font");
    }

    public synchronized void loadLocalConfig() {
        // loaded alone is not enough to skip the work: a failed parse leaves the list empty, and
        // the next call tries again.
        if (loaded && fontItems != null && fontItems.size() > 0) return;

        try {
            if (fontItems == null) {
                fontItems = new ArrayList<>(150);
            }
            fontItems.clear();
            InputStream is = AssetChecker.loader.open("textedit/config/hype_text_font.json");
            String json = FileUtils.readStream(is);
            is.close();
            // Flattens the groups so that [{items:[a,b]},{items:[c]}] becomes [a,b,c]; group-level
            // fields other than items are dropped.
            JSONArray jsonArray = new JSONArray();
            JSONArray array = JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray items = object.getJSONArray("items");
                jsonArray.addAll(items);
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                HTTextFontItem item = jsonArray.getObject(i, HTTextFontItem.class);
                // An empty name becomes "Default", which sortItems, getDefaultItem and
                // loadTypeface then treat as the system default font.
                if (TextUtils.isEmpty(item.name)) {
                    item.name = defaultName;
                }
                if (item.name.equals("Times New Roman")) {
                    item.file = "Times New Roman.ttf";
                    item.byteCount = 1195688;
                }
                // Every entry gets category "Basic", whatever the config says.
                item.category = "Basic";
                fontItems.add(item);
            }
            sortItems();
        } catch (Exception e) {
            Log.e("HTTextFontHelper", "loadLocalConfig: " + e.getLocalizedMessage());
        }
        // Set after the try, so it is true even when loading threw.
        loaded = true;
    }

    // Orders Chinese fonts by their flag depending on the language flag; the default font keeps its place.
    private void sortItems() {
        final int lang = InsHelper.getLanguageFlag();
        List<Integer> defaultPositions = new ArrayList<>();
        List<HTTextFontItem> defaultItems = new ArrayList<>();
        // Walks backwards so that removals don't shift indexes still to be visited. Inserting at 0
        // keeps both lists in ascending order. Defaults found at 0 and 5 in a list of 8 are
        // re-added at 0 and then 5, which restores both original slots.
        for (int i = fontItems.size() - 1; i >= 0; i--) {
            if (fontItems.get(i).name.equals(defaultName)) {
                defaultPositions.add(0, i);
                defaultItems.add(0, fontItems.remove(i));
            }
        }
        Collections.sort(fontItems, new Comparator<HTTextFontItem>() {
            @Override
            public int compare(HTTextFontItem item, HTTextFontItem item2) {
                return compareFonts(item, item2);
            }

            public int compareFonts(HTTextFontItem left, HTTextFontItem right) {
                if (left.name.equals(defaultName) || right.name.equals(defaultName)) {
                    return 0;
                }
                // For lang 1, flagged fonts come before unflagged ones, in ascending flag order.
                // For lang 2, flagged fonts also come first, but in descending flag order. For any
                // other value, flagged fonts go after unflagged ones, in descending flag order.
                if (lang == 1) {
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() == 0) {
                        return -1;
                    }
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() > 0) {
                        if (left.chineseFontFlag() < right.chineseFontFlag()) {
                            return -1;
                        }
                        if (left.chineseFontFlag() > right.chineseFontFlag()) {
                            return 1;
                        }
                        return 0;
                    }
                    if (right.chineseFontFlag() > 0) {
                        return 1;
                    }
                } else if (lang == 2) {
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() == 0) {
                        return -1;
                    }
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() > 0) {
                        if (left.chineseFontFlag() < right.chineseFontFlag()) {
                            return 1;
                        }
                        if (left.chineseFontFlag() > right.chineseFontFlag()) {
                            return -1;
                        }
                        return 0;
                    }
                    if (right.chineseFontFlag() > 0) {
                        return 1;
                    }
                } else {
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() == 0) {
                        return 1;
                    }
                    if (left.chineseFontFlag() > 0 && right.chineseFontFlag() > 0) {
                        if (left.chineseFontFlag() < right.chineseFontFlag()) {
                            return 1;
                        }
                        if (left.chineseFontFlag() > right.chineseFontFlag()) {
                            return -1;
                        }
                        return 0;
                    }
                    if (right.chineseFontFlag() > 0) {
                        return -1;
                    }
                }
                return 0;
            }
        });
        for (int i = 0; i < defaultPositions.size(); i++) {
            fontItems.add(defaultPositions.get(i), defaultItems.get(i));
        }
    }

    /**
     * Falls back to the first entry when no entry is named "Default". It needs a non-empty list,
     * which findItem checks before calling it.
     */
    private HTTextFontItem getDefaultItem() {
        for (int i = 0; i < fontItems.size(); i++) {
            if (fontItems.get(i).name.equals(defaultName)) return fontItems.get(i);
        }
        return fontItems.get(0);
    }

    public List<HTTextFontItem> getFontItems() {
        if (fontItems == null || fontItems.size() == 0) {
            loadLocalConfig();
        }
        return fontItems;
    }

    /**
     * A key matches an entry's name, its full file name, or its file name without the extension,
     * so "Roboto" matches "Roboto.ttf". A key that matches nothing gets the default entry, and
     * null comes back only when the list is empty.
     */
    public HTTextFontItem findItem(String key) {
        for (int i = 0; i < getFontItems().size(); i++) {
            HTTextFontItem item = getFontItems().get(i);
            if (item.name.equals(key)) {
                return item;
            }
            if (item.file.equals(key)) {
                return item;
            }
            int length = item.file.lastIndexOf(".");
            String curName = item.file.substring(0, (length < 0 ? 0 : length));
            if (item.name.equals(key) || curName.equals(key)) {
                return item;
            }
        }
        return getFontItems().size() > 0 ? getDefaultItem() : null;
    }

    /**
     * Uses fontItems directly without triggering a load, so before loadLocalConfig has run it
     * returns null for every id.
     */
    public HTTextFontItem findItemById(int id) {
        for (int i = 0; i < fontItems.size(); i++) {
            if (fontItems.get(i).id == id) return fontItems.get(i);
        }
        return null;
    }

    public Context getContext() {
        return AppContext.context;
    }

    // 1: default or bundled in assets, 2: downloaded to the font directory, 0: missing.
    public int getFontStatus(String name) {
        if (name == null) return 1;
        HTTextFontItem item = findItem(name);
        // findItem maps unknown names to the "Default" entry when one exists, so an unknown name
        // such as "Nope" also reports 1 here.
        if (item == null || name.length() == 0 || name.toLowerCase().equals("default") || item.name.equals(defaultName)) {
            return 1;
        }
        try {
            // createFromAsset throws when the asset is absent; the empty catch lets the check fall
            // through to the downloaded-file test.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "textedit/font/" + item.file);
            if (typeface != null) return 1;
        } catch (Exception e) {
        }
        String path = getLocalFilePath(item);
        if (new File(path).exists()) {
            return 2;
        }
        return 0;
    }

    public int getFontStatusById(int id) {
        // Id 0 and ids with no matching entry both count as available.
        if (id == 0) return 1;
        HTTextFontItem item = findItemById(id);
        if (item == null) return 1;
        try {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "textedit/font/" + item.file);
            if (typeface != null) return 1;
        } catch (Exception e) {
        }
        String localFilePath = getLocalFilePath(item);
        if (new File(localFilePath).exists()) {
            return 2;
        }
        return 0;
    }

    public String getLocalFilePath(HTTextFontItem item) {
        // Tries the directory again here because getExternalFilesDir can return null, for example
        // when shared storage is unavailable.
        if (fontDirectory == null) {
            fontDirectory = getContext().getExternalFilesDir("textedit/font");
        }
        return fontDirectory + "/" + item.file;
    }

    public String getFontUrl(HTTextFontItem item) {
        String location = "textedit/font/" + item.file;
        return AppContext.getUrl(location);
    }

    public Typeface loadTypefaceById(int id) {
        return loadTypeface(findItemById(id));
    }

    /**
     * Tries in order: the system default for a missing entry, a nameless entry or "Default"; then
     * the bundled asset; then the downloaded file; and the system default if both fail.
     */
    public Typeface loadTypeface(HTTextFontItem item) {
        if (item == null || TextUtils.isEmpty(item.name) || item.name.equals(defaultName)) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(getContext().getAssets(), "textedit/font/" + item.file);
        } catch (Exception e) {
        }
        try {
            return Typeface.createFromFile(getLocalFilePath(item));
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public void downloadFonts(List<HTTextFontItem> items, DownloadListener listener) {
        // Copies the names first because downloadFontsFrom removes entries from the caller's list
        // as it goes, and the delayed check still needs every name.
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            names.add(items.get(i).name);
        }
        UiThreads.post(() -> checkDownloadAfterDelay(listener, names));

        downloadFontsFrom(items, items.size(), listener);
    }

    // After five seconds reports completion and logs once if any of the fonts is still missing.
    private void checkDownloadAfterDelay(DownloadListener listener, List<String> names) {
        // Independently of download progress, reports onComplete(true) after 5000 ms. The listener
        // can therefore hear completion both from here and from the download chain.
        new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onComplete(true);
                }
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    int status = getFontStatus(name);
                    if (status == 0) {
                        // The break logs the event at most once per batch, however many fonts are
                        // missing.
                        Analytics.logEvent("功能转化", "动画_字体下载失败");
                        break;
                    }
                }
                cancel();
            }
        }.start();
    }

    /**
     * Consumes items from the head. A null entry or a font whose status is not 0 is removed and
     * skipped without a download. total stays at the original count for progress reports. The
     * chain stops at the first onComplete(false). The listener must be non-null, because the
     * empty-list path calls it directly.
     */
    public void downloadFontsFrom(final List<HTTextFontItem> items, final int total, final DownloadListener listener) {
        if (items == null || items.size() == 0) {
            listener.onComplete(true);
            return;
        }
        HTTextFontItem item = items.get(0);
        if (item == null || getFontStatus(item.name) != 0) {
            items.remove(0);
            downloadFontsFrom(items, total, listener);
            return;
        }

        downloadFont(item, total, new DownloadListener() {
            @Override
            public void onProgress(int selectIndex, int downloadCount, float progress) {
                // Passes total and the number of entries still in the list, current font included.
                // With 3 fonts and one finished, this reports onProgress(3, 2, p).
                listener.onProgress(total, items.size(), progress);
            }

            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    listener.onComplete(false);
                    return;
                }
                items.remove(0);
                downloadFontsFrom(items, total, listener);
            }
        });
    }

    public void downloadFont(HTTextFontItem item, final int total, DownloadListener listener) {
        // With no listener it returns before any download starts, so there is no call that
        // downloads without a callback.
        if (listener == null) return;
        if (getFontStatus(item.name) != 0) {
            listener.onComplete(true);
            return;
        }
        // The download is keyed by the font name and writes to the same path that getFontStatus
        // and loadTypeface check later.
        DownloadManager.getInstance().download(item.name, getFontUrl(item), new File(getLocalFilePath(item)),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void update(String name, long current, long length, DownloadState state) {
                        if (state == DownloadState.SUCCESS) {
                            // Records the final state on the shared entry before notifying, so
                            // others holding this entry can read the outcome.
                            item.downloadState = DownloadState.SUCCESS;
                            listener.onComplete(true);
                        } else if (state == DownloadState.FAIL) {
                            item.downloadState = DownloadState.FAIL;
                            listener.onComplete(true);
                        } else {
                            // Progress is the fraction of bytes received: 500 of 2000 bytes gives
                            // 0.25.
                            listener.onProgress(total, 1, (float) current / length);
                        }
                    }
                });
    }

    /**
     * Callback for batch and single-font downloads. Within a batch, selectIndex carries the total
     * count and downloadCount the remaining count.
     */
    public interface DownloadListener {
        void onProgress(int selectIndex, int downloadCount, float progress);

        void onComplete(boolean success);
    }
}
