/*
 * Holds a music track placed in a video: its source path, full duration, start point in the video,
 * length played there, start offset within the track, and volume. It moves between components
 * through a Parcel and logs usage events in the same string layout as LibMusic. The Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

public class Music implements Parcelable {

    public String path;
    public boolean free;//是否免费

    public long durationUs;//音乐时长us
    public long startInVideoUs;//开始插入视频的时间
    public long durationInVideo;//插入视频中的音乐时长
    public long starTimeUs;//开始播放音乐的时间


    public float volume = 1.0f;
    public String category;
    public String fileName;
    public boolean fromPhone;

    public Music() {
    }

    /**
     * Reads path, free, durationUs, startInVideoUs, durationInVideo, starTimeUs, volume and
     * fromPhone; category and fileName are not in the parcel, so they stay null here.
     */
    protected Music(Parcel in) {
        path = in.readString();
        free = in.readByte() != 0;
        durationUs = in.readLong();
        startInVideoUs = in.readLong();
        durationInVideo = in.readLong();
        starTimeUs = in.readLong();
        volume = in.readFloat();
        fromPhone = in.readBoolean();
    }

    /**
     * Copies all ten fields into a new instance; the String fields share their references.
     */
    public Music instanceCopy() {
        Music music = new Music();
        music.path = path;
        music.durationUs = durationUs;
        music.free = free;
        music.startInVideoUs = startInVideoUs;
        music.durationInVideo = durationInVideo;
        music.starTimeUs = starTimeUs;
        music.volume = volume;
        music.category = category;
        music.fileName = fileName;
        music.fromPhone = fromPhone;
        return music;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // free is written as a byte while fromPhone uses writeBoolean, and the reader mirrors each
        // choice; changing one side alone throws the parcel out of step.
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeLong(durationUs);
        dest.writeLong(startInVideoUs);
        dest.writeLong(durationInVideo);
        dest.writeLong(starTimeUs);
        dest.writeFloat(volume);
        dest.writeBoolean(fromPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 type, String photoEditParam) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, photoEditParam));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(type, photoEditParam));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 type, String photoEditParam) {
        if (type != null) {
            if (type == MediaType2.IMAGE_VIDEO) {
                return "xefxp&图片&音乐&" + category + "&" + fileName + "&" + (free ? 0 : 1) + "&" + photoEditParam;
            } else if (type == MediaType2.VIDEO) {
                return "xefxp&视频&音乐&" + category + "&" + fileName + "&" + (free ? 0 : 1) + "&" + photoEditParam;
            }
        }
        return "xefxp&音乐&" + category + "&" + fileName + "&" + (free ? 0 : 1) + "&" + photoEditParam;
    }

}
