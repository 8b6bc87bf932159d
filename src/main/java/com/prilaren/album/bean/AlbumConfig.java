/*
 * Holds the album picker's settings and carries them between Android components as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them: booleans
 * as single bytes, ints as ints, and the media type through MediaType's own parcel form.
 * getDefaultInstance returns a preset for picking mixed images and videos.
 */
package com.prilaren.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumConfig implements Parcelable {
    public boolean useAndroidQ;
    //媒体类型
    public MediaType mediaType = MediaType.IMAGE;
    //是否启用相机功能
    public boolean useCamera;
    //是否单选模式
    public boolean singleSelect;
    //最低选择数
    public int minSelectPhoto;
    //最高选择数
    public int maxSelectPhoto;
    public boolean forResult;
    public boolean channelCN;

    public AlbumConfig() {
    }

    /**
     * Reads must follow writeToParcel field for field; a field added at a different position in
     * one of the two methods would shift every later value.
     */
    protected AlbumConfig(Parcel in) {
        useAndroidQ = in.readByte() != 0;
        mediaType = in.readParcelable(MediaType.class.getClassLoader());
        useCamera = in.readByte() != 0;
        singleSelect = in.readByte() != 0;
        minSelectPhoto = in.readInt();
        maxSelectPhoto = in.readInt();
        forResult = in.readByte() != 0;
        channelCN = in.readByte() != 0;
    }

    /**
     * useAndroidQ is not set here, so the preset keeps its default of false.
     */
    public static AlbumConfig getDefaultInstance() {
        AlbumConfig config = new AlbumConfig();
        config.mediaType = MediaType.IMAGE_AND_VIDEO;
        config.singleSelect = true;
        config.useCamera = true;
        config.minSelectPhoto = 3;
        config.maxSelectPhoto = 50;
        config.forResult = true;
        config.channelCN = false;
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as a byte of 1 or 0 and restored by testing it against 0.
        dest.writeByte((byte) (useAndroidQ ? 1 : 0));
        dest.writeParcelable(mediaType, flags);
        dest.writeByte((byte) (useCamera ? 1 : 0));
        dest.writeByte((byte) (singleSelect ? 1 : 0));
        dest.writeInt(minSelectPhoto);
        dest.writeInt(maxSelectPhoto);
        dest.writeByte((byte) (forResult ? 1 : 0));
        dest.writeByte((byte) (channelCN ? 1 : 0));
    }

    public static final Creator<AlbumConfig> CREATOR = new Creator<AlbumConfig>() {
        @Override
        public AlbumConfig createFromParcel(Parcel in) {
            return new AlbumConfig(in);
        }

        @Override
        public AlbumConfig[] newArray(int size) {
            return new AlbumConfig[size];
        }
    };
}
