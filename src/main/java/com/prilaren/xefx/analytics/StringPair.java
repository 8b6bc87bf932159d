/*
 * Pair of strings that can travel through an Android Parcel. writeToParcel writes key then value,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 * CREATOR is how Android rebuilds instances and arrays.
 */
package com.prilaren.xefx.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPair implements Parcelable {

    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The key is left null; writeString and readString carry a null across the parcel.
     */
    public StringPair(String value) {
        this(null, value);
    }

    protected StringPair(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel in) {
            return new StringPair(in);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }
}
