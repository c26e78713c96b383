/*
 * The audio item that a playback broadcast carries.
 */
package com.mivorio.dev260217.app246650;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no fields: writeToParcel writes nothing and createFromParcel reads nothing, so each item
 * that crosses a parcel comes back as a new empty instance.
 */
class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
