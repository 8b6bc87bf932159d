/*
 * Groups sky filters under one category and keeps that category's name in several languages. The
 * locale picks which name to show. Items are added at the front of a LinkedList created on first
 * use. Lookup, removal and containment compare items by name only and act on the first match.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SkyGroupBean {

    public String category;
    public String categoryCN;
    public String categoryJP;
    public String categoryTC;
    public List<SkyFilterBean> skyItems;

    public SkyGroupBean() {
    }

    public SkyGroupBean(String category, List<SkyFilterBean> skyItems) {
        this.category = category;
        this.skyItems = skyItems;
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        // Chinese with country CN gives categoryCN, and any other Chinese country gives
        // categoryTC. Japanese gives categoryJP, and every other language falls back to category.
        String language = Locale.getDefault().getLanguage();
        if (Locale.CHINA.getLanguage().equals(language)) {
            return Locale.getDefault().getCountry().equals("CN") ? categoryCN : categoryTC;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return categoryJP;
        }
        return category;
    }

    @JsonIgnore
    public int getItemsCount() {
        return skyItems != null ? skyItems.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return skyItems == null || skyItems.isEmpty();
    }

    @JsonIgnore
    public void addItem(SkyFilterBean newItem) {
        if (skyItems == null) {
            // Created only when the first item is added to a group that has no list.
            skyItems = new LinkedList<>();
        }
        // Inserting at index 0 puts the newest item first.
        skyItems.add(0, newItem);
    }

    @JsonIgnore
    public SkyFilterBean removeItem(SkyFilterBean targetItem) {
        // A target without a name matches nothing and returns null.
        if (skyItems == null || targetItem == null || targetItem.name == null)
            return null;
        for (final Iterator<SkyFilterBean> iterator = skyItems.iterator(); iterator.hasNext();) {
            final SkyFilterBean skyItem = iterator.next();
            // Matching is by name, not by identity, so a different instance with the same name is
            // removed; only the first match goes.
            if (targetItem.name.equals(skyItem.name)) {
                iterator.remove();
                return skyItem;
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(SkyFilterBean targetItem) {
        if (targetItem == null || skyItems == null)
            return false;
        for (SkyFilterBean skyItem : skyItems) {
            // Same name rule as removeItem; stops at the first hit.
            if (targetItem.name.equals(skyItem.name))
                return true;
        }
        return false;
    }

    @JsonIgnore
    public SkyFilterBean getItem(SkyFilterBean targetItem) {
        if (targetItem == null || skyItems == null)
            return null;
        for (SkyFilterBean skyItem : skyItems) {
            // Returns the group's own instance, which may differ from the target passed in.
            if (targetItem.name.equals(skyItem.name))
                return skyItem;
        }
        return null;
    }
}
