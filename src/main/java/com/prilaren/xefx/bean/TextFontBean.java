/*
 * Describes one text-animation font resource as read by Jackson: its pro flag, name, font file,
 * per-language preview images and the languages its charset covers. createTextFontBean builds the
 * free built-in entry whose name and file are both "Default". getThumbnailName picks a preview
 * image name from the system language. sendFirebaseResEvent logs two resource-center analytics
 * events whose strings come from getFirebaseResEvent.
 */
package com.prilaren.xefx.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;

import java.util.List;
import java.util.Locale;

public class TextFontBean {
    public boolean pro;
    public String name;
    public String file;

    public Preview preview;
    public List<String> charset;

    @JsonIgnore
    public static TextFontBean createTextFontBean() {
        TextFontBean defaultFontIcon = new TextFontBean();
        defaultFontIcon.pro = false;
        defaultFontIcon.name = "Default";
        defaultFontIcon.file = "Default";
        return defaultFontIcon;
    }

    /**
     * 根据当前系统语言，获取预览图名字
     */
    @JsonProperty
    public String getThumbnailName() {
        // Locale language codes are lowercase codes such as "zh" or "ja", so the branches below
        // compare against those.
        String currentLanguage = Locale.getDefault().getLanguage();
        String filename = null;

        // With no preview block the result is an empty string rather than null.
        if (preview == null) {
            return "";
        }

        // Only the language part is compared, so zh_CN and zh_TW both take preview.zh. An empty
        // language, or one matching no branch such as "fr", ends on the English image.
        if (TextUtils.isEmpty(currentLanguage)) {
            filename = preview.en;
        } else if (currentLanguage.equals(Locale.CHINESE.getLanguage())) {
            filename = preview.zh;
        } else if (currentLanguage.equals(Locale.JAPAN.getLanguage())) {
            filename = preview.ja;
        } else if (currentLanguage.equals("ru")) {
            filename = preview.ru;
        } else if (currentLanguage.equals("ar")) {
            filename = preview.ar;
        }

        if (filename == null) {// 有可能是支持的系统语言，但是没有对应语言的预览图时使用默认的英文图片
            filename = preview.en;
        }

        return filename;
    }

    @JsonProperty
    public boolean isSupportLanguage(String language) {
        // The match is exact and case-sensitive; a null or empty language, or a null charset,
        // gives false.
        if (!TextUtils.isEmpty(language) && charset != null) {
            for (String str : charset) {
                if (language.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }


    public class Preview {
        public String zh;
        public String en;
        public String ja;
        public String ru;
        public String ar;
    }

    /**
     * 点击使用、应用、替换事件
     *
     * @param entrance  入口
     */
    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType, String entrance) {
        // The first event has no media label. If mediaType is neither IMAGE_VIDEO nor VIDEO, both
        // strings are identical.
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, entrance));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType, entrance));
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType, String entrance) {
        // Fields are joined with "&" in this order: prefix, optional media label, resource label,
        // name, pro as 1 or 0, entrance. For example, name "Bold", pro true and entrance "home"
        // with VIDEO give "xefxp&视频&文字动画字体&Bold&1&home".
        if (mediaType != null) {
            if (mediaType == MediaType2.IMAGE_VIDEO) {
                return "xefxp&图片&文字动画字体&" + name + "&" + (pro ? 1 : 0) + "&" + entrance;
            } else if (mediaType == MediaType2.VIDEO) {
                return "xefxp&视频&文字动画字体&" + name + "&" + (pro ? 1 : 0) + "&" + entrance;
            }
        }
        return "xefxp&文字动画字体&" + name + "&" + (pro ? 1 : 0) + "&" + entrance;
    }


}
