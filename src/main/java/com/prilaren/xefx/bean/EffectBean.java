/*
 * Describes one effect resource mapped from JSON by Jackson: a type code, localized names, a free
 * flag and optional view, video, sticker and prism parts, plus runtime state that JSON leaves
 * alone. It also builds the '&'-joined analytics strings passed to AnalyticsHelper.
 * sendFirebaseResEvent logs a generic form and a media-specific form for the same effect.
 */
package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

import java.util.Locale;

public class EffectBean {

    public static final int TYPE_EFFECT = 0;
    public static final int TYPE_STAR = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IEFFECT = 3;
    public static final int TYPE_IMG = 4;
    public static final int TYPE_STICKER = 5;
    public static final int TYPE_KIRA = 6;
    public static final int TYPE_PRISM = 7;

    @JsonProperty("id")
    public int id;
    @JsonProperty("type")
    public int type = -1;
    @JsonProperty("displayName")
    public String displayName;
    @JsonProperty("displayName_zh")
    public String displayNameZh;
    @JsonProperty("showImage")
    public String showImage;
    @JsonProperty("free")
    public boolean free;
    @JsonProperty("fileName")
    public String fileName;

    /**
     * Filled from the JSON key effectLayer, not viewEffect.
     */
    @JsonProperty("effectLayer")
    public ViewEffectBean viewEffect;
    @JsonProperty("videoEffect")
    public VideoEffect videoEffect;
    @JsonProperty("stickerEffect")
    public StickerEffect stickerEffect;
    @JsonProperty("prismEffect")
    public PrismEffect prismEffect;

    @JsonIgnore
    public boolean favorite;
    @JsonIgnore
    public int downloadPro;

    @JsonIgnore
    public String colorString;
    /**
     * Ignored by Jackson and not carried over by copyInstance, so it stays empty until set
     * elsewhere; it fills the category slot of the analytics string.
     */
    @JsonIgnore
    public String category = "";
    /**
     * Has no Jackson annotation, so as a public field it takes part in the JSON mapping, unlike
     * the ignored fields above.
     */
    public String originCategory;


    @JsonIgnore
    public String getDisplayNameByLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Any Chinese locale, whatever its country, gets displayNameZh, which is null if the JSON
        // lacked it.
        if (Locale.CHINA.getLanguage().equals(language)) {
            return displayNameZh;
        } else {
            return displayName;
        }
    }

    @JsonIgnore
    public EffectBean copyInstance() {
        // Copies only the JSON-backed fields, and the effect objects are shared by reference.
        // favorite, downloadPro, colorString, category and originCategory start at their defaults.
        EffectBean bean = new EffectBean();

        bean.id = id;
        bean.type = type;
        bean.displayName = displayName;
        bean.displayNameZh = displayNameZh;
        bean.showImage = showImage;
        bean.free = free;
        bean.fileName = fileName;
        bean.viewEffect = viewEffect;
        bean.videoEffect = videoEffect;
        bean.stickerEffect = stickerEffect;
        bean.prismEffect = prismEffect;

        return bean;
    }

    @JsonIgnore
    public boolean hasVideoEffect() {
        // A prism effect counts as a video effect here.
        return videoEffect != null || prismEffect != null;
    }

    @JsonIgnore
    public boolean hasStickerEffect() {
        return stickerEffect != null;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String page) {
        // Both events are logged. When mediaType is null or is neither IMAGE_VIDEO nor VIDEO, the
        // two strings are identical.
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, page));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, page));

    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String page) {
        // Example: a free effect in category A named Glow, with VIDEO and page home, gives
        // xefxp&视频&特效&A&Glow&0&home; a paid one puts 1 in that slot.
        if (mediaType != null) {
            if (mediaType == MediaType2.IMAGE_VIDEO) {
                return "xefxp" + "&" + "图片" + "&" + "特效" + "&" + category + "&" + displayName + "&"
                        + (free ? 0 : 1) + "&" + page;

            } else if (mediaType == MediaType2.VIDEO) {
                return "xefxp" + "&" + "视频" + "&" + "特效" + "&" + category + "&" + displayName + "&"
                        + (free ? 0 : 1) + "&" + page;

            }
        }
        return "xefxp" + "&" + "特效" + "&" + category + "&" + displayName + "&"
                + (free ? 0 : 1) + "&" + page;

    }

}
