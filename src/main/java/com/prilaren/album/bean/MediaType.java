/*
 * Lists the media kinds the picker can show, and parcels each constant as its ordinal. Reordering
 * or inserting constants therefore changes how earlier parcels decode.
 */
package com.prilaren.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

//媒体类型
public enum MediaType implements Parcelable {
    IMAGE,
    VIDEO,
    IMAGE_AND_VIDEO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<MediaType> CREATOR = new Creator<MediaType>() {
        @Override
        public MediaType createFromParcel(Parcel in) {
            // The stored ordinal indexes values() directly, so an int outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return MediaType.values()[in.readInt()];
        }

        @Override
        public MediaType[] newArray(int size) {
            return new MediaType[size];
        }
    };
}
