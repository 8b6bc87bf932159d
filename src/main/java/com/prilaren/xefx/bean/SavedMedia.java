/*
 * Holds one saved media result (video flag, paths with and without watermark, size, duration in
 * microseconds and media type) and carries it between Android components as a Parcelable. The
 * protected Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR routes unparcelling through that constructor. Both sides must change together whenever a
 * field is added or reordered.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaren.xefx.media.MediaType2;

public class SavedMedia implements Parcelable {

    public boolean isVideo;
    public String noWatermarkMedia;
    public String hasWatermarkMedia;
    public int width;
    public int height;
    public long durationUs;
    public MediaType2 mediaType = MediaType2.VIDEO;

    public SavedMedia() {
    }

    protected SavedMedia(Parcel in) {
        // A boolean travels as one byte: 1 for true, 0 for false, matching writeToParcel.
        isVideo = in.readByte() != 0;
        noWatermarkMedia = in.readString();
        hasWatermarkMedia = in.readString();
        width = in.readInt();
        height = in.readInt();
        durationUs = in.readLong();
        int tmpMediaType = in.readInt();
        // -1 marks a null media type; any other value is used as an index into
        // MediaType2.values(), so reordering that enum changes what old parcels decode to.
        mediaType = tmpMediaType == -1 ? null : MediaType2.values()[tmpMediaType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeString(noWatermarkMedia);
        dest.writeString(hasWatermarkMedia);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(durationUs);
        // Writes the enum ordinal, or -1 for null, which the Parcel constructor maps back.
        dest.writeInt(this.mediaType == null ? -1 : this.mediaType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SavedMedia> CREATOR = new Creator<SavedMedia>() {
        @Override
        public SavedMedia createFromParcel(Parcel in) {
            return new SavedMedia(in);
        }

        @Override
        public SavedMedia[] newArray(int size) {
            return new SavedMedia[size];
        }
    };

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getNoWatermarkMedia() {
        return noWatermarkMedia;
    }

    public void setNoWatermarkMedia(String noWatermarkMedia) {
        this.noWatermarkMedia = noWatermarkMedia;
    }

    public String getHasWatermarkMedia() {
        return hasWatermarkMedia;
    }

    public void setHasWatermarkMedia(String hasWatermarkMedia) {
        this.hasWatermarkMedia = hasWatermarkMedia;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Integer division truncates toward zero, e.g. 2,500,000 µs gives 2 seconds.
     */
    public long getDurationS() {
        return durationUs / 1000000L;
    }
}
