/*
 * Keeps, for each animation id, a recent list and a favorite list of saved text styles, in memory
 * and on disk, through one shared instance. load reads the two JSON name lists "recent" and
 * "favorite" from the id's record directory and parses each named record file. It then deletes, in
 * the background, every file in that directory that neither list refers to. addRecord moves a
 * matching style to the front or writes a new record file and thumbnail, keeping at most ten
 * recent entries; saveRecentList and saveFavoriteList write the name lists back for the last
 * loaded id. The public instance methods and the cleanup are synchronized on the instance.
 */
package com.prilaren.textedit.record;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.prilaren.utils.AppContext;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.bitmap.BitmapUtil;
import com.prilaren.texteditassist.bitmap.FileUtils;
import com.prilaren.texteditassist.bitmap.UiThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordStore {

    public static volatile RecordStore instance = new RecordStore();

    /**
     * Null until the first readRecordLists (or a favorite change), then cleared and refilled on
     * each load rather than replaced; addRecord expects load to have run first.
     */
    public volatile List<RecordItem> recentRecords;
    public volatile List<RecordItem> favoriteRecords;

    /**
     * -1 means nothing is loaded yet; both save methods and the cleanup use the id stored here,
     * not the id of the item passed in.
     */
    private int recordId = -1;  // 当前加载的动画id

    private RecordStore() {
    }

    // 加载record列表 并在后台清除无用文件
    public synchronized void load(int id) {
        // Set before reading, so the background cleanup works on the directory of this id.
        recordId = id;
        readRecordLists(id);
        // The cleanup is synchronized too, so it waits for any synchronized call in progress and
        // checks files against the lists as they are when it runs.
        UiThreads.runInBackground(
                () -> cleanUnusedFiles()
        );
    }

    // 读取record列表
    public synchronized void readRecordLists(int id) {
        List<String> recentRecordNames = readRecentKeys(id);
        List<String> favoriteRecordNames = readFavoriteKeys(id);

        List<String> favoriteReferenceKeys = new ArrayList<>();
        List<RecordItem> favoriteReferenceItems = new ArrayList<>();

        if (recentRecords == null) {
            recentRecords = new ArrayList<>();
        }
        recentRecords.clear();
        if (favoriteRecords == null) {
            favoriteRecords = new ArrayList<>();
        }
        favoriteRecords.clear();

        for (String name : recentRecordNames) {
            RecordItem item = readRecord(id, name);
            // Names whose file parses to null are skipped in both loops.
            if (item != null) {
                recentRecords.add(item);
                if (favoriteRecordNames.contains(name)) {
                    favoriteReferenceKeys.add(name);
                    favoriteReferenceItems.add(item);
                }
            }
        }
        for (String name : favoriteRecordNames) {
            RecordItem item = null;
            int index = favoriteReferenceKeys.indexOf(name);
            if (index != -1) {
                item = favoriteReferenceItems.get(index);
            } else {
                item = readRecord(id, name);
            }

            if (item != null) {
                item.favorite = true;
                favoriteRecords.add(item);
            }
        }
    }

    // 读取最近使用列表
    private List<String> readRecentKeys(int id) {
        List<String> recordList = new ArrayList<>();
        // Id -1 gives an empty list without touching the disk, as does a missing list file.
        if (id == -1) {
            return recordList;
        }
        String recentPath = getRecentDir(id);
        if (FileUtils.exists(recentPath)) {
            String recentJson = FileUtils.readString(recentPath);
            List<String> nameList = JSON.parseArray(recentJson, String.class);
            if (nameList != null) {
                recordList.addAll(nameList);
            }
        }

        return recordList;
    }

    // 读取收藏列表
    private List<String> readFavoriteKeys(int id) {
        List<String> recordList = new ArrayList<>();
        if (id == -1) {
            return recordList;
        }
        String favoritePath = getFavoriteDir(id);
        if (FileUtils.exists(favoritePath)) {
            String favoriteJson = FileUtils.readString(favoritePath);
            List<String> nameList = JSON.parseArray(favoriteJson, String.class);
            if (nameList != null) {
                recordList.addAll(nameList);
            }
        }

        return recordList;
    }

    // 读取record具体文件
    private RecordItem readRecord(int id, String fileName) {

        String recordJson = FileUtils.readString(getRecordFilePath(id, fileName));
        return JSON.parseObject(recordJson, RecordItem.class);
    }

    // 新增一个记录
    public synchronized void addRecord(RecordItem item, String thumbName, Bitmap bitmap) {
        // Returns early on a null item or an empty thumbName; the stored file names come from
        // item.recordFileName and item.bitmapFileName.
        if (item == null || thumbName == null || thumbName.isEmpty()) {
            return;
        }

        // 检查是否有相同样式
        int sameIndex = -1;
        for (int i = 0; i < recentRecords.size(); i++) {
            // A match is found by comparing serialized record entities with isSameContent against
            // each recent entry in order.
            if (isSameContent(item, recentRecords.get(i))) {
                sameIndex = i;
                break;
            }
        }
        // 如果有相同样式 移动到列表的顶部
        if (sameIndex != -1) {
            // 把顺序调整到第一位
            RecordItem sameItem = recentRecords.remove(sameIndex);
            recentRecords.add(0, sameItem);

        } else {
            // 如果没有相同样式 新增一个样式
            // 如果最近样式列表数量达到10个 删除最旧的一个
            final int maxRecentNum = 10;
            // With 10 entries, the last one is removed to leave 9, and adding the new item gives
            // 10 again. Files of removed entries stay on disk until a later cleanup deletes those
            // no list names.
            while (recentRecords.size() >= maxRecentNum) {
                recentRecords.remove(
                        recentRecords.get(recentRecords.size() - 1)
                );
            }
            // 保存record具体文件
            FileUtils.writeString(
                    JSON.toJSONString(item),
                    getRecordFilePath(item.animItem.id, item.recordFileName)
            );
            // 更新record列表
            recentRecords.add(0, item);
            if (item.favorite) {
                favoriteRecords.add(0, item);
            }
            // The thumbnail is saved under bitmapFileName and then recycled, so the caller must
            // not use the bitmap afterwards.
            if (BitmapUtil.isAvailable(bitmap)) {
                BitmapUtil.saveBitmap(bitmap, getRecordFilePath(item.animItem.id, item.bitmapFileName));
                bitmap.recycle();
            }
        }

    }

    // 更新最近使用记录
    public synchronized void saveRecentList() {
        if (recentRecords == null) {
            return;
        }
        List<String> recentKeys = new ArrayList<>();
        // Writes the record file names in list order, e.g. ["r1","r2"] for two entries, to the
        // recent file of recordId.
        for (RecordItem item : recentRecords) {
            recentKeys.add(item.recordFileName);
        }
        FileUtils.writeString(
                JSON.toJSONString(recentKeys),
                getRecentDir(recordId)
        );
    }

    // 更新收藏记录
    public synchronized void saveFavoriteList() {
        if (favoriteRecords == null) {
            return;
        }

        List<String> favoriteKeys = new ArrayList<>();
        for (RecordItem item : favoriteRecords) {
            favoriteKeys.add(item.recordFileName);
        }

        FileUtils.writeString(
                JSON.toJSONString(favoriteKeys),
                getFavoriteDir(recordId)
        );
    }

    // 收藏record
    public synchronized void addFavorite(RecordItem item) {
        if (item == null) {
            return;
        }
        item.favorite = true;

        if (favoriteRecords == null) {
            favoriteRecords = new ArrayList<>();
        }
        // An item already in the list is not added twice, but the favorite file is rewritten every
        // time.
        if (!favoriteRecords.contains(item)) {
            favoriteRecords.add(0, item);
        }

        saveFavoriteList();
    }

    // 取消收藏record
    public synchronized void removeFavorite(RecordItem item) {
        if (item == null) {
            return;
        }
        item.favorite = false;
        if (favoriteRecords == null) {
            favoriteRecords = new ArrayList<>();
        }
        // Only the first equal entry is removed; the record's files remain until a cleanup finds
        // them unused.
        favoriteRecords.remove(item);
        saveFavoriteList();
    }

    // 清除无用文件
    private synchronized void cleanUnusedFiles() {
        // Reads recordId when the task runs, which may be later than the load that queued it.
        int id = recordId;
        if (id == -1) {
            return;
        }
        String recordDir = getRecordDir(id);
        File dir = new File(recordDir);
        String[] fileNames = dir.list();
        // 目录不存在时没有可清除的文件
        if (fileNames == null) {
            return;
        }
        for (String name : fileNames) {
            if (isOrphanFile(name)) {
                FileUtils.delete(recordDir + File.separator + name);
            }
        }
    }

    private boolean isOrphanFile(String fileName) {
        // The two list files are always kept, and nothing counts as unused while either list is
        // null.
        if (fileName.equals("recent") || fileName.equals("favorite")
                || recentRecords == null || favoriteRecords == null) {
            return false;
        }
        else {
            // A file is kept when any record in either list names it as its record file or its
            // thumbnail.
            for (RecordItem record : recentRecords) {
                if (fileName.equals(record.recordFileName) || fileName.equals(record.bitmapFileName)) {
                    return false;
                }
            }
            for (RecordItem record : favoriteRecords) {
                if (fileName.equals(record.recordFileName) || fileName.equals(record.bitmapFileName)) {
                    return false;
                }
            }
            return true;
        }
    }

    // --------------------------------------工具类方法---------------------------------------
    public static void copyItemValues(HTTextAnimItem dstItem, HTTextAnimItem srcItem) {
        // Does nothing unless both items share an id. It walks the destination's text and shape
        // items by index, so the source needs at least as many of each.
        if (dstItem.id != srcItem.id) {
            return;
        }
        for (int i = 0; i < dstItem.textItems.size(); i++) {
            // The current text is first written into the record's text item, so after the copy the
            // destination keeps its own text and takes every other value from the record; this
            // changes srcItem as well.
            srcItem.textItems.get(i).text = dstItem.textItems.get(i).text;
            dstItem.textItems.get(i).copyValueFromEntity(srcItem.textItems.get(i));
        }
        for (int i = 0; i < dstItem.shapeItems.size(); i++) {
            dstItem.shapeItems.get(i).copyValueFromEntity(srcItem.shapeItems.get(i));
        }
    }

    public static boolean isSameContent(RecordItem item1, RecordItem item2) {
        // Two records match only when their full record entities serialize to the same JSON
        // string.
        String json1 = JSON.toJSONString(item1.animItem.makeRecordItemEntity());
        String json2 = JSON.toJSONString(item2.animItem.makeRecordItemEntity());

        return json1.equals(json2);
    }

    public static boolean isSameExceptFont(RecordItem item1, RecordItem item2) {
        // The include filter applies at every nesting level, so only textItems and each text
        // item's fontId are serialized; two records match when their text items carry the same
        // font ids in the same order.
        final SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getIncludes().add("textItems");
        filter.getIncludes().add("fontId");

        String json1 = JSON.toJSONString(item1.animItem.makeRecordItemEntity(), filter);
        String json2 = JSON.toJSONString(item2.animItem.makeRecordItemEntity(), filter);

        return json1.equals(json2);
    }

    public static boolean isSameExceptColor(RecordItem item1, RecordItem item2) {
        // Serializes only text and shape colors and the visible flag within textItems and
        // shapeItems, and compares the two strings.
        final SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getIncludes().add("textItems");
        filter.getIncludes().add("textColor");
        filter.getIncludes().add("shapeItems");
        filter.getIncludes().add("shapeColor");
        filter.getIncludes().add("visible");

        String json1 = JSON.toJSONString(item1.animItem.makeRecordItemEntity(), filter);
        String json2 = JSON.toJSONString(item2.animItem.makeRecordItemEntity(), filter);

        return json1.equals(json2);
    }

    public static boolean isSameExceptOutline(RecordItem item1, RecordItem item2) {
        // Serializes only each text item's outlineWidth and outlineColor, and compares the two
        // strings.
        final SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getIncludes().add("textItems");
        filter.getIncludes().add("outlineWidth");
        filter.getIncludes().add("outlineColor");

        String json1 = JSON.toJSONString(item1.animItem.makeRecordItemEntity(), filter);
        String json2 = JSON.toJSONString(item2.animItem.makeRecordItemEntity(), filter);

        return json1.equals(json2);
    }

    public static boolean isSameExceptShadow(RecordItem item1, RecordItem item2) {
        // Serializes only each text item's shadow opacity, blur, angle, offset and color, and
        // compares the two strings.
        final SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
        filter.getIncludes().add("textItems");
        filter.getIncludes().add("shadowOpacity");
        filter.getIncludes().add("shadowBlur");
        filter.getIncludes().add("shadowAngle");
        filter.getIncludes().add("shadowOffset");
        filter.getIncludes().add("shadowColor");

        String json1 = JSON.toJSONString(item1.animItem.makeRecordItemEntity(), filter);
        String json2 = JSON.toJSONString(item2.animItem.makeRecordItemEntity(), filter);

        return json1.equals(json2);
    }

    // --------------------------------------所需的外部资源---------------------------------------
    public static Context getAppContext() {
        return AppContext.context;
    }

    public static String getRecentDir(int id) {
        // The list file is named "recent" and lies directly inside the record directory of the id.
        return getRecordDir(id) + File.separator + "recent";
    }

    public static String getFavoriteDir(int id) {
        return getRecordDir(id) + File.separator + "favorite";
    }

    public static String getRecordFilePath(int id, String fileName) {
        return getRecordDir(id) + File.separator + fileName;
    }

    public static String getRecordDir(int id) {
        // The directory is record<id> inside the app's external "record" files directory; for
        // example, id 5 gives ".../record/record5".
        return getAppContext().getExternalFilesDir("record") + File.separator + "record" + id;
    }
}
