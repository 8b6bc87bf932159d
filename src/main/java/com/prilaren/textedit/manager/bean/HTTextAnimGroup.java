/*
 * Groups animations or presets by a list of ids and turns those ids into item objects held by the
 * managers. categoryType picks the source: 0 matches against TextAnimManager's system animations,
 * 1 against TextPresetManager's system presets followed by its user presets. getItemList caches
 * the resolved list in a CacheHolder, and the typed getters cast its entries. hasNew stores its
 * answer in that same holder. updateSortAnimListOrder scores again and reorders a separately kept
 * animation list in place.
 */
package com.prilaren.textedit.manager.bean;

import com.prilaren.textedit.manager.NewItemManager;
import com.prilaren.textedit.manager.TextAnimManager;
import com.prilaren.textedit.manager.TextPresetManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HTTextAnimGroup implements Serializable{
    private static final String TAG = "HTTextAnimGroup";

    public String title;
    public int groupType;
    public int id;
    public List<Integer> items;
    public int categoryType; //0-animation 1-preset
    public boolean hasSendFirebase;

    /**
     * Per-group memo; hasHandleNew stays -1 until hasNew has computed it.
     */
    class CacheHolder{
        List<HTBaseItem> cacheList;
        int hasHandleNew = -1;   //0-no 1-yes
    }
    /**
     * Null until getItemList or hasNew runs; hasNew may create it with a null cacheList, which
     * getItemList treats as not cached.
     */
    CacheHolder holder;

    public List<HTBaseItem> getItemList() {
        // Empty ids give a fresh empty list and cache nothing.
        if (items == null || items.size() == 0) {
            return new ArrayList<>();
        }
        // An empty resolved list is never cached, so a group whose ids match nothing scans the
        // managers again on every call.
        if (holder != null && holder.cacheList != null && holder.cacheList.size() > 0) {
            return holder.cacheList;
        }
        List<HTBaseItem> itemList = new ArrayList<>();
        if (categoryType == 0) {
            itemList.addAll(TextAnimManager.getInstance().getSystemAnimItems());
        } else if (categoryType == 1) {
            itemList.addAll(TextPresetManager.getInstance().getSystemPresets());
            itemList.addAll(TextPresetManager.getInstance().getUserPresets());
        }
        // The result follows the order of items, not manager order; unmatched ids are dropped, the
        // first match wins, and a repeated id adds the same object twice. Example: items [7,3]
        // against managers [3,5,7] gives [item7, item3].
        List<HTBaseItem> list = new ArrayList<>(20);
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < itemList.size(); j++) {
                if (categoryType == 0) {
                    HTTextAnimItem animItem = (HTTextAnimItem) itemList.get(j);
                    // items.get(i) is an Integer compared with an int, so it is unboxed and
                    // compared by value.
                    if (items.get(i) == animItem.id) {
                        list.add(itemList.get(j));
                        break;
                    }
                } else if (categoryType == 1) {
                    HTPreset preset = (HTPreset) itemList.get(j);
                    if (items.get(i) == preset.id) {
                        list.add(itemList.get(j));
                        break;
                    }
                }
            }
        }
        holder = new CacheHolder();
        holder.cacheList = list;
        return list;
    }

    public List<HTTextAnimItem> getAnimItemList() {
        // Id 0 returns the manager's full list and bypasses both items and the cache; sortAnimList
        // is not set on this path.
        if (id == 0) {
            return TextAnimManager.getInstance().getAllAnimItems();
        } else {
            // Built once from getItemList; later calls return the same list, so its order is
            // whatever the last sort left.
            if (sortAnimList == null) {
                List<?> items = getItemList();
                sortAnimList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    sortAnimList.add((HTTextAnimItem) items.get(i));
                }
            }
            return sortAnimList;
        }
    }

    private List<HTTextAnimItem> sortAnimList;

    public void updateSortAnimListOrder() {
        // For id 0 this stores whatever list getAllAnimItems returns and sorts that list itself.
        if (sortAnimList == null || sortAnimList.isEmpty()) {
            sortAnimList = getAnimItemList();
        }

        for (HTTextAnimItem item : sortAnimList) {
            // updateScore draws a new random base each time, so the order can change between
            // calls; each item's showItem must be non-null here.
            item.showItem.updateScore();
        }
        // Descending by total score, then extraScore, then favorite score. Example: totals 7 and 7
        // with extras 2 and 0 put the extra-2 item first.
        Collections.sort(sortAnimList, (item1, item2) -> {
            int score = item2.showItem.getTotalScore() - item1.showItem.getTotalScore();
            if (score == 0) {
                score = item2.showItem.getExtraScore() - item1.showItem.getExtraScore();
            }
            if (score == 0) {
                score = item2.showItem.getFavoriteScore() - item1.showItem.getFavoriteScore();
            }
            return score;
        });
    }

    /**
     * Needs categoryType 1; animation entries would fail the HTPreset cast. A new list is
     * returned, holding the cached objects.
     */
    public List<HTPreset> getPresetList() {
        List<?> items = getItemList();
        List<HTPreset> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add((HTPreset) items.get(i));
        }
        return list;
    }

    public boolean hasNew() {
        if (items == null || items.size() == 0) {
            return false;
        }
        // Checked before the cached answer, so marking the group read takes effect at once.
        if (NewItemManager.getInstance().isGroupRead(this)) {
            return false;
        }
        if (holder != null && holder.hasHandleNew >= 0) {
            return holder.hasHandleNew == 1;
        }
        List<HTBaseItem> list = new ArrayList<>();

        if (categoryType == 0) {
            list.addAll(getAnimItemList());
        } else if (categoryType == 1) {
            list.addAll(getPresetList());
        }
        int hasNew = 0;
        for (int i = 0; i < list.size(); i++) {
            if (categoryType == 0) {
                HTTextAnimItem animItem = (HTTextAnimItem) list.get(i);
                // Animations read isNew from showItem and skip a null one; presets use their own
                // isNew.
                if (animItem.showItem != null && animItem.showItem.isNew == 1) {
                    hasNew = 1;
                    break;
                }
            } else if (categoryType == 1) {
                HTPreset preset = (HTPreset) list.get(i);
                if (preset.isNew == 1) {
                    hasNew = 1;
                    break;
                }
            }
        }
        if (holder == null) {
            holder = new CacheHolder();
        }
        holder.hasHandleNew = hasNew;
        return hasNew == 1;
    }
}
