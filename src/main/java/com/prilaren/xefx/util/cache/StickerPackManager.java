/*
 * Keeps the sticker library on disk and in memory. At init, bundled cover images, sticker zips and
 * the pack list are copied out of the app assets, and later zips and a newer pack_config.json are
 * downloaded on demand. init must run first: it prepares folders, refreshes the asset copies, then
 * parses the pack list into the static packs field that the lookup methods read. While that field
 * is unset, findPack returns null, isPackExists false and isItemPro true. A favourite pack is kept
 * separately: it is loaded from stickers_collected.json, edited in memory and written back only
 * when a change flag is set. Path and URL helpers share one layout,
 * sticker/stickers/<pack>/<name>, locally under stickersDir and remotely through
 * ResourceUrlBuilder.
 */
package com.prilaren.xefx.util.cache;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.FileCounter;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.EffectDownloadCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StickerPackManager {
    /**
     * 收藏数据
     */
    public static final File collectedFile = new File(ConfigManager.configDir, "stickers_collected.json");
    /**
     * pack_config.json
     */
    public static final File packConfigFile = new File(ConfigManager.configDir, "pack_config.json");

    /**
     * Root of the sticker data; coversDir holds pack covers as <pack>/<pack>.webp and item covers
     * as <pack>/<name>.webp.
     */
    public static final File stickerDir = new File(ConfigManager.filesDir, "sticker");
    public static final File coversDir = new File(stickerDir, "covers");
    /**
     * zip下载或者解压后 存放目录
     */
    public static final File stickersDir = new File(stickerDir, "stickers");
    /**
     * prepareDirectories deletes this folder with its contents on each init when it exists.
     */
    public static final File packDir = new File(ConfigManager.filesDir, "pack");

    /**
     * Built lazily by mapKaomojiName on first use; it maps a few item names to the spelling used
     * for zip files, folders and URLs.
     */
    private static HashMap<String, String> kaomojiNames;

    /**
     * Favourite pack (only when it has items) followed by packs. buildPackList refills this same
     * list in place, so a caller holding an earlier result sees it change.
     */
    private static List<PackBean> allPacks;
    /**
     * Pack list parsed from pack_config.json. It stays null until loadPackConfig or getPacks runs,
     * and the lookup methods treat null as not loaded.
     */
    private static List<PackBean> packs;
    /**
     * Cached favourite pack; once set, loadFavouritePack returns it without rereading the file.
     */
    private static PackBean favouritePack;

    /**
     * Set by addToFavourite and removeFromFavourite, and cleared by saveFavouriteIfChanged before
     * it writes.
     */
    private static boolean favouriteChanged;

    /**
     * Order matters: directories must exist before zips are extracted, and the bundled config must
     * be copied before loadPackConfig reads it.
     */
    public static void init() {
        prepareDirectories();
        refreshFromAssets();
        loadPackConfig();
    }

    /**
     * Creates stickersDir, and stickerDir above it, when missing, so the extraction targets have a
     * parent folder.
     */
    private static void prepareDirectories() {
        if (!stickersDir.exists()) {
            stickersDir.mkdirs();
        }
        if (packDir.exists()) {
            FileUtils.deleteFile(packDir);
        }
    }

    @SuppressWarnings("all")
    private static void loadPackConfig() {
        try {
            // Prefers the local copy, whether asset-copied or downloaded, and falls back to the
            // bundled asset when readFile returns null.
            String json = FileUtils.readFile(packConfigFile.getPath());
            if (json == null) {
                json = AppConfigUtil.readAsset("config/pack_config.json");
            }
            // packs is replaced only if parsing returns. A parse exception leaves the previous
            // list in place; a null result makes the loop below throw, which is caught here.
            packs = JsonUtils.fromJson(json, new TypeReference<List<PackBean>>() {});
            for (PackBean pack : packs) {
                if (pack.items == null) {
                    continue;
                }
                // A pack counts as pro only when every item is pro. Items [pro, pro] give true and
                // [pro, free] give false. An empty list gives true, and a null list leaves
                // pack.pro as parsed.
                boolean allPro = true;
                for (PackBean.ItemsBean item : pack.items) {
                    if (!item.pro) {
                        allPro = false;
                        break;
                    }
                }
                pack.pro = allPro;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guarantees a non-null list after any failure, so callers can iterate without a null
        // check.
        if (packs == null) {
            packs = new ArrayList<>(1);
        }
    }

    /**
     * Downloads the pack list only when the local file is missing or the remote stickerVersion is
     * newer than the stored packVersion. With packVersion 3, a remote 4 downloads and a remote 3
     * returns. A null remote config also returns when the file exists.
     */
    public static void updatePackConfig() {
        int version = ConfigManager.getIntPref("packVersion", 0);
        VersionConfig versionConfig = ConfigManager.getRemoteVersionConfig();
        if (packConfigFile.exists() && (versionConfig == null || versionConfig.stickerVersion <= version)) {
            return;
        }

        String configUrl = ResourceUrlBuilder.getInstance().buildUrl(true, "config_cn_220/pack_config.json");
        // The download writes straight over packConfigFile. The version is stored only after
        // success, so after a failure the same check triggers the download again on the next call.
        // On success the list is reparsed, replacing packs.
        DownloadManager.getInstance().download(configUrl, configUrl, packConfigFile, (url, loaded, total, state) -> {
            if (state == DownloadState.SUCCESS) {
                if (versionConfig != null) {
                    ConfigManager.putIntPref("packVersion", versionConfig.stickerVersion);
                }
                loadPackConfig();
            }
        });
    }

    /**
     * Syncs bundled data in order: cover images, sticker zips, then the pack config. The config is
     * copied when the bundled stickerVersion is newer than packVersion or the local file is
     * missing. With no bundled version config, only covers and zips are handled.
     */
    private static void refreshFromAssets() {
        AppConfigUtil.copyAssetDir("sticker/covers", coversDir.getPath());

        extractStickerZips();

        VersionConfig config = ConfigManager.getVersionConfig();
        if (config == null) {
            return;
        }

        boolean configUpdate = ConfigManager.getIntPref("packVersion", 0) < config.stickerVersion;
        configUpdate = !packConfigFile.exists() || configUpdate;
        if (configUpdate) {
            // The bundled copy replaces any downloaded config, and packVersion is set to the
            // bundled version, so updatePackConfig then compares the remote version against it.
            AppConfigUtil.copyAssetFile("config/pack_config.json", packConfigFile.getPath(), configUpdate);
            ConfigManager.putIntPref("packVersion", config.stickerVersion);
        }
    }

    /**
     * Copies each bundled zip under sticker/stickers/<pack>/ into stickersDir/<pack>/, unzips it
     * there and removes the zip. It runs on every init, so bundled stickers are unpacked again at
     * each start. An IOException from listing stops the whole scan.
     */
    public static void extractStickerZips() {
        AssetManager assetManager = App.appContext.getAssets();
        try {
            String[] packNames = assetManager.list("sticker/stickers");
            if (packNames == null) {
                return;
            }

            for (String packName : packNames) {
                // Some asset managers list the whole path below the folder ("basic/star.zip").
                String[] zipNames = packName.endsWith(".zip")
                        ? new String[]{packName.substring(packName.lastIndexOf('/') + 1)}
                        : assetManager.list("sticker/stickers" + File.separator + packName);
                // Reduces "basic/star.zip" to the pack name "basic" so the paths below match the
                // folder layout; zipNames already holds "star.zip".
                if (packName.endsWith(".zip")) packName = packName.substring(0, packName.indexOf('/'));
                if (zipNames == null) {
                    continue;
                }

                for (String zipName : zipNames) {
                    if (!zipName.endsWith(".zip")) {
                        continue;
                    }
                    String zipPath = "sticker/stickers" + File.separator + packName + File.separator + zipName;
                    // With create false, stickerFile only builds the path stickersDir/<pack>/<zip
                    // name> and does not make the folder.
                    File zipFile = stickerFile(packName, zipName, false);
                    AppConfigUtil.copyAssetFile(zipPath, zipFile.getPath());
                    // A missing file here means the asset copy produced nothing, so there is
                    // nothing to unzip.
                    if (!zipFile.exists()) {
                        continue;
                    }
                    // Extracts next to the zip, into the pack folder, so the contents land under
                    // stickersDir/<pack>/.
                    FileUtils.unzip(zipFile.getPath(), zipFile.getParent());
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts downloads for the template's effects that are not yet present locally and returns
     * true. It returns false without touching cb when every effect is already downloaded or the
     * list is empty.
     */
    public static boolean downloadTemplateEffects(TemplateBean template, int templateIndex,
                                                  EffectDownloadCallback cb) {
        List<String> recommendStickers = new LinkedList<>();
        for (String stickerName : template.getEffects()) {
            if (isStickerDownloaded(stickerName)) {
                continue;
            }
            recommendStickers.add(stickerName);
        }
        if (recommendStickers.size() <= 0) {
            return false;
        }

        downloadEffects(recommendStickers, templateIndex, cb);
        return true;
    }

    /**
     * Each entry must be "pack/name"; the first malformed entry calls onFail once and stops the
     * loop, while downloads already started keep running. Each download runs on its own, and every
     * success calls onSuccess with the same total count, so the callback has to tally calls to
     * know when all have finished.
     */
    public static void downloadEffects(List<String> stickers, int templateIndex,
                                       EffectDownloadCallback cb) {
        final int effectCount = stickers.size();
        for (String fullName : stickers) {
            String[] split = fullName.split("/");
            if (split.length < 2) {
                cb.onFail();
                return;
            }

            String packName = split[0];
            String name = split[1];

            String url = stickerZipUrl(packName, name);
            // Deletes any old zip at stickersDir/<pack>/<mapped name>.zip, so the download starts
            // from an empty file.
            File zipFile = prepareStickerZip(packName, name);

            DownloadManager.getInstance().download(url, url, zipFile, (url1, loaded, total, state) -> {
                if (state == DownloadState.SUCCESS) {
                    File stickerDirFile = ensureStickerDir(packName);
                    // Unzips into the pack folder, not an item folder, and deletes the zip whether
                    // or not unzipping worked; a failed unzip reports onFail.
                    boolean unzipSuccess = FileUtils.unzip(zipFile.getPath(), stickerDirFile.getPath());
                    FileUtils.deleteFile(zipFile);
                    if (cb == null || !unzipSuccess) {
                        if (cb != null) {
                            cb.onFail();
                        }
                        return;
                    }
                    cb.onSuccess(effectCount, templateIndex);
                } else if (state == DownloadState.FAIL) {
                    if (cb != null) {
                        cb.onFail();
                    }
                }
            });
        }
    }

    /**
     * Loads packs only if they are not loaded yet (through getPacks) and reads the favourite only
     * if it is not cached, then fills allPacks. An empty favourite pack is left out, so index 0 is
     * then a regular pack.
     */
    public static List<PackBean> buildPackList() {
        packs = getPacks();
        favouritePack = loadFavouritePack();
        if (allPacks == null) {
            allPacks = new ArrayList<>(packs.size() + 1);
        } else {
            allPacks.clear();
        }

        if (favouritePack.hasItems()) {
            allPacks.add(favouritePack);
        }
        allPacks.addAll(packs);
        return allPacks;
    }

    public static void refreshPacks() {
        buildPackList();
    }

    public static boolean isFavourite(PackBean pack) {
        // Identity check against the cached favourite instance, so a separately parsed pack with
        // the same content is not treated as the favourite.
        return pack != null && pack == favouritePack;
    }

    /**
     * Matches by reference, unlike isInFavourite, which uses equalsObj. Returns -1 when there is
     * no favourite list, the item is null or that instance is not in the list.
     */
    public static int indexInFavourite(PackBean.ItemsBean item) {
        if (favouritePack != null && favouritePack.items != null && item != null) {
            for (int i = 0; i < favouritePack.items.size(); ++i) {
                if (favouritePack.items.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Parse errors and an empty or unreadable file both yield a new empty pack named "favourite".
     * All four display fields are then set to the localized label, replacing any labels stored in
     * the file.
     */
    public static PackBean loadFavouritePack() {
        if (favouritePack != null) {
            return favouritePack;
        }
        try {
            String json = FileUtils.readFile(collectedFile.getPath());
            if (!TextUtils.isEmpty(json)) {
                favouritePack = JsonUtils.fromJson(json, new TypeReference<PackBean>() {});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favouritePack == null) {
            favouritePack = new PackBean();
            favouritePack.pack_name = "favourite";
        }

        favouritePack.pro = false;
        favouritePack.display = App.appContext.getResources().getString(R.string.favourite);
        favouritePack.displayCN = App.appContext.getResources().getString(R.string.favourite);
        favouritePack.displayTC = App.appContext.getResources().getString(R.string.favourite);
        favouritePack.displayJP = App.appContext.getResources().getString(R.string.favourite);

        return favouritePack;
    }

    public static boolean isInFavourite(PackBean.ItemsBean item) {
        if (item == null || favouritePack == null || !favouritePack.hasItems()) {
            return false;
        }
        for (PackBean.ItemsBean i : favouritePack.items) {
            if (i.equalsObj(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caps the favourite at 50 items; addToFavourite does not consult this limit.
     */
    public static boolean isFavouriteFull() {
        return favouritePack != null && favouritePack.items != null && favouritePack.items.size() >= 50;
    }

    /**
     * Returns the item count after adding, and marks the favourite dirty so the next
     * saveFavouriteIfChanged writes it.
     */
    public static int addToFavourite(PackBean.ItemsBean item) {
        if (favouritePack == null) {
            favouritePack = new PackBean();
        }
        favouritePack.addItem(item);
        favouriteChanged = true;
        return favouritePack.getItemsCount();
    }

    /**
     * Returns 0 when no favourite is loaded, otherwise whatever removeItem reports. The dirty flag
     * is set even when the item was not in the list.
     */
    public static int removeFromFavourite(PackBean.ItemsBean item) {
        if (favouritePack == null) {
            return 0;
        }
        favouriteChanged = true;
        return favouritePack.removeItem(item);
    }

    /**
     * Clears the flag before the write is queued, so a failing write is not retried until the next
     * edit. The JSON is written through ThreadUtil.runBackground. A null favourite writes an empty
     * file, which loadFavouritePack treats as no data.
     */
    public static void saveFavouriteIfChanged(boolean async) {
        if (!favouriteChanged) {
            return;
        }
        favouriteChanged = false;
        ThreadUtil.runBackground(() -> {
            try {
                FileUtils.writeFile(favouritePack == null ? "" : JsonUtils.toJson(favouritePack),
                        StickerPackManager.collectedFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Names in the table are rewritten to lowercase form, so "Kaomoji_0001" becomes
     * "kaomoji_0001"; any other name is returned unchanged.
     */
    private static String mapKaomojiName(String name) {
        if (kaomojiNames == null) {
            kaomojiNames = new HashMap<>();
            kaomojiNames.put("Kaomoji_0001", "kaomoji_0001");
            kaomojiNames.put("Kaomoji_0003", "kaomoji_0003");
            kaomojiNames.put("Kaomoji_0006", "kaomoji_0006");
            kaomojiNames.put("Kaomoji_0010", "kaomoji_0010");
        }
        String newName = kaomojiNames.get(name);
        return newName == null ? name : newName;
    }

    /**
     * Loads lazily and sets the pro flags the same way loadPackConfig does. It never returns null,
     * because loadPackConfig always leaves a list in packs.
     */
    public static List<PackBean> getPacks() {
        if (packs == null) {
            loadPackConfig();
            for (PackBean pack : packs) {
                if (pack.items == null) {
                    continue;
                }
                boolean allPro = true;
                for (PackBean.ItemsBean item : pack.items) {
                    if (!item.pro) {
                        allPro = false;
                        break;
                    }
                }
                pack.pro = allPro;
            }
        }
        return packs;
    }

    /**
     * Linear search by exact pack_name; returns null when packs is not loaded or no name matches.
     */
    public static PackBean findPack(String packName) {
        if (packs == null) {
            return null;
        }
        for (PackBean pack : packs) {
            if (pack.pack_name.equals(packName)) {
                return pack;
            }
        }
        return null;
    }

    @SuppressWarnings("all")
    public static boolean isItemPro(String pack, String item) {
        if (packs == null) {
            return true;
        }
        for (PackBean p : packs) {
            if (p.pack_name.equals(pack)) {
                for (PackBean.ItemsBean i : p.items) {
                    if (i.name != null && i.name.equals(item)) {
                        return i.pro;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares with packName.equals, so a pack with a null pack_name is simply skipped, and a null
     * packName returns false.
     */
    public static boolean isPackExists(String packName) {
        if (packs == null || packName == null) {
            return false;
        }
        for (PackBean pack : packs) {
            if (packName.equals(pack.pack_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * fullName is "pack/name". A sticker counts as downloaded only when its folder exists and
     * FileCounter reports more than zero files, so an empty folder does not count.
     */
    public static boolean isStickerDownloaded(String fullName) {
        File stickerDir = new File(stickersDir, fullName);
        return stickerDir.exists() && FileCounter.countFiles(stickerDir.getPath()) > 0;
    }

    /**
     * Prefers the asset-copied cover coversDir/<pack>/<pack>.webp and otherwise returns a remote
     * URL for the same relative path, so the result is either a file path or a URL.
     */
    public static String coverPath(PackBean pack) {
        File cover = new File(coversDir, pack.pack_name + "/" + pack.pack_name + ".webp");
        return cover.exists() ? cover.getPath() : coverUrl(pack);
    }

    public static String coverUrl(PackBean pack) {
        String cover = "sticker/covers/" + pack.pack_name + "/" + pack.pack_name + ".webp";
        return ResourceUrlBuilder.getInstance().buildUrl(false, cover);
    }

    /**
     * The item's own pack_name, when set, wins over that of the containing pack, so an item listed
     * under another pack still resolves to its own pack folder.
     */
    public static String itemCoverPath(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name == null ? pack.pack_name : item.pack_name;
        File itemCover = new File(coversDir, packName + "/" + item.name + ".webp");
        return itemCover.exists() ? itemCover.getPath() : itemCoverUrl(pack, item);
    }

    public static String itemCoverUrl(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name == null ? pack.pack_name : item.pack_name;
        String cover = "sticker/covers/" + packName + "/" + item.name + ".webp";
        return ResourceUrlBuilder.getInstance().buildUrl(false, cover);
    }

    /**
     * The name goes through mapKaomojiName, so the URL matches the zip name used by prepareItemZip
     * and the folder used by itemStickerDir.
     */
    public static String itemZipUrl(PackBean pack, PackBean.ItemsBean item) {
        String name = mapKaomojiName(item.name);
        String packName = item.pack_name == null ? pack.pack_name : item.pack_name;
        String url = "sticker/stickers/" + packName + "/" + name + ".zip";
        return ResourceUrlBuilder.getInstance().buildUrl(false, url);
    }

    public static String stickerZipUrl(String packName, String name) {
        name = mapKaomojiName(name);
        String url = "sticker/stickers/" + packName + "/" + name + ".zip";
        return ResourceUrlBuilder.getInstance().buildUrl(false, url);
    }

    /**
     * Creates the pack folder and removes an old zip of the same name, so a download writes into a
     * fresh file at stickersDir/<pack>/<mapped name>.zip.
     */
    public static File prepareItemZip(PackBean pack, PackBean.ItemsBean item) {
        String packName = item.pack_name == null ? pack.pack_name : item.pack_name;
        File packDir = new File(stickersDir, packName);
        if (!packDir.exists()) {
            packDir.mkdirs();
        }
        String name = mapKaomojiName(item.name);
        File zip = new File(packDir, name + ".zip");
        if (zip.exists()) {
            zip.delete();
        }
        return zip;
    }

    public static File prepareStickerZip(String packName, String name) {
        File packDir = new File(stickersDir, packName);
        if (!packDir.exists()) {
            packDir.mkdirs();
        }
        name = mapKaomojiName(name);
        File zip = new File(packDir, name + ".zip");
        if (zip.exists()) {
            zip.delete();
        }
        return zip;
    }

    /**
     * Creates the folder as a side effect, so callers get an existing directory whenever mkdirs
     * succeeds.
     */
    public static File itemStickerDir(PackBean pack, PackBean.ItemsBean item) {
        String name = mapKaomojiName(item.name);
        String packName = item.pack_name == null ? pack.pack_name : item.pack_name;
        File itemDir = new File(stickersDir, packName + "/" + name);
        if (!itemDir.exists()) {
            itemDir.mkdirs();
        }
        return itemDir;
    }

    /**
     * With create true, the whole path is made as a directory; with false, only the File object is
     * built.
     */
    public static File stickerFile(String packName, String name, boolean create) {
        packName = mapKaomojiName(packName);
        File sticker = new File(stickersDir, packName + "/" + name);
        if (create) {
            if (!sticker.exists()) {
                sticker.mkdirs();
            }
        }
        return sticker;
    }

    public static File ensureStickerDir(String fullName) {
        File stickerDir = new File(stickersDir, fullName);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        return stickerDir;
    }

    /**
     * Returns only files whose names contain digits, sorted by the number those digits form, or
     * null when the folder is missing or empty. For example, "2.png", "10.png" and "cover.png"
     * give [2.png, 10.png], since "cover.png" has no digits.
     */
    public static List<File> listStickerFiles(PackBean pack, PackBean.ItemsBean item) {
        File itemDir = itemStickerDir(pack, item);
        if (!itemDir.exists()) {
            return null;
        }

        File[] allStickers = itemDir.listFiles();
        if (allStickers == null || allStickers.length == 0) {
            return null;
        }

        List<File> stickers = new ArrayList<>(allStickers.length);
        for (File f : allStickers) {
            if (parseFileIndex(f.getName()) < 0) {
                continue;
            }
            stickers.add(f);
        }

        Collections.sort(stickers, (f1, f2) -> compareFileIndex(f1, f2));
        return stickers;
    }

    private static int compareFileIndex(File f1, File f2) {
        // Both indexes are non-negative here, because files parsing to -1 were filtered out, so
        // the subtraction cannot overflow.
        return parseFileIndex(f1.getName()) - parseFileIndex(f2.getName());
    }

    private static int parseFileIndex(String name) {
        try {
            // Keeps every digit in the name, so "a1b2.png" parses as 12. A name with no digits
            // leaves an empty string, and more digits than an int holds throws; both end at -1.
            name = name.replaceAll("[^\\d]", "");
            return Integer.parseInt(name);
        } catch (Exception e) {
            // ignored
        }
        return -1;
    }
}
