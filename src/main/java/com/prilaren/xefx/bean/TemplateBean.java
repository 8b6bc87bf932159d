/*
 * Holds one template's sample video name, effect type, effect list, size and cover time, and
 * carries it between components as a Parcel. The Parcel constructor reads the fields in the same
 * order writeToParcel writes them, so adding or reordering a field needs both changed together. It
 * also builds the label used for resource analytics events.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One home-page template from config/template_config_v2.json: its sample video and the effects
 * ("pack/name") the editor applies.
 */
public class TemplateBean implements Parcelable {
    public String url;        // sample video file name, under "v/" on the server
    public int effectType;    // TemplateEffectType
    public List<String> effects;
    public String size;       // "<width>x<height>"
    public long coverTime;    // cover frame, microseconds

    public TemplateBean() {
    }

    protected TemplateBean(Parcel in) {
        url = in.readString();
        effectType = in.readInt();
        // Pairs with writeStringList; a list written as null comes back as null.
        effects = in.createStringArrayList();
        size = in.readString();
        coverTime = in.readLong();
    }

    public String getUrl() {
        return url;
    }

    public List<String> getEffects() {
        // Returns a fresh empty list when effects is null, so anything added to that list is not
        // kept on the bean.
        return effects == null ? new ArrayList<>() : effects;
    }

    public String getSize() {
        return size;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(String use) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(use));
    }

    @JsonIgnore
    public String getFirebaseResEvent(String use) {
        // E.g. url "a.mp4" and use "click" give the fixed prefix followed by "a.mp4&click"; a null
        // url appears as "null".
        return "xefxp&模板&" + url + "&" + use;
    }

    public static final Creator<TemplateBean> CREATOR = new Creator<TemplateBean>() {
        @Override
        public TemplateBean createFromParcel(Parcel in) {
            return new TemplateBean(in);
        }

        @Override
        public TemplateBean[] newArray(int size) {
            return new TemplateBean[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(effectType);
        dest.writeStringList(effects);
        dest.writeString(size);
        dest.writeLong(coverTime);
    }
}
