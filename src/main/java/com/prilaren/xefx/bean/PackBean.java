/*
 * Holds a resource pack and its items, filled by Jackson, with the pack name localized by device
 * locale. Items are identified by pack name plus item name. setItemsPackName fills in a missing
 * item pack name from the pack, addItem puts new items at the front, and removeItem drops the
 * first item that equalsObj matches. Each ItemsBean builds and logs its own usage event strings.
 */
package com.prilaren.xefx.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PackBean {

    public String pack_name;
    public String display;
    @JsonProperty("display_cn")
    public String displayCN;
    @JsonProperty("display_tc")
    public String displayTC;
    @JsonProperty("display_jp")
    public String displayJP;

    public int id;

    @JsonIgnore
    public boolean pro;
    public List<ItemsBean> items;

    @JsonIgnore
    public boolean isUsed;

    @JsonIgnore
    public String getCategoryByLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINA.getLanguage().equals(language)) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return displayCN;
            }
            return displayTC;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return displayJP;
        }
        return display;
    }

    @JsonIgnore
    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    @JsonIgnore
    public int itemsSize() {
        return items != null ? items.size() : 0;
    }

    @JsonIgnore
    public void setItemsPackName() {
        if (items == null) {
            return;
        }
        for (ItemsBean item : items) {
            if (!TextUtils.isEmpty(item.pack_name)) continue;
            item.pack_name = pack_name;
        }
    }

    @JsonIgnore
    public int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    @JsonIgnore
    public void addItem(ItemsBean items) {
        if (items == null) {
            return;
        }
        // Creates the list only when it is first needed; a LinkedList makes the insert at index 0
        // take constant time, while a list that came from JSON is used as it is.
        if (this.items == null) {
            this.items = new LinkedList<>();
        }
        this.items.add(0, items);
    }

    //返回最后检查的位置（删除成功时即删除的位置）；列表为空或参数为空时返回0
    @JsonIgnore
    public int removeItem(ItemsBean items) {
        if (this.items == null || this.items.size() == 0 || items == null) {
            return 0;
        }
        // Removes through the iterator, because calling list.remove inside a for-each would throw
        // ConcurrentModificationException. For example, removing b from [a, b, c] returns 1 and
        // leaves [a, c].
        Iterator<ItemsBean> iterator = this.items.iterator();
        int i = -1;
        while (iterator.hasNext()) {
            i++;
            ItemsBean next = iterator.next();
            if (next.equalsObj(items)) {
                iterator.remove();
                break;
            }
        }
        return i;
    }

    @JsonIgnore
    public boolean equalsObj(PackBean packBean) {
        if (packBean == null) {
            return false;
        }
        return this.pack_name != null && this.pack_name.equals(packBean.pack_name);
    }

    public static class ItemsBean {

        public String name;

        public int id;
        public boolean pro;//是否是付费的
        public String pack_name;
        public String display;//界面显示用
        public String displayCN;//cn
        public float duration;//时长
        public float speed = 1f;//播放速度，默认原速

        /**
         * Back-reference to an owning pack; JsonIgnore keeps it out of JSON, which also avoids a
         * PackBean to item to PackBean cycle.
         */
        @JsonIgnore
        public PackBean packBean;

        @JsonIgnore
        public boolean equalsObj(ItemsBean items) {
            if (this.pack_name != null) {
                return this.pack_name.equals(items.pack_name) &&
                        this.name != null && this.name.equals(items.name);
            }
            return this.name != null && this.name.equals(items.name);
        }

        @JsonIgnore
        public void sendFirebaseResEvent(MediaType2 type, String photoEditParam) {
            AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, photoEditParam));
            AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(type, photoEditParam));
        }

        @JsonIgnore
        public String getFirebaseResEvent(MediaType2 type, String photoEditParam) {
            if (type != null) {
                if (type == MediaType2.IMAGE_VIDEO) {
                    return "xefxp&图片&贴纸&" + pack_name + "&" + name + "&" + (pro ? 1 : 0) + "&" + photoEditParam;
                } else if (type == MediaType2.VIDEO) {
                    return "xefxp&视频&贴纸&" + pack_name + "&" + name + "&" + (pro ? 1 : 0) + "&" + photoEditParam;
                }
            }
            return "xefxp&贴纸&" + pack_name + "&" + name + "&" + (pro ? 1 : 0) + "&" + photoEditParam;
        }

    }
}
