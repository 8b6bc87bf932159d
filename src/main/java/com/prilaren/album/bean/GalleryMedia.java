package com.prilaren.album.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of the device's media store, as listed by the album. Parcelable, so picks
 * can be returned in an Intent.
 */
public class GalleryMedia implements Parcelable {
    /**
     * MediaStore row id; also keys the video thumbnail lookup.
     */
    public int id;
    public String path;
    /**
     * content:// URI of the row, used instead of the path when the app runs with scoped storage.
     */
    public String uri;
    /**
     * Milliseconds; 0 for pictures.
     */
    public long duration;
    public String mimeType;
    public int width;
    public int height;

    public GalleryMedia(long id, String path, String uri, long duration, String mimeType, int width, int height) {
        this.id = (int) id;
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    protected GalleryMedia(Parcel in) {
        id = in.readInt();
        path = in.readString();
        uri = in.readString();
        duration = in.readLong();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public Uri buildUri() {
        return Uri.parse(uri);
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryMedia> CREATOR = new Creator<GalleryMedia>() {
        @Override
        public GalleryMedia createFromParcel(Parcel in) {
            return new GalleryMedia(in);
        }

        @Override
        public GalleryMedia[] newArray(int size) {
            return new GalleryMedia[size];
        }
    };
}
