/*
 * Carries an event's content plus an optional parameter string and makes the pair Parcelable so it
 * can be passed between Android components.
 */
package com.prilaren.xefx.firebase;

import android.os.Parcel;
import android.os.Parcelable;

public class FirebaseEvent implements Parcelable {

    public String eventParam;
    public String eventContent;

    public FirebaseEvent(String eventContent) {
        // Content-only events keep eventParam null; writeString and readString carry that null
        // through a Parcel.
        this(null, eventContent);
    }

    public FirebaseEvent(String eventParam, String eventContent) {
        this.eventParam = eventParam;
        this.eventContent = eventContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor, which reads the param first, then the
        // content.
        dest.writeString(eventParam);
        dest.writeString(eventContent);
    }

    protected FirebaseEvent(Parcel in) {
        eventParam = in.readString();
        eventContent = in.readString();
    }

    public static final Creator<FirebaseEvent> CREATOR = new Creator<FirebaseEvent>() {
        @Override
        public FirebaseEvent createFromParcel(Parcel source) {
            return new FirebaseEvent(source);
        }

        @Override
        public FirebaseEvent[] newArray(int size) {
            return new FirebaseEvent[size];
        }
    };
}
