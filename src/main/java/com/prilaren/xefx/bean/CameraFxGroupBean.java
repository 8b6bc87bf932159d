/*
 * Named group of CameraFxBean items with category titles per language. Items are matched by name.
 * addItem inserts at the front and creates a LinkedList on first use, while removeItem,
 * containItem and getItem search for an equal name. getCategoryByLanguage picks a title from the
 * default Locale.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CameraFxGroupBean {

    public String category;

    public List<CameraFxBean> items;

    public String categoryCN;

    public String categoryTC;

    public String categoryJP;

    public CameraFxGroupBean() {
    }

    public CameraFxGroupBean(String category, List<CameraFxBean> items) {
        this.category = category;
        this.items = items;
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINA.getLanguage().equals(language)) {
            // Chinese with country CN gets categoryCN and any other Chinese region gets
            // categoryTC. For example zh_TW returns categoryTC, ja_JP returns categoryJP, and any
            // other language returns category.
            return Locale.getDefault().getCountry().equals("CN") ? categoryCN : categoryTC;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return categoryJP;
        }
        return category;
    }

    @JsonIgnore
    public int getItemsCount() {
        // A null list counts as zero, matching isEmpty.
        return items != null ? items.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @JsonIgnore
    public void addItem(CameraFxBean item) {
        if (items == null) {
            items = new LinkedList<>();
        }
        // Index 0 puts the newest item first; on a LinkedList this insert takes constant time.
        items.add(0, item);
    }

    @JsonIgnore
    public CameraFxBean removeItem(CameraFxBean cameraFxBean) {
        // Only the first name match is removed and returned; a null list, argument or name gives
        // null.
        if (items != null && cameraFxBean != null && cameraFxBean.name != null) {
            Iterator<CameraFxBean> it = items.iterator();
            while (it.hasNext()) {
                CameraFxBean item = it.next();
                if (cameraFxBean.name.equals(item.name)) {
                    it.remove();
                    return item;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(CameraFxBean cameraFxBean) {
        if (cameraFxBean != null && items != null) {
            for (CameraFxBean fx : items) {
                if (cameraFxBean.name.equals(fx.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public CameraFxBean getItem(CameraFxBean item) {
        if (item != null && items != null) {
            for (CameraFxBean i : items) {
                if (item.name.equals(i.name)) {
                    return item;
                }
            }
        }
        return null;
    }

}
