/*
 * Groups filters under a category, with names for several languages and a mutable filter list.
 * Filters are matched by lutImage. addItem puts new ones at the front, and removeItem, containItem
 * and getItem each stop at the first filter whose lutImage equals the argument's.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FilterGroupBean {

    public String category;
    public String categoryCN;
    public String categoryTC;
    public String categoryJP;

    public List<FilterBean> filters;

    public FilterGroupBean() {
    }

    public FilterGroupBean(String category, List<FilterBean> filters) {
        this.category = category;
        this.filters = filters;
    }

    @JsonIgnore
    public String getCategoryByLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Chinese with country CN gets categoryCN, and other Chinese locales, such as TW or an
        // empty country, get categoryTC. Japanese gets categoryJP, and every other language gets
        // category.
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
        return filters != null ? filters.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return filters == null || filters.isEmpty();
    }

    @JsonIgnore
    public void addItem(FilterBean filterBean) {
        // Created on first add as a LinkedList, where inserting at index 0 takes constant time.
        // The newest filter comes first, and duplicates are kept.
        if (filters == null) {
            filters = new LinkedList<>();
        }
        filters.add(0, filterBean);
    }

    @JsonIgnore
    public FilterBean removeItem(FilterBean filterBean) {
        // Returns null without searching when the list, the argument or its lutImage is null. Only
        // the first match is removed.
        if (filters == null || filterBean == null || filterBean.lutImage == null) {
            return null;
        }
        Iterator<FilterBean> iterator = filters.iterator();
        while (iterator.hasNext()) {
            FilterBean bean = iterator.next();
            if (filterBean.lutImage.equals(bean.lutImage)) {
                iterator.remove();
                return bean;
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(FilterBean filterBean) {
        // equals is called on the argument's lutImage, so it must be non-null once filters holds
        // any element; getItem below has the same rule.
        if (filterBean == null || filters == null) {
            return false;
        }
        for (FilterBean bean : filters) {
            if (filterBean.lutImage.equals(bean.lutImage)) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public FilterBean getItem(FilterBean filterBean) {
        if (filterBean == null || filters == null) {
            return null;
        }
        for (FilterBean bean : filters) {
            if (filterBean.lutImage.equals(bean.lutImage)) {
                return bean;
            }
        }
        return null;
    }

}
