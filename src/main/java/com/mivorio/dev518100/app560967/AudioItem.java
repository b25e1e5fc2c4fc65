/*
 * A Parcelable whose writeToParcel writes no fields; describeContents returns 0, declaring no file
 * descriptors in its parcel.
 */
package com.mivorio.dev518100.app560967;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the audio service, as its playback broadcasts carry it.
 */
public class AudioItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
