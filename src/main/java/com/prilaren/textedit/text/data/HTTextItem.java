/*
 * Models a text element (element type 0): its text, the line-count and per-line-length limits the
 * input layout enforces, the font, a fill color or texture, and outline and shadow settings.
 * Colors arrive as hex strings through the setters and are parsed into int fields, which the
 * getters and copies use. makeAnotherEntity builds a new item holding the same values.
 */
package com.prilaren.textedit.text.data;

import android.graphics.Color;

import com.alibaba.fastjson.annotation.JSONField;

public class HTTextItem extends HTBaseElementItem {
    @JSONField(name = "text")
    public String text = "";
    @JSONField(name = "maxLines")
    public int maxLines = 1;
    @JSONField(name = "maxLengthPerLine")
    public int maxLengthPerLine = 20;
    @JSONField(name = "fontId")
    public int fontId = 0;
    @JSONField(name = "textColorType")
    public int textColorType = 0;
    /**
     * Private and written only by its setter; getColor returns the int textColor, not this string.
     */
    @JSONField(name = "textColorString")
    private String textColorString = "#FFFFFF";
    @JSONField(name = "textColorImageId")
    public int textColorTextureId = -1;
    @JSONField(name = "outlineWidth")
    public float outlineWidth = 0;
    @JSONField(name = "outlineColorString")
    private String outlineColorString = "#ff888888";
    @JSONField(name = "shadowOpacity")
    public float shadowOpacity = 0.75f;
    @JSONField(name = "shadowBlur")
    public float shadowBlur = 0.5f;
    @JSONField(name = "shadowAngle")
    public float shadowAngle = 45;
    @JSONField(name = "shadowOffset")
    public float shadowOffset = 0;
    @JSONField(name = "shadowColorString")
    private String shadowColorString = "#ffff0000";
    @JSONField(name = "visible")
    public boolean visible = true;

    /**
     * Field initializers do not call the string setters, so these ints keep their own defaults
     * until a setter runs; for example, textColor stays black until setTextColorString is called.
     */
    public int textColor = Color.BLACK;
    public int shadowColor = Color.RED;
    public int outlineColor = Color.GRAY;

    /**
     * Choosing a plain color sets the color type to 0, while setColorTextureId sets it to 1; the
     * value stored for the other mode is kept.
     */
    @Override
    public void setColor(int color) {
        this.textColorType = 0;
        this.textColor = color;
    }

    @Override
    public int getColor() {
        return this.textColor;
    }

    @Override
    public void setColorTextureId(int textureId) {
        this.textColorType = 1;
        this.textColorTextureId = textureId;
    }

    @Override
    public int getColorTextureId() {
        return this.textColorTextureId;
    }

    @Override
    public int getColorType() {
        return this.textColorType;
    }

    /**
     * The string is stored even when null, in which case the int color is left unchanged.
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException otherwise, after the string field has already been replaced.
     */
    public void setTextColorString(String textColorString) {
        this.textColorString = textColorString;
        if(textColorString == null){
            return;
        }
        this.textColor = Color.parseColor(textColorString);
    }

    public void setOutlineColorString(String outlineColorString) {
        this.outlineColorString = outlineColorString;
        if(outlineColorString == null){
            return;
        }
        this.outlineColor = Color.parseColor(outlineColorString);
    }

    public void setShadowColorString(String shadowColorString) {
        this.shadowColorString = shadowColorString;
        if(shadowColorString == null){
            return;
        }
        this.shadowColor = Color.parseColor(shadowColorString);
    }

    public HTTextItem makeAnotherEntity(){
        HTTextItem otherItem = new HTTextItem();
        otherItem.copyValueFromEntity(this);
        return otherItem;
    }

    /**
     * Copies the parsed int colors rather than the private color strings, which keep this object's
     * own values.
     */
    public void copyValueFromEntity(HTTextItem other) {
        if(other == null){
            return;
        }
        this.index = other.index;
        this.page = other.page;
        this.text = other.text;
        this.maxLines = other.maxLines;
        this.maxLengthPerLine = other.maxLengthPerLine;
        this.fontId = other.fontId;
        this.outlineColor = other.outlineColor;
        this.outlineWidth = other.outlineWidth;
        this.shadowAngle = other.shadowAngle;
        this.shadowBlur = other.shadowBlur;
        this.shadowColor = other.shadowColor;
        this.shadowOffset = other.shadowOffset;
        this.shadowOpacity = other.shadowOpacity;
        this.textColor = other.textColor;
        this.textColorTextureId = other.textColorTextureId;
        this.textColorType = other.textColorType;
        this.visible = other.visible;
    }

    @Override
    public int getElementType() {
        return 0;
    }
}
