/*
 * Holds one toolbox entry, with its tool type, video, icon and names in several languages, and
 * passes between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same order: the type's ordinal, then the six strings.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Locale;

public class ToolboxBean implements Parcelable {
    public ToolType type;

    public String video;
    public String icon;  // icon
    public String name;   // 名称
    public String nameCN; // 国际化
    public String nameTC;  // 国际化
    public String nameJP; // 国际化

    public ToolboxBean() {
    }

    protected ToolboxBean(Parcel in) {
        // The int is an index into ToolType.values(), so an out-of-range value throws.
        type = ToolType.values()[in.readInt()];
        video = in.readString();
        icon = in.readString();
        name = in.readString();
        nameCN = in.readString();
        nameTC = in.readString();
        nameJP = in.readString();
    }

    @JsonIgnore
    public String getNameByLanguage() {
        String language = Locale.getDefault().getLanguage();
        String name;
        if (Locale.CHINA.getLanguage().equals(language)) {  // zh
            if (Locale.getDefault().getCountry().equals("CN")) {
                name = nameCN;
            } else {
                name = nameTC;
            }
        } else if (Locale.JAPAN.getLanguage().equals(language)) { // ja
            name = nameJP;
        } else {
            name = this.name;
        }
        return name;
    }

    @JsonIgnore
    public long getFrameTime() {
        // Only ANIM_TEXT has a nonzero frame time.
        if (type == ToolType.ANIM_TEXT) {
            return 1000000L;
        }
        return 0L;
    }

    public static final Creator<ToolboxBean> CREATOR = new Creator<ToolboxBean>() {
        @Override
        public ToolboxBean createFromParcel(Parcel in) {
            return new ToolboxBean(in);
        }

        @Override
        public ToolboxBean[] newArray(int size) {
            return new ToolboxBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type throws here, since ordinal() is called on it.
        dest.writeInt(type.ordinal());
        dest.writeString(video);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(nameCN);
        dest.writeString(nameTC);
        dest.writeString(nameJP);
    }
}
