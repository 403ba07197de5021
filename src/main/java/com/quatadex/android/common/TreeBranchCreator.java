/*
 * Parcelable creator for TreeBranch: createFromParcel passes the parcel to TreeBranch's parcel
 * constructor, and newArray returns an all-null array of the requested size.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

final class TreeBranchCreator implements Parcelable.Creator<TreeBranch> {

    TreeBranchCreator() {
        // Do nothing here.
    }

    @Override
    public TreeBranch createFromParcel(Parcel parcel) {
        return new TreeBranch(parcel);
    }

    @Override
    public TreeBranch[] newArray(int size) {
        return new TreeBranch[size];
    }
}
