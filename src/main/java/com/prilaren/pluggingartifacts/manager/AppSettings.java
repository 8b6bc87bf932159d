/*
 * Loads the MV editor's settings lazily: every getter calls load, which on its first run parses
 * three JSON assets and copies the bundled music and detail files into the places ResourceManager
 * gives for downloaded ones. load is synchronized and guarded by a flag, so concurrent first calls
 * do the work once and later calls return at once. Music templates are not cached; each request
 * reads them from the detail file.
 */
package com.prilaren.pluggingartifacts.manager;

import android.content.res.AssetManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.MusicTemplate;
import com.prilaren.pluggingartifacts.bean.PulselyConfig;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Function;

/**
 * The MV editor's bundled settings: templates, hot music and the hot music switch from
 * assets/config, and the music and template details shipped in assets/pulsely, which are put where
 * ResourceManager looks for downloaded ones.
 */
public class AppSettings {
    private static final String TAG = "AppSettings";
    private static final String CONFIG = "config/pulsely_config.json";
    private static final String TEMPLATES = "config/pulsely_templates.json";
    private static final String MUSICS = "config/pulsely_musics.json";
    private static final String BUNDLED_MUSIC = "pulsely/music";
    private static final String BUNDLED_DETAIL = "pulsely/detail";

    private static final AppSettings instance = new AppSettings();

    private boolean loaded;
    private PulselyConfig config;
    private List<Template> templates;
    private List<MusicConfig> musicConfigs;

    public static AppSettings getInstance() {
        return instance;
    }

    private AppSettings() {
    }

    /**
     * Runs once; later calls return at once.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        AssetManager assets = AppContext.context.getAssets();
        config = JsonUtils.fromJsonSafe(readAsset(assets, CONFIG), PulselyConfig.class);
        // A missing or unreadable config falls back to defaults, so isHomeMadeEnabled can always
        // read it. templates and musicConfigs get no such fallback and may be null.
        if (config == null) {
            config = new PulselyConfig();
        }
        templates = JsonUtils.fromJsonSafe(readAsset(assets, TEMPLATES), new TypeReference<List<Template>>() {
        });
        musicConfigs = JsonUtils.fromJsonSafe(readAsset(assets, MUSICS), new TypeReference<List<MusicConfig>>() {
        });
        // The copying runs on whichever thread first calls load, because load does its file I/O
        // inline.
        copyBundled(assets, BUNDLED_MUSIC, ResourceManager.getInstance()::getMusicFile);
        copyBundled(assets, BUNDLED_DETAIL, ResourceManager.getInstance()::getDetailFile);
        // Set last, so if anything above throws an unchecked exception the flag stays false and
        // the next call starts over.
        loaded = true;
    }

    public List<Template> getTemplates() {
        load();
        return templates;
    }

    public List<MusicConfig> getMusicConfigs() {
        load();
        return musicConfigs;
    }

    public boolean isHomeMadeEnabled() {
        load();
        return config.openHotMusic;
    }

    public boolean isHomeMadeVisible() {
        return isHomeMadeEnabled();
    }

    /**
     * A new object on every call (callers fill its fragments in place); null when the detail file
     * is not on disk yet or does not parse.
     */
    public MusicTemplate getMusicTemplate(String detail) {
        load();
        if (detail == null) {
            return null;
        }
        File file = ResourceManager.getInstance().getDetailFile(detail);
        // A detail that is not yet on disk gives null rather than an empty template.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return JsonUtils.fromJsonSafe(readAll(in), MusicTemplate.class);
        } catch (IOException e) {
            Log.e(TAG, "getMusicTemplate: " + detail, e);
            return null;
        }
    }

    private static String readAsset(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "readAsset: " + path, e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
        // character split across two buffers stays intact.
        return out.toString("UTF-8");
    }

    private static void copyBundled(AssetManager assets, String dir, Function<String, File> target) {
        try {
            String[] names = assets.list(dir);
            if (names == null) {
                return;
            }
            for (String name : names) {
                File file = target.apply(name);
                // A file that already exists, whether bundled or downloaded earlier, is never
                // overwritten.
                if (file.exists()) {
                    continue;
                }
                // Copies into the name plus "temp" and renames afterwards, so a copy cut short
                // never sits under the final name; "a.mp3" goes through "a.mp3temp".
                File temp = new File(file.getPath() + "temp");
                try (InputStream in = assets.open(dir + "/" + name);
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                temp.renameTo(file);
            }
        } catch (IOException e) {
            // An IOException on one file ends the loop, so later names in the folder are not
            // copied. Because load still completes, they are not tried again while this instance
            // lives.
            Log.e(TAG, "copyBundled: " + dir, e);
        }
    }
}
