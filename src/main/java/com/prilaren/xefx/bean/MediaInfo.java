/*
 * Describes one local media clip for editing: its type, path, raw size, trim range, full duration,
 * rotation, volume and whether it has audio, with all times in microseconds. The getters derive
 * the trimmed length, whole seconds, and the width and height after rotation. The clip moves
 * through a Parcel with mediaType sent as its enum ordinal, and instanceCopy copies all ten
 * instance fields.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaren.xefx.media.MediaType2;

//本地媒体文件参数载体
public class MediaInfo implements Parcelable {
    public MediaType2 mediaType; // 媒体类型
    public String mediaPath; // 本地路径
    public int width; // 宽度
    public int height; // 高度
    public long startTimeUs; // 截取开始时间
    public long endTimeUs; // 截取结束时间
    public long durationUs; // 时长
    public int degree; // 旋转角度
    public float volume = 1.0f;
    public boolean hasAudioTrack;

    public MediaInfo() {
    }

    /**
     * Trimmed length in microseconds; if endTimeUs is before startTimeUs, the result is negative.
     */
    public long getCutDuration() {
        return endTimeUs - startTimeUs;
    }

    /**
     * Divides by 1,000,000 as a float and rounds to the nearest second; for example, 2,600,000 us
     * gives 3 and 2,400,000 us gives 2.
     */
    public int getDurationS() {
        return Math.round(durationUs / 1000000f);
    }

    /**
     * Width over height as displayed: any degree other than 0 or 180 swaps the sides, so 1920x1080
     * at 90 degrees gives 1080/1920 = 0.5625. This is float division, so a zero side gives
     * Infinity or NaN instead of throwing.
     */
    public float getSizeRatio() {
        return (degree == 0 || degree == 180)
                ? width * 1.0f / height : height * 1.0f / width;
    }

    /**
     * Uses the same swap rule as getSizeRatio: the sides swap unless degree is 0 or 180.
     */
    public int getRotatedWidth() {
        return (degree == 0 || degree == 180) ? width : height;
    }

    public int getRotatedHeight() {
        return (degree == 0 || degree == 180) ? height : width;
    }

    /**
     * Uses the raw width and height, so degree does not affect the result.
     */
    public int getShortSide() {
        return Math.min(width, height);
    }

    public MediaInfo instanceCopy() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.mediaType = mediaType;
        mediaInfo.mediaPath = mediaPath;
        mediaInfo.width = width;
        mediaInfo.height = height;
        mediaInfo.startTimeUs = startTimeUs;
        mediaInfo.endTimeUs = endTimeUs;
        mediaInfo.durationUs = durationUs;
        mediaInfo.degree = degree;
        mediaInfo.volume = volume;
        mediaInfo.hasAudioTrack = hasAudioTrack;
        return mediaInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type. The reader turns the ordinal back into a constant, so
        // reordering MediaType2 changes the meaning of an ordinal already in a parcel.
        dest.writeInt(mediaType != null ? mediaType.ordinal() : -1);
        dest.writeString(mediaPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(startTimeUs);
        dest.writeLong(endTimeUs);
        dest.writeLong(durationUs);
        dest.writeInt(degree);
        dest.writeFloat(volume);
        dest.writeInt(hasAudioTrack ? 1 : 0);
    }

    /**
     * Reads fields in writeToParcel's order; -1 brings back a null mediaType, and hasAudioTrack is
     * true for any nonzero int.
     */
    public MediaInfo(Parcel in) {
        int tmpMediaType = in.readInt();
        this.mediaType = tmpMediaType == -1 ? null : MediaType2.values()[tmpMediaType];
        this.mediaPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.startTimeUs = in.readLong();
        this.endTimeUs = in.readLong();
        this.durationUs = in.readLong();
        this.degree = in.readInt();
        this.volume = in.readFloat();
        this.hasAudioTrack = in.readInt() != 0;
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four seconds in microseconds, computed in int arithmetic and then widened to long.
     */
    public static final long DURATION_US_IMAGE_VIDEO = 4 * 1000 * 1000;

}
