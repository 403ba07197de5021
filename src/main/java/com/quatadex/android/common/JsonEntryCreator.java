/*
 * Parcelable creator for JsonEntry: createFromParcel passes the parcel to JsonEntry's parcel
 * constructor, and newArray returns an all-null array of the requested size.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

final class JsonEntryCreator implements Parcelable.Creator<JsonEntry> {

    JsonEntryCreator() {
        // Do nothing here.
    }

    @Override
    public JsonEntry createFromParcel(Parcel parcel) {
        return new JsonEntry(parcel);
    }

    @Override
    public JsonEntry[] newArray(int size) {
        return new JsonEntry[size];
    }
}
