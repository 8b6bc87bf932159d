/*
 * Describes one sky resource loaded from JSON through Jackson, with JSON-mapped fields for the
 * resource's image or video, LUT and blend images, plus runtime-only fields marked JsonIgnore.
 * Helpers derive a cached string id and the list of blend images to render. getEffectBlendImages
 * points each returned image at the directory from SkyConfigUtil. copyInstance clones the
 * JSON-side fields, and sendFirebaseResEvent builds &-joined analytics strings from category, name
 * and the free flag.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.cache.SkyConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class SkyFilterBean {

    public enum SkyType {
        IMAGE, VIDEO
    }

    public enum LutType {
        SRC(0),
        SKY(1),
        ALL(2);

        /**
         * Numeric code paired with each LUT type: SRC 0, SKY 1, ALL 2.
         */
        public int typeId;

        LutType(int typeId) {
            this.typeId = typeId;
        }
    }

    public String originCategory;
    @JsonIgnore
    public int downloadPro;

    @JsonProperty("id")
    public int id;
    @JsonProperty("skyType")
    public SkyFilterBean.SkyType skyType;
    @JsonProperty("imageName")
    public String imageName;
    @JsonProperty("videoName")
    public String videoName;
    @JsonProperty("blendImages")
    public List<BlendImage> blendImages;
    @JsonProperty("name")
    public String name;
    @JsonProperty("free")
    public boolean free;
    @JsonProperty("coverName")
    public String coverName;
    @JsonProperty("showName")
    public String showName;
    @JsonProperty("showNameCN")
    public String showNameCN;
    @JsonProperty("lutName")
    public String lutName;
    @JsonProperty("skyBlendMode")
    public int skyBlendMode;

    /**
     * Defaults to SKY when the JSON has no lutType.
     */
    @JsonProperty("lutType")
    public LutType lutType = LutType.SKY;

    /**
     * Not read from JSON; it is set at runtime and is written into every analytics string built
     * below.
     */
    @JsonIgnore
    public String category;
    @JsonIgnore
    public String stringId;
    @JsonIgnore
    public boolean favorite;

    @JsonIgnore
    public String colorString;

    @JsonIgnore
    public boolean hasLutImage(){
        // A name that is only whitespace counts as no LUT.
        return lutName != null && lutName.trim().length() > 0;
    }

    @JsonIgnore
    public String getStringId() {
        // Built once and cached, so later changes to id, skyType or the file names do not update
        // it; e.g. id 7, IMAGE, imageName "a.jpg" gives "7_a.jpg".
        if (stringId == null) {
            stringId = id + "_" + (skyType == SkyType.IMAGE ? imageName : videoName);
        }
        return stringId;
    }

    @JsonIgnore
    public boolean hasBlendImages() {
        return blendImages != null && blendImages.size() > 0;
    }

    @JsonIgnore
    public List<BlendImage> getEffectBlendImages() {
        if (blendImages == null)
            return null;
        // Returns null when there is no list at all, but an empty list when every entry is
        // skipped.
        List<BlendImage> blendImageList = new ArrayList<>(blendImages.size());
        for (BlendImage blendImage : blendImages) {
            // blend images of type 1 are skipped
            if(blendImage.type == 1) {
                continue;
            }
            // Sets resDir on the shared BlendImage objects themselves, so the bean's own list sees
            // the change too.
            blendImage.resDir = SkyConfigUtil.getFilterDir(this);
            blendImageList.add(blendImage);
        }
        return blendImageList;
    }

    @JsonIgnore
    public boolean isVideoSky() {
        return skyType == SkyType.VIDEO;
    }

    @JsonIgnore
    public SkyFilterBean copyInstance() {
        // The blendImages list is shared with the copy, not duplicated; category, stringId,
        // favorite, colorString, originCategory and downloadPro keep their defaults.
        SkyFilterBean skyFilterBean = new SkyFilterBean();
        skyFilterBean.id = id;
        skyFilterBean.free = free;
        skyFilterBean.name = name;
        skyFilterBean.coverName = coverName;
        skyFilterBean.showName = showName;
        skyFilterBean.showNameCN = showNameCN;
        skyFilterBean.skyType = skyType;
        skyFilterBean.lutName = lutName;
        skyFilterBean.lutType = lutType;
        skyFilterBean.skyBlendMode = skyBlendMode;
        skyFilterBean.imageName = imageName;
        skyFilterBean.videoName = videoName;
        skyFilterBean.blendImages = blendImages;
        return skyFilterBean;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType2, String funcName) {
        // Logs twice: once without a media type, then once tagged with the given type.
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, funcName));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType2, funcName));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType2, String funcName) {
        String pre = "xefxp";
        String res;
        // Fields are joined with &, and the pro flag is 1 when not free; e.g. VIDEO, category "c",
        // name "s", not free, funcName "f" gives "xefxp&视频&天空&c&s&1&f". A null type and any other
        // type produce the same untagged form.
        if (mediaType2 == null) {
            res = pre + "&天空&" + category + "&" + name + "&" + (!free ? 1 : 0) + "&" + funcName;
        } else if (mediaType2 == MediaType2.IMAGE_VIDEO){
            res = pre + "&图片&天空&" + category + "&" + name + "&" + (!free ? 1 : 0) + "&" + funcName;
        } else if (mediaType2 == MediaType2.VIDEO) {
            res = pre + "&视频&天空&" + category + "&" + name + "&" + (!free ? 1 : 0) + "&" + funcName;
        } else {
            res = pre + "&天空&" + category + "&" + name + "&" + (!free ? 1 : 0) + "&" + funcName;
        }
        return res;
    }
}
