/*
 * Holds a picture element (element type 3) made of a mask picture, a default picture and an
 * optional user picture whose presence isUserPic tracks. makeAnotherEntity returns a new item with
 * the same page, index and picture fields.
 */
package com.prilaren.textedit.text.data;

public class HTPicItem extends HTBaseElementItem {
    public String maskPic;
    public boolean isUserPic;
    public String userPic;
    public String defaultPic;

    public HTPicItem makeAnotherEntity(){
        HTPicItem otherItem = new HTPicItem();
        otherItem.copyValueFromEntity(this);
        return otherItem;
    }

    public void copyValueFromEntity(HTPicItem other) {
        if(other == null){
            return;
        }
        this.page = other.page;
        this.index = other.index;
        this.maskPic = other.maskPic;
        this.isUserPic = other.isUserPic;
        this.userPic = other.userPic;
        this.defaultPic = other.defaultPic;
    }

    /**
     * A null argument clears the user picture to an empty string and sets isUserPic to false; any
     * other value, even an empty string, sets it to true.
     */
    public void setUserPic(String userPic) {
        if (userPic == null) {
            this.userPic = "";
            this.isUserPic = false;
        } else {
            this.userPic = userPic;
            this.isUserPic = true;
        }
    }

    @Override
    public int getElementType() {
        return 3;
    }
}
