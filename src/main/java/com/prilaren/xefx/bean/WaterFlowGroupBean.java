/*
 * Groups water-flow items under a category with titles in several languages. The item helpers
 * treat a null list as empty and identify items by name alone, not by object identity. addItem
 * puts new items at the front.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class WaterFlowGroupBean {

    public String category;    // 英文
    public String categoryCN;   // 国际化
    public String categoryJP;   // 国际化
    public String categoryTC;   // 国际化

    public List<WaterFlowBean> items;


    public WaterFlowGroupBean() {
    }

    /**
     * The translated titles stay null here, so getCategoryByLanguage returns null for Chinese or
     * Japanese locales.
     */
    public WaterFlowGroupBean(String category, List<WaterFlowBean> items) {
        this.category = category;
        this.items = items;
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        String language = Locale.getDefault().getLanguage();
        String category;
        if (Locale.CHINA.getLanguage().equals(language)) {  // zh
            if (Locale.getDefault().getCountry().equals("CN")) {
                category = categoryCN;
            } else {
                category = categoryTC;
            }
        } else if (Locale.JAPAN.getLanguage().equals(language)) { // ja
            category = categoryJP;
        } else {
            category = this.category;
        }
        return category;
    }

    @JsonIgnore
    public int getItemsCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return this.items == null || this.items.isEmpty();
    }

    @JsonIgnore
    public void addItem(WaterFlowBean item) {
        // The list is created on first use. Duplicates are not checked, so adding the same name
        // twice keeps two entries.
        if (this.items == null) {
            this.items = new LinkedList<>();
        }
        this.items.add(0, item);
    }

    @JsonIgnore
    public WaterFlowBean removeItem(WaterFlowBean item) {
        // Removes only the first item with a matching name and returns the stored instance, which
        // may differ from the argument. iterator.remove avoids a concurrent modification failure.
        if (this.items == null || item == null || item.name == null) {
            return null;
        }
        Iterator<WaterFlowBean> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            WaterFlowBean temp = iterator.next();
            if (item.name.equals(temp.name)) {
                iterator.remove();
                return temp;
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(WaterFlowBean item) {
        if (item != null && this.items != null) {
            for (WaterFlowBean bean : this.items) {
                // item.name must be non-null here, unlike in removeItem, which returns null for
                // it.
                if (item.name.equals(bean.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public WaterFlowBean getItem(WaterFlowBean item) {
        if (item != null && this.items != null) {
            for (WaterFlowBean bean : this.items) {
                // Returns the stored instance with the same name; the first match wins.
                if (item.name.equals(bean.name)) {
                    return bean;
                }
            }
        }
        return null;
    }
}
