/*
 * Named bucket of media items. getMedias returns the group's own list, and the loader fills it by
 * adding to that list directly.
 */
package com.prilaren.pluggingartifacts.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos of one device folder.
 */
public class PhoneMediaGroup {
    private final String name;
    private final List<ClipInfo> medias = new ArrayList<>();

    public PhoneMediaGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ClipInfo> getMedias() {
        return medias;
    }
}
