/*
 * Camera-motion effect item: id, type, pro state and display assets come from JSON, while
 * category, favorite and colorString are kept out of it. sendFirebaseResEvent logs two
 * resource-center events through AnalyticsHelper, first untyped and then with the media type.
 * getFirebaseResEvent builds the text by joining fields with "&".
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

public class CameraFxBean {

    public static final int FX_COMMON = 1;

    public static final int FX_ART = 2;

    public static final int STATE_FREE = 0;

    public static final int STATE_PRO = 1;

    public int id;

    public int type;

    public int pro;

    public String originCategory;

    public String name;

    public String cover;

    public String gifCover;

    public String shaderName;

    @JsonIgnore
    public String category = "";

    @JsonIgnore
    public boolean favorite;

    @JsonIgnore
    public String colorString;

    @JsonIgnore
    public boolean proItem() {
        // Any pro value other than STATE_PRO counts as free, not only STATE_FREE.
        return pro == STATE_PRO;
    }

    @JsonIgnore
    public CameraFxBean copyInstance() {
        // Copies only the JSON-backed fields other than originCategory. originCategory, category,
        // favorite and colorString keep their defaults, so category becomes the empty string.
        CameraFxBean copy = new CameraFxBean();
        copy.id = this.id;
        copy.type = this.type;
        copy.pro = this.pro;
        copy.name = this.name;
        copy.cover = this.cover;
        copy.gifCover = this.gifCover;
        copy.shaderName = this.shaderName;
        return copy;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String use) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, use));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, use));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String use) {
        // Null and any media type other than IMAGE_VIDEO and VIDEO give the same untyped string.
        // With category A, name Zoom, pro 1 and use apply, it ends "&A&Zoom&1&apply".
        if (mediaType == null) {
            return "xefxp&镜头运动&" + category + "&" + name + "&" + pro + "&" + use;
        } else if (mediaType == MediaType2.IMAGE_VIDEO) {
            return "xefxp&图片&镜头运动&" + category + "&" + name + "&" + pro + "&" + use;
        } else if (mediaType == MediaType2.VIDEO) {
            return "xefxp&视频&镜头运动&" + category + "&" + name + "&" + pro + "&" + use;
        }
        return "xefxp&镜头运动&" + category + "&" + name + "&" + pro + "&" + use;
    }

}
