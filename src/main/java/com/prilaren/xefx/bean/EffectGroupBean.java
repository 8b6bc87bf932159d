/*
 * Groups effects under a category, with names for several languages and a mutable item list. Items
 * are matched by fileName. addItem puts new ones at the front, and removeItem, containItem and
 * getItem each stop at the first item whose fileName equals the argument's.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EffectGroupBean {

    public String category;
    public String categoryCN;
    public String categoryTC;
    public String categoryJP;
    public List<EffectBean> items;

    public EffectGroupBean() {
    }

    public EffectGroupBean(String category, List<EffectBean> items) {
        this.category = category;
        this.items = items;
    }


    @JsonIgnore
    public String getCategoryByLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Chinese with country CN gets categoryCN, and any other Chinese locale, such as one with
        // country TW or no country, gets categoryTC.
        if (Locale.CHINA.getLanguage().equals(language)) {
            if (locale.getCountry().equals("CN")) {
                return categoryCN;
            } else {
                return categoryTC;
            }
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return categoryJP;
        } else {
            return category;
        }
    }

    @JsonIgnore
    public int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @JsonIgnore
    public void addItem(EffectBean effectBean) {
        // A group read without items gets a LinkedList on its first add. No duplicate check is
        // made, so adding the same file twice keeps both.
        if (items == null) {
            items = new LinkedList<>();
        }
        items.add(0, effectBean);
    }

    @JsonIgnore
    public EffectBean removeItem(EffectBean effectBean) {
        // A null list, argument or fileName returns null without searching. Only the first match
        // is removed and returned.
        if (items == null || effectBean == null || effectBean.fileName == null) {
            return null;
        }
        Iterator<EffectBean> iterator = items.iterator();
        while (iterator.hasNext()) {
            EffectBean bean = iterator.next();
            if (effectBean.fileName.equals(bean.fileName)) {
                iterator.remove();
                return bean;
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(EffectBean effectBean) {
        // equals is called on the argument's fileName, so that name must be non-null once items
        // holds any element; getItem below has the same rule.
        if (effectBean == null || items == null) {
            return false;
        }
        for (EffectBean bean : items) {
            if (effectBean.fileName.equals(bean.fileName)) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public EffectBean getItem(EffectBean effectBean) {
        if (effectBean == null || items == null) {
            return null;
        }
        for (EffectBean bean : items) {
            if (effectBean.fileName.equals(bean.fileName)) {
                return bean;
            }
        }
        return null;
    }

}
