/*
 * Names one sticker in a template by pack and sticker name, and is Parcelable so it can pass
 * between Android components. The Parcel constructor must read the two strings in the same order
 * writeToParcel writes them.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateSticker implements Parcelable {

    // 素材包名
    public String packName;
    // 素材名称
    public String stickerName;

    public TemplateSticker(String packName, String stickerName) {
        this.packName = packName;
        this.stickerName = stickerName;
    }

    protected TemplateSticker(Parcel in) {
        // Order must match writeToParcel: packName first, then stickerName.
        packName = in.readString();
        stickerName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packName);
        dest.writeString(stickerName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateSticker> CREATOR = new Creator<TemplateSticker>() {
        @Override
        public TemplateSticker createFromParcel(Parcel in) {
            return new TemplateSticker(in);
        }

        @Override
        public TemplateSticker[] newArray(int size) {
            return new TemplateSticker[size];
        }
    };
}
