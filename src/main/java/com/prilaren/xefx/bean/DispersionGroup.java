/*
 * Group of Dispersion presets under one category, with a title resolved by InsHelper.localize from
 * localizedCategory and category. List handling follows CameraFxGroupBean: new items go first in a
 * LinkedList created on first use, and lookups match by name.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.texteditassist.bitmap.InsHelper;
import com.prilaren.texteditassist.common.HTLocalizedCategory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DispersionGroup {
    public String category;
    public HTLocalizedCategory localizedCategory;
    public List<Dispersion> dispersions;

    @JsonIgnore
    public String getLocalizedName() {
        return InsHelper.localize(localizedCategory, category);
    }

    @JsonIgnore
    public int getItemsCount() {
        // A null list counts as zero items.
        return dispersions != null ? dispersions.size() : 0;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return dispersions == null || dispersions.isEmpty();
    }

    @JsonIgnore
    public void addItem(Dispersion item) {
        if (dispersions == null) {
            dispersions = new LinkedList<>();
        }
        dispersions.add(0, item);
    }

    @JsonIgnore
    public Dispersion removeItem(Dispersion effect) {
        if (dispersions != null && effect != null && effect.name != null) {
            Iterator<Dispersion> it = dispersions.iterator();
            while (it.hasNext()) {
                Dispersion item = it.next();
                // Stops at the first name match; a null list, argument or name gives null.
                if (effect.name.equals(item.name)) {
                    it.remove();
                    return item;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean containItem(Dispersion effect) {
        if (effect != null && dispersions != null) {
            for (Dispersion fx : dispersions) {
                if (effect.name.equals(fx.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public Dispersion getItem(Dispersion effect) {
        if (effect != null && dispersions != null) {
            for (Dispersion fx : dispersions) {
                // Returns the stored element rather than the argument, so callers get the list's
                // own instance.
                if (effect.name.equals(fx.name)) {
                    return fx;
                }
            }
        }
        return null;
    }
}
