/*
 * Extends the text-animation item from the text editor library with app fields for group id and
 * color state, plus analytics reporting. The no-arg constructor builds an empty animation holding
 * one white placeholder text item. The copying constructors delegate to copyFullValueFromEntity;
 * the TextAnimBean overload also carries groupId and colorSet. Resource events are logged twice,
 * once untagged and once tagged with the media type.
 */
package com.prilaren.xefx.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.xefx.App;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.media.MediaType2;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.Collections;

public class TextAnimBean extends HTTextAnimItem {
    /**
     * A shared placeholder instance, built when the class loads, so App.appContext must be set
     * before this class is first used.
     */
    public static final TextAnimBean NONE = new TextAnimBean();

    @JsonIgnore
    public Integer groupId;
    @JsonIgnore
    public String colorString;
    @JsonIgnore
    public boolean colorSet;

    public TextAnimBean() {
        // -1 marks a template with no real animation id.
        this.id = -1;
        this.shapeItems = new ArrayList<>();
        this.textItems = new ArrayList<>();
        this.seqFrameItems = new ArrayList<>();
        this.picItems = new ArrayList<>();
        HTTextItem textItem = new HTTextItem();
        textItem.text = App.appContext.getString(R.string.click_edit_text);
        textItem.setColor(Color.WHITE);
        // Replaces the empty list assigned just above with a one-item list holding the placeholder
        // text.
        this.textItems = new ArrayList<>(Collections.singletonList(textItem));
    }


    public TextAnimBean(TextAnimBean textAnim) {
        // The argument's static type selects the TextAnimBean overload, so groupId and colorSet
        // are copied too; colorString is not.
        copyFullValueFromEntity(textAnim);
    }

    public TextAnimBean(HTTextAnimItem textAnimItem, Integer groupId) {
        // Resolves to the inherited copy for a plain HTTextAnimItem, then the group id is set
        // separately.
        copyFullValueFromEntity(textAnimItem);
        this.groupId = groupId;
    }

    public void copyFullValueFromEntity(TextAnimBean input) {
        super.copyFullValueFromEntity(input);
        this.groupId = input.groupId;
        this.colorSet = input.colorSet;
    }

    @JsonIgnore
    public void sendFirebaseResEvent(MediaType2 mediaType2, String funcName) {
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(null, funcName));
        AnalyticsHelper.logResourceEvent("资源中心", getFirebaseResEvent(mediaType2, funcName));
    }

    public boolean isFree() {
        // An item without showItem counts as paid.
        return showItem != null && showItem.pro == 0;
    }

    @JsonIgnore
    public String getFirebaseResEvent(MediaType2 mediaType2, String funcName) {
        String pre = "xefxp";
        String res;
        if (mediaType2 == null) {
            // The empty slot between the two & keeps the field layout of other resources' event
            // strings, which put a category there; not free adds 1, otherwise 0.
            res = pre + "&文字动画&&"+ displayName + "&" + (!isFree() ? 1 : 0) + "&" + funcName;
        } else if (mediaType2 == MediaType2.IMAGE_VIDEO){
            res = pre + "&图片&文字动画&&"+ displayName + "&" + (!isFree() ? 1 : 0) + "&" + funcName;
        } else if (mediaType2 == MediaType2.VIDEO) {
            res = pre + "&视频&文字动画&&"+ displayName + "&" + (!isFree() ? 1 : 0) + "&" + funcName;
        } else {
            res = pre + "&文字动画&&"+ displayName + "&" + (!isFree() ? 1 : 0) + "&" + funcName;
        }
        return res;
    }
}
