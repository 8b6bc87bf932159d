/*
 * Holds the text editor's color swatches and texture entries as a process-wide singleton, parsed
 * once from two bundled JSON assets and then served from memory. loadLocalConfig fills both lists
 * and sets a flag so later calls return at once, and the list getters call it when their list is
 * empty. A texture entry can be resolved to a thumbnail asset URL, a bundled source path, or a
 * file under the app's private texture directory, and getTextureStatus reports where its source is
 * found. The static color comparisons do not depend on the loaded state.
 */
package com.prilaren.textedit.color;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.prilaren.utils.AppContext;
import com.prilaren.texteditassist.bitmap.AssetChecker;
import com.prilaren.texteditassist.bitmap.AssetFileUtils;
import com.prilaren.texteditassist.bitmap.FileUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTextColorManager {
    /**
     * Private storage directory for texture files, created in the constructor and again in
     * getTextureFilePath if the field is null.
     */
    private File textureDir;
    /**
     * Built when the class is first used, so AppContext.context must already be set by then.
     */
    public static HTTextColorManager instance = new HTTextColorManager();
    private List<HTTextureItem> textureItems = new ArrayList<>();
    private List<HTColorItem> colorItems = new ArrayList<>();
    /**
     * Set at the end of loadLocalConfig even when one or both parses failed, so a failed load is
     * not run again.
     */
    private volatile boolean loaded = false;

    private HTTextColorManager() {
        textureDir = new File(AppContext.context.getFilesDir(), "textedit/texture");
        if (!textureDir.exists()) {
            textureDir.mkdirs();
        }
    }

    /**
     * Synchronized so two threads can't clear and fill the lists at the same time. Each section
     * has its own try, so a broken color file still lets the textures load, and the other way
     * round.
     */
    public synchronized void loadLocalConfig() {
        if (loaded) {
            return;
        }
        try {
            if (colorItems == null)  {
                colorItems = new ArrayList<>(100);
            }
            colorItems.clear();
            InputStream is = AssetChecker.instance.open("textedit/config/hype_text_color.json");
            String json = FileUtils.readString(is);
            is.close();

            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HTColorItem colorItem = new HTColorItem();
                colorItem.pro = jsonObject.getIntValue("pro");
                Object color = jsonObject.get("color");

                if(color instanceof JSONArray) {
                    // RGBA components in the range 0..1
                    JSONArray arrayColor = jsonObject.getJSONArray("color");
                    // The array order is [r, g, b, a], and each float is scaled by 255 and
                    // truncated; for example [1, 0.5, 0, 1] gives argb(255, 255, 127, 0).
                    colorItem.color = Color.argb(
                            (int)(255*arrayColor.getFloat(3).floatValue()),
                            (int)(255*arrayColor.getFloat(0).floatValue()),
                            (int)(255*arrayColor.getFloat(1).floatValue()),
                            (int)(255*arrayColor.getFloat(2).floatValue()));
                }else{
                    // hex color string
                    colorItem.color = Color.parseColor(jsonObject.getString("color"));
                }

                colorItems.add(colorItem);
            }
        } catch (Throwable t) {
            LogUtils.log("HTTextColorHelper", "loadLocalConfig: " + t);
        }
        try {
            if (textureItems == null) {
                textureItems = new ArrayList<>();
            }
            textureItems.clear();
            InputStream is = AssetChecker.instance.open("textedit/config/hype_text_texture_config.json");
            String json = FileUtils.readString(is);
            is.close();

            JSONArray jsonArray = JSONArray.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each entry is mapped by field name onto HTTextureItem through fastjson.
                HTTextureItem item = jsonObject.toJavaObject(HTTextureItem.class);
                textureItems.add(item);
            }
        } catch (Throwable t) {
            LogUtils.log("HTTextColorHelper", "loadLocalConfig: " + t);
        }
        loaded = true;
    }

    /**
     * Treats two colors as the same when each RGB channel differs by at most 2, ignoring alpha.
     */
    public static boolean isSimilarColor(int a, int b) {
        return isColorWithinRange(a, b, 3, false, false);
    }

    public static boolean isColorWithinRange(int a, int b, int range,
                                             boolean compareWithAlpha, boolean onlyAlpha) {
        int aRed = Color.red(a);
        int aGreen = Color.green(a);
        int aBlue = Color.blue(a);
        int aAlpha = Color.alpha(a);
        int bRed = Color.red(b);
        int bGreen = Color.green(b);
        int bBlue = Color.blue(b);
        int bAlpha = Color.alpha(b);

        // The test is strict, so a range of 3 allows differences of 0 to 2. For example,
        // 0xFF102030 and 0xFF122030 differ by 2 in red and pass, while a difference of 3 fails.
        boolean inRange = Math.abs(aRed - bRed) < range
                && Math.abs(aGreen - bGreen) < range
                && Math.abs(aBlue - bBlue) < range;
        if (!inRange) {
            return false;
        }

        // Alpha is checked only when compareWithAlpha is true; onlyAlpha does not skip the RGB
        // check above.
        if (!compareWithAlpha) {
            return true;
        }

        return !onlyAlpha ? Math.abs(aAlpha - bAlpha) < range : Math.abs(aAlpha - bAlpha) < range;

    }

    /**
     * Loads when the list is empty, but once the loaded flag is set that load returns at once, so
     * an empty result stays empty. The live list is returned, not a copy.
     */
    public List<HTColorItem> getColorItems() {
        if (colorItems == null || colorItems.size() == 0) {
            loadLocalConfig();
        }
        return colorItems;
    }

    /**
     * Copies the items into a new list first, then writes each packed ARGB int in list order.
     */
    public int[] getColors() {
        List<HTColorItem> colorItems = new ArrayList<>();
        colorItems.addAll(getColorItems());
        int[] colors = new int[colorItems.size()];
        for (int i = 0; i < colorItems.size(); i++) {
            colors[i] = colorItems.get(i).color;
        }
        return colors;
    }

    public List<HTTextureItem> getTextureItems() {
        if (textureItems == null || textureItems.size() == 0) {
            loadLocalConfig();
        }
        return textureItems;
    }

    public void loadThumbnail(HTTextureItem textureItem, ImageView imageView) {
        String urlPath = "file:///android_asset/textedit/texture/thumbnail/" + textureItem.thumbnail;
        Glide.with(imageView).load(urlPath).into(imageView);
    }

    public Bitmap loadBitmapFromPath(String path) {
        return EncryptShaderUtil.instance.getImageFromFullPath(path);
    }

    /** 1: bundled in assets, 2: present on local storage, 0: not available. */
    public int getTextureStatus(HTTextureItem textureItem) {

        // The assets are checked first, so a texture that is both bundled and stored locally
        // reports 1.
        if (AssetFileUtils.assetExists(textureItem.source, "textedit/texture/source")) {
            return 1;
        }

        String filePath = getTextureFilePath(textureItem);
        File textureFile = new File(filePath);
        if (textureFile.exists()) {
            return 2;
        }

        return 0;
    }

    /**
     * Joins the directory's path and the source name; it does not check that the file exists.
     */
    public String getTextureFilePath(HTTextureItem textureItem) {
        if (textureDir == null) {
            textureDir = new File(AppContext.context.getFilesDir(), "textedit/texture");
            if (!textureDir.exists()) {
                textureDir.mkdirs();
            }
        }
        return textureDir + "/" + textureItem.source;
    }

    /**
     * Passes the bundled source path through AppContext.getUrl without checking that the asset
     * exists.
     */
    public String getTextureSourcePath(HTTextureItem textureItem) {
        return AppContext.getUrl("textedit/texture/source/" + textureItem.source);
    }

    /**
     * Searches only the textures already loaded and does not start a load, so it returns null
     * before loadLocalConfig has run or when no id matches.
     */
    public String getTextureFilePathById(int textureId) {
        if (textureItems != null) {
            for (HTTextureItem textureItem : textureItems) {
                if (textureItem.id == textureId) {
                    return getTextureFilePath(textureItem);
                }
            }
        }
        return null;
    }

}
