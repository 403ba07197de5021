/*
 * Parcelable.Creator for Tree: createFromParcel builds a Tree through its Parcel constructor, and
 * newArray allocates an empty array of the requested size.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

final class TreeCreator implements Parcelable.Creator<Tree> {

    TreeCreator() {
        // Do nothing here.
    }

    public Tree createTree(Parcel in) {
        return new Tree(in);
    }

    public Tree[] createTreeArray(int size) {
        return new Tree[size];
    }

    @Override
    public Tree createFromParcel(Parcel parcel) {
        return createTree(parcel);
    }

    @Override
    public Tree[] newArray(int size) {
        return createTreeArray(size);
    }
}
