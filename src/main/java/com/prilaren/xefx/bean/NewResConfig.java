/*
 * Holds new-resource config: sticker pack names and a list of pop-up resource entries. Each
 * NewPopRes describes a preview medium (video or image, name and aspect ratio), the resource it
 * points to by ToolType and name, and localized display names and pop-up titles. NewPopRes moves
 * between components through a Parcel that carries resType as its ToolType ordinal. The two
 * localized getters choose among four fields based on the device locale.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Locale;

public class NewResConfig {

    public List<String> stickerPacks;
    public List<NewPopRes> popResources;

    public enum ShowMediaType {
        VIDEO,
        IMAGE,
    }

    @JsonIgnore
    public boolean isPopResNull() {
        return popResources == null || popResources.size() == 0;
    }

    public static class NewPopRes implements Parcelable {
        /**
         * Not part of the parcel layout, so an instance rebuilt from a Parcel has this null.
         */
        public ShowMediaType showMediaType;
        public String showMediaName;
        public float showMediaRatio;

        /**
         * Left out of both JSON and the parcel, so it starts false after either kind of restore.
         */
        @JsonIgnore
        public boolean eventLog;

        public ToolType resType;
        public String resName;
        public String displayResName;
        public String displayResNameCn;
        public String displayResNameTc;
        public String displayResNameJp;

        public String popTitle;
        public String popTitleCn;
        public String popTitleTc;
        public String popTitleJp;

        public NewPopRes() {
        }

        /**
         * Sets only the preview media and the default-language title; resType, resName and every
         * localized field stay null.
         */
        public NewPopRes(ShowMediaType _mediaType, String _mediaName, float _sizeRatio, String _popTitle) {
            this.showMediaType = _mediaType;
            this.showMediaName = _mediaName;
            this.showMediaRatio = _sizeRatio;
            this.popTitle = _popTitle;
        }

        /**
         * Reads showMediaName, showMediaRatio, the resType ordinal, resName, the four titles and
         * then the four display names, matching writeToParcel exactly.
         */
        protected NewPopRes(Parcel in) {
            showMediaName = in.readString();
            showMediaRatio = in.readFloat();

            // Any index outside the current ToolType range, including the -1 written for null,
            // becomes null instead of throwing.
            int tmpIndex = in.readInt();
            this.resType = tmpIndex >= 0 && tmpIndex < ToolType.values().length ? ToolType.values()[tmpIndex] : null;
            resName = in.readString();
            popTitle = in.readString();
            popTitleCn = in.readString();
            popTitleTc = in.readString();
            popTitleJp = in.readString();
            displayResName = in.readString();
            displayResNameCn = in.readString();
            displayResNameTc = in.readString();
            displayResNameJp = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(showMediaName);
            dest.writeFloat(showMediaRatio);
            // Writes -1 for a null resType; the reader's range check turns it back into null.
            dest.writeInt(resType != null ? resType.ordinal() : -1);
            dest.writeString(resName);
            dest.writeString(popTitle);
            dest.writeString(popTitleCn);
            dest.writeString(popTitleTc);
            dest.writeString(popTitleJp);
            dest.writeString(displayResName);
            dest.writeString(displayResNameCn);
            dest.writeString(displayResNameTc);
            dest.writeString(displayResNameJp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NewPopRes> CREATOR = new Creator<NewPopRes>() {
            @Override
            public NewPopRes createFromParcel(Parcel in) {
                return new NewPopRes(in);
            }

            @Override
            public NewPopRes[] newArray(int size) {
                return new NewPopRes[size];
            }
        };

        @JsonIgnore
        public String getDisplayResNameByLanguage() {
            String language = Locale.getDefault().getLanguage();
            if (Locale.CHINA.getLanguage().equals(language)) {
                if (Locale.getDefault().getCountry().equals("CN")) {
                    return displayResNameCn;
                }
                return displayResNameTc;
            } else if (Locale.JAPAN.getLanguage().equals(language)) {
                return displayResNameJp;
            }
            return displayResName;
        }

        @JsonIgnore
        public String getPopTitleByLanguage() {
            String language = Locale.getDefault().getLanguage();
            if (Locale.CHINA.getLanguage().equals(language)) {
                if (Locale.getDefault().getCountry().equals("CN")) {
                    return popTitleCn;
                }
                return popTitleTc;
            } else if (Locale.JAPAN.getLanguage().equals(language)) {
                return popTitleJp;
            }
            return popTitle;
        }

    }

}
