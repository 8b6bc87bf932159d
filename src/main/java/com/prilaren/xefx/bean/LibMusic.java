/*
 * Holds one library music entry that Jackson fills from JSON keys and that moves between Android
 * components through a Parcel. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them, so the two must change together. sendFirebaseResEvent builds its
 * strings with getFirebaseResEvent and passes them to AnalyticsHelper.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

import java.util.List;

public class LibMusic implements Parcelable {

    @JsonProperty("showName")
    public String showName;
    @JsonProperty("showName_zh")
    public String showNameZh;
    @JsonProperty("tag")
    public LibMusicTag tag;
    @JsonProperty("filename")
    public String filename;
    @JsonProperty("duration")
    public float duration;
    @JsonProperty("free")
    public boolean free;
    @JsonProperty("category")
    public String category = "";
    @JsonProperty("fromPhone")
    public boolean fromPhone;

    public LibMusic() {
    }

    /**
     * Reads showName, filename, duration, free, showNameZh, category and fromPhone in
     * writeToParcel's order; each boolean comes back from a byte, and any nonzero byte means true.
     */
    protected LibMusic(Parcel in) {
        showName = in.readString();
        filename = in.readString();
        duration = in.readFloat();
        free = in.readByte() != 0;
        showNameZh = in.readString();
        category = in.readString();
        fromPhone = in.readByte() != 0;
    }

    /**
     * Assigns only showName, filename, free, category and fromPhone to the new instance; every
     * other field keeps its constructor default, so duration is 0 and showNameZh and tag are null.
     */
    public LibMusic instanceCopy() {
        LibMusic libMusic = new LibMusic();
        libMusic.showName = showName;
        libMusic.filename = filename;
        libMusic.free = free;
        libMusic.category = category;
        libMusic.fromPhone = fromPhone;
        return libMusic;
    }

    @JsonIgnore
    public String getShowNameByLanguage() {
        return showName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showName);
        dest.writeString(filename);
        dest.writeFloat(duration);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(showNameZh);
        dest.writeString(category);
        dest.writeByte((byte) (fromPhone ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LibMusic> CREATOR = new Creator<LibMusic>() {
        @Override
        public LibMusic createFromParcel(Parcel in) {
            return new LibMusic(in);
        }

        @Override
        public LibMusic[] newArray(int size) {
            return new LibMusic[size];
        }
    };

    /**
     * Non-static inner class, so each instance belongs to an enclosing LibMusic; the "zh" and "en"
     * keys map to its two lists.
     */
    public class LibMusicTag {
        @JsonProperty("zh")
        public List<String> tagZh;
        @JsonProperty("en")
        public List<String> tagsEn;

    }

    /**
     * JsonIgnore keeps this out of JSON, and writeToParcel does not write it either.
     */
    @JsonIgnore
    public int downloadingProgress;

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 type, String photoEditParam) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, photoEditParam));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(type, photoEditParam));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 type, String photoEditParam) {
        if (type != null) {
            if (type == MediaType2.IMAGE_VIDEO) {
                return "xefxp&图片&音乐&" + category + "&" + filename + "&" + (free ? 0 : 1) + "&" + photoEditParam;
            } else if (type == MediaType2.VIDEO) {
                return "xefxp&视频&音乐&" + category + "&" + filename + "&" + (free ? 0 : 1) + "&" + photoEditParam;
            }
        }
        return "xefxp&音乐&" + category + "&" + filename + "&" + (free ? 0 : 1) + "&" + photoEditParam;
    }


}
