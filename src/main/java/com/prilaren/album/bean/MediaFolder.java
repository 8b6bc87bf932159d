/*
 * Plain holder for one album folder: an id, a display name, a directory path, and a cover given
 * both as a file path and as a content URI, plus the media that belong to it. addImage appends in
 * call order, and getImages hands back that same list rather than a copy, so callers see and
 * change the folder's own contents.
 */
package com.prilaren.album.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the album: the media of one directory (or of all of them), with the cover shown
 * for it.
 */
public class MediaFolder {
    private int id;
    private String name;
    private String path;
    private String firstImagePath;
    private String firstImageUri;
    private final List<GalleryMedia> images = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getFirstImageUri() {
        return firstImageUri;
    }

    public void setFirstImageUri(String firstImageUri) {
        this.firstImageUri = firstImageUri;
    }

    public List<GalleryMedia> getImages() {
        return images;
    }

    public void addImage(GalleryMedia media) {
        images.add(media);
    }
}
