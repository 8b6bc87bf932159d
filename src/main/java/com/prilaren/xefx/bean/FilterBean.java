/*
 * Describes one filter resource mapped from JSON by Jackson: a lookup image, a cover image,
 * localized names and a free flag, plus runtime fields that JSON ignores. Like EffectBean, it
 * builds '&'-joined analytics strings and logs a generic one and a media-specific one through
 * AnalyticsHelper.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

import java.util.Locale;

public class FilterBean {

    @JsonProperty("id")
    public int id;
    @JsonProperty("showName")
    public String showName;
    @JsonProperty("showName_zh")
    public String showNameZh;
    @JsonProperty("lutImage")
    public String lutImage;
    @JsonProperty("coverImage")
    public String coverImage;
    @JsonProperty("free")
    public boolean free;

    @JsonIgnore
    public boolean favorite;

    @JsonIgnore
    public int downloadPro;

    @JsonIgnore
    public String colorString;
    @JsonIgnore
    public String category = "";
    public String originCategory;


    @JsonIgnore
    public String getShowName() {
        String language = Locale.getDefault().getLanguage();
        // Locale.CHINESE has the same language code as Locale.CHINA, so every Chinese locale gets
        // showNameZh.
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return showNameZh;
        } else {
            return showName;
        }
    }

    /**
     * Copies only the JSON-backed fields. favorite, downloadPro, colorString, category and
     * originCategory keep their defaults.
     */
    @JsonIgnore
    public FilterBean copyInstance() {
        FilterBean bean = new FilterBean();
        bean.id = id;
        bean.showName = showName;
        bean.showNameZh = showNameZh;
        bean.lutImage = lutImage;
        bean.coverImage = coverImage;
        bean.free = free;
        return bean;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String page) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, page));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, page));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String page) {
        // Every form puts two separators side by side after the filter label, leaving an empty
        // slot. Example: a free filter named Warm, with VIDEO and page home, gives
        // xefxp&视频&滤镜&&Warm&0&home.
        if (mediaType != null) {
            if (mediaType == MediaType2.IMAGE_VIDEO) {
                return "xefxp" + "&" + "图片" + "&" + "滤镜" + "&" + "&" + showName + "&"
                        + (free ? 0 : 1) + "&" + page;
            } else if (mediaType == MediaType2.VIDEO) {
                return "xefxp" + "&" + "视频" + "&" + "滤镜" + "&" + "&" + showName + "&"
                        + (free ? 0 : 1) + "&" + page;
            }
        }
        return "xefxp" + "&" + "滤镜" + "&" + "&" + showName + "&"
                + (free ? 0 : 1) + "&" + page;
    }

}
