/*
 * A Parcelable that carries only a string id. writeToParcel writes it as one string and CREATOR
 * reads it back into a new event, so the two must keep the same order if fields are added.
 */
package com.ro.mapping.base.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the device's input-mapping service, named by its id (such as "HOME").
 */
public class InputEvent implements Parcelable {
    private final String id;

    public InputEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "InputEvent(" + id + ")";
    }

    public static final Creator<InputEvent> CREATOR = new Creator<InputEvent>() {
        @Override
        public InputEvent createFromParcel(Parcel source) {
            // A null id written to the parcel comes back as null.
            return new InputEvent(source.readString());
        }

        @Override
        public InputEvent[] newArray(int size) {
            return new InputEvent[size];
        }
    };
}
