/*
 * Models a shape element (element type 1) whose fill is either one or more colors (type 0) or a
 * texture id (type 1); each color setter switches the type to match. Colors can arrive as ints or
 * as hex strings parsed into shapeColor. makeAnotherEntity copies an item, and the copy shares the
 * source's arrays.
 */
package com.prilaren.textedit.text.data;

import android.graphics.Color;

import com.alibaba.fastjson.annotation.JSONField;

public class HTShapeItem extends HTBaseElementItem {
    @JSONField(name = "visible")
    public boolean visible = true;
    @JSONField(name = "shapeColorType")
    public int shapeColorType = 0;
    /**
     * Serialized under the same JSON name the text item uses for its texture id.
     */
    @JSONField(name = "textColorImageId")
    public int shapeColorTextureId = -1;

    /**
     * Has no JSON name of its own; setColorsString and the int setters fill it.
     */
    public int[] shapeColor;
    @JSONField(name = "colorsString")
    private String[] colorsString;
    @JSONField(name = "colorsPercent")
    public float[] colorsPercent;

    @Override
    public void setColor(int color) {
        shapeColorType = 0;
        shapeColor = new int[1];
        shapeColor[0] = color;
    }

    @Override
    public int getColor() {
        // When no colors were set, this creates a single white entry, so later getColors calls
        // return that array instead of null.
        if(shapeColor == null){
            shapeColor = new int[1];
            shapeColor[0] = Color.WHITE;
        }
        return shapeColor[0];
    }

    /**
     * Stores the caller's array itself, so later changes to that array change this item's colors.
     */
    @Override
    public void setColors(int[] colors) {
        this.shapeColorType = 0;
        this.shapeColor = colors;
    }

    @Override
    public int[] getColors() {
        return shapeColor;
    }

    @Override
    public void setColorTextureId(int textureId) {
        shapeColorType = 1;
        this.shapeColorTextureId = textureId;
    }

    @Override
    public int getColorTextureId() {
        return shapeColorTextureId;
    }

    @Override
    public int getColorType() {
        return shapeColorType;
    }

    public float[] getColorsPercent() {
        return colorsPercent;
    }

    /**
     * A null argument leaves both fields unchanged. Each entry goes through Color.parseColor,
     * which throws IllegalArgumentException for an unknown format; by then colorsString has
     * already been replaced.
     */
    public void setColorsString(String[] colorsString) {
        if(colorsString == null){
            return;
        }
        this.colorsString = colorsString;
        shapeColor = new int[colorsString.length];
        for (int i = 0; i < colorsString.length; i++) {
            shapeColor[i] = Color.parseColor(colorsString[i]);
        }
    }

    public HTShapeItem makeAnotherEntity(){
        HTShapeItem otherItem = new HTShapeItem();
        otherItem.copyValueFromEntity(this);
        return otherItem;
    }

    /**
     * Array fields are assigned by reference, so the copy and the source share the same color and
     * percent arrays.
     */
    public void copyValueFromEntity(HTShapeItem other) {
        if(other == null){
            return;
        }
        this.shapeColor = other.shapeColor;
        this.colorsString = other.colorsString;
        this.colorsPercent = other.colorsPercent;
        this.shapeColor = other.shapeColor;

        this.page = other.page;
        this.index = other.index;
        this.visible = other.visible;
        this.shapeColorType = other.shapeColorType;
        this.shapeColorTextureId = other.shapeColorTextureId;
    }

    @Override
    public int getElementType() {
        return 1;
    }
}
