/*
 * Holds one text animation template: four lists of child elements, keepPageFrame, and a showItem
 * with display data. Copies are made element by element through each child's makeAnotherEntity,
 * either in user form (element lists only) or in full form (adding id, name, keepPageFrame and
 * showItem). makeRecordItemEntity builds a reduced copy that keeps text and shape elements with
 * their text blanked. packJSONString serializes through fastjson, which leaves out the
 * hasSendFirebase flags marked serialize = false.
 */
package com.prilaren.textedit.manager.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.textedit.text.data.HTPicItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HTTextAnimItem extends HTBaseItem implements Serializable {
    public int id;
    public String displayName;
    public int[] keepPageFrame;
    public List<HTTextItem> textItems;
    public List<HTShapeItem> shapeItems;
    public List<HTSeqFrameItem> seqFrameItems;
    public List<HTPicItem> picItems;
    public HTTextAnimShowItem showItem;

    @JSONField(serialize = false)
    public boolean hasSendFirebase = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseSelectPage = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseThumbnailFail = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseWebpFail = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebasePlayPreview = false;

    /**
     * With fullFlag false the copy carries only element lists, so its id is 0 and showItem is
     * null.
     */
    public HTTextAnimItem makeAnotherEntity(boolean fullFlag) {
        HTTextAnimItem entity = new HTTextAnimItem();
        if (fullFlag) {
            entity.copyFullValueFromEntity(this);
        } else {
            entity.copyUserValueFromEntity(this);
        }
        return entity;
    }

    /**
     * Element lists are copied first; keepPageFrame and showItem are then shared by reference, not
     * cloned, so changes to them show in both objects.
     */
    public void copyFullValueFromEntity(HTTextAnimItem entity) {
        copyUserValueFromEntity(entity);
        this.id = entity.id;
        this.displayName = entity.displayName;
        this.keepPageFrame = entity.keepPageFrame;
        this.showItem = entity.showItem;
    }

    /**
     * Lists that already exist on this object are cleared and refilled rather than replaced, so
     * any other holder of those list objects sees the new contents; a null source list leaves an
     * empty list, never null.
     */
    public void copyUserValueFromEntity(HTTextAnimItem entity) {
        if (textItems == null) {
            textItems = new ArrayList<>();
        } else {
            textItems.clear();
        }
        if (entity.textItems != null) {
            for (int j = 0; j < entity.textItems.size(); j++) {
                // Each element goes through its own makeAnotherEntity instead of sharing the
                // source object.
                textItems.add(entity.textItems.get(j).makeAnotherEntity());
            }
        }

        if (shapeItems == null) {
            shapeItems = new ArrayList<>();
        } else {
            shapeItems.clear();
        }
        if (entity.shapeItems != null) {
            for (int j = 0; j < entity.shapeItems.size(); j++) {
                shapeItems.add(entity.shapeItems.get(j).makeAnotherEntity());
            }
        }
        if (seqFrameItems == null) {
            seqFrameItems = new ArrayList<>();
        } else {
            seqFrameItems.clear();
        }
        if (entity.seqFrameItems != null) {
            for (int j = 0; j < entity.seqFrameItems.size(); j++) {
                seqFrameItems.add(entity.seqFrameItems.get(j).makeAnotherEntity());
            }
        }
        if (picItems == null) {
            picItems = new ArrayList<>();
        } else {
            picItems.clear();
        }
        if (entity.picItems != null) {
            for (int j = 0; j < entity.picItems.size(); j++) {
                picItems.add(entity.picItems.get(j).makeAnotherEntity());
            }
        }
    }

    /**
     * Keeps only id, text and shape elements; seqFrameItems, picItems and showItem stay null. The
     * source textItems and shapeItems must be non-null for the for-each loops.
     */
    public HTTextAnimItem makeRecordItemEntity() {
        HTTextAnimItem recordItem = new HTTextAnimItem();
        recordItem.id = this.id;
        recordItem.textItems = new ArrayList<>();
        recordItem.shapeItems = new ArrayList<>();
        for (HTTextItem item : textItems) {
            HTTextItem textItem = item.makeAnotherEntity();
            // Only the copy's text is blanked; the source element is left as it was.
            textItem.text = "";
            recordItem.textItems.add(textItem);
        }
        for (HTShapeItem item : shapeItems) {
            HTShapeItem shapeItem = item.makeAnotherEntity();
            recordItem.shapeItems.add(shapeItem);
        }
        return recordItem;
    }

    public String packJSONString() {
        return JSON.toJSONString(this);
    }
}
