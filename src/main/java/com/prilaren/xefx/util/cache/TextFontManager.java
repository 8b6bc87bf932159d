/*
 * Serves text-editing resources: font and color lists parsed from bundled JSON, animation lists
 * read from TextAnimManager, and local-or-remote paths for font files and thumbnails. init creates
 * the font and cover folders and copies the bundled text/ assets into textDir on a background
 * thread. A file may therefore be missing right after init, and the path helpers then return a
 * remote URL instead. Font files are downloaded through DownloadManager keyed by their URL, which
 * ensureFont uses to report the state of a pending download.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.textedit.manager.TextAnimManager;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TextFontManager {

    private static final File textDir = new File(ConfigManager.filesDir, "text");
    private static final File fontDir = new File(textDir, "font");
    private static final File coversDir = new File(textDir, "covers");

    public static void init() {
        ensureDirs();
        startTextSync();
    }

    private static void ensureDirs() {
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
    }

    private static void startTextSync() {
        ThreadUtil.runBackground(() -> syncTextAssets());
    }

    private static void syncTextAssets() {
        AppConfigUtil.copyAssetDir("text/", textDir.getPath());
    }

    @SuppressWarnings("all")
    public static List<TextFontBean> loadFonts() {
        final List<TextFontBean> fonts;
        try {
            String text = AppConfigUtil.readAsset(fontConfigName());
            fonts = JsonUtils.fromJson(text, new TypeReference<LinkedList<TextFontBean>>() {});
            if (fonts == null) {
                return new ArrayList<>(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(1);
        }
        return fonts;
    }

    private static String fontConfigName() {
        // Only the language code is checked, so any "zh" locale, simplified or traditional, gets
        // the _zh config. For example, a ru_RU device gets text_font_config_ru.json, while
        // unlisted or empty languages get the default file.
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "config/text_font_config.json";
        } else if (language.equals(Locale.CHINESE.getLanguage())) {
            return "config/text_font_config_zh.json";
        } else if (language.equals("ru")) {
            return "config/text_font_config_ru.json";
        } else if (language.equals("ar")) {
            return "config/text_font_config_ar.json";
        } else if (language.equals("ja")) {
            return "config/text_font_config_ja.json";
        } else {
            return "config/text_font_config.json";
        }
    }

    @SuppressWarnings("all")
    public static List<TextColorBean> loadColors() {
        try {
            return JsonUtils.fromJson(AppConfigUtil.readAsset("config/text_color_config.json"),
                    new TypeReference<List<TextColorBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(1);
        }
    }

    /**
     * Categories with type 1 are left out. Every item of the remaining groups becomes a
     * TextAnimBean tagged with its group id, in category and group order, and groups with a null
     * item list add nothing.
     */
    public static List<TextAnimBean> loadAnims() {
        List<TextAnimBean> anims = new ArrayList<>();
        for (HTTextAnimCategory category : TextAnimManager.getInstance().getCategories()) {
            if (category.type == 1) {
                continue;
            }
            for (HTTextAnimGroup group : category.items) {
                final List<HTTextAnimItem> animItemList = group.getAnimItemList();
                if (animItemList == null) {
                    continue;
                }
                for (HTTextAnimItem item : animItemList) {
                    TextAnimBean anim = new TextAnimBean(item, group.id);
                    anims.add(anim);
                }
            }
        }
        return anims;
    }

    /**
     * Uses the same category filter as loadAnims, but keeps whole groups and drops those with null
     * or empty item lists.
     */
    public static List<HTTextAnimGroup> loadAnimGroups() {
        List<HTTextAnimGroup> groups = new ArrayList<>();
        for (HTTextAnimCategory category : TextAnimManager.getInstance().getCategories()) {
            if (category.type == 1) {
                continue;
            }
            for (HTTextAnimGroup group : category.items) {
                final List<HTTextAnimItem> animItemList = group.getAnimItemList();
                if (animItemList == null || animItemList.isEmpty()) {
                    continue;
                }
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Returns "" for a null font, the local cover once the background copy has placed it, and
     * otherwise the remote URL.
     */
    public static String thumbnailPath(TextFontBean font) {
        if (font == null) {
            return "";
        }
        File thumb = new File(coversDir, font.getThumbnailName());
        return thumb.exists() ? thumb.getPath() : thumbnailUrl(font);
    }

    public static String thumbnailUrl(TextFontBean font) {
        if (font == null) {
            return "";
        }
        return ResourceUrlBuilder.getInstance().buildUrl(false, "text/covers/" + font.getThumbnailName());
    }

    public static File fontFile(TextFontBean font) {
        return new File(fontDir, font.file);
    }

    public static String fontUrl(TextFontBean font) {
        return ResourceUrlBuilder.getInstance().buildUrl(false, "text/font/" + font.file);
    }

    /**
     * Returns SUCCESS when the font names no file or the file is already present; otherwise it
     * returns the DownloadManager state for the font URL, the same key downloadFont uses.
     */
    public static DownloadState ensureFont(TextFontBean font) {
        if (TextUtils.isEmpty(font.file)) {
            return DownloadState.SUCCESS;
        }
        if (!fontFile(font).exists()) {
            return DownloadManager.getInstance().getDownloadState(fontUrl(font));
        }
        return DownloadState.SUCCESS;
    }

    /**
     * The URL serves as both the download key and the source, so ensureFont can look up this
     * download's state by URL.
     */
    public static void downloadFont(TextFontBean font, DownloadManager.DownloadListener listener) {
        String url = fontUrl(font);
        File target = fontFile(font);
        DownloadManager.getInstance().download(url, url, target, listener);
    }
}
