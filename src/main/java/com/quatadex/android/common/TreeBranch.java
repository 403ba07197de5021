/*
 * Inner node of Tree: a keyed TreeItem holding an ordered list of child items, which Tree's
 * methods reach and modify through getChildren. It writes itself as a JSON member, pretty or
 * minified, by joining its children's output, and it goes through a Parcel as its key followed by
 * its child list.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class TreeBranch extends TreeItem {
    public static final Parcelable.Creator CREATOR = new TreeBranchCreator();

    /**
     * Live list returned by getChildren; Tree adds, removes and clears items through it.
     */
    private final List children = new ArrayList();

    public TreeBranch() {
        super();
    }

    /**
     * Reads fields in the order writeToParcel writes them: key first, then children.
     */
    public TreeBranch(Parcel in) {
        readFromParcel(in);
    }

    public TreeBranch(String key) {
        super(key);
    }

    public List getChildren() {
        return this.children;
    }

    public final void readFromParcel(Parcel in) {
        this.key = in.readString();
        in.readList(this.children, TreeItem.class.getClassLoader());
    }

    @Override
    public String toJSON() {
        StringBuilder json = new StringBuilder();

        // The key is put between quotes as it is; a branch "a" with no children gives "a": { then
        // a newline and }.
        json.append("\"" + key + "\": ");
        json.append("{\n");

        // Only add the children if there are any
        for(int i = 0; i < children.size(); i++) {
            json.append(((TreeItem) children.get(i)).toJSON());

            if(i + 1 < children.size()){
                json.append(",");
            }

            json.append("\n");
        }

        json.append("}");

        return json.toString();
    }

    @Override
    public String toMinifiedJSON() {
        StringBuilder json = new StringBuilder();

        json.append("\"" + key + "\":");
        json.append("{");

        // Only add the children if there are any
        for(int i = 0; i < children.size(); i++) {
            json.append(((TreeItem) children.get(i)).toMinifiedJSON());

            if(i + 1 < children.size()){
                json.append(",");
            }
        }

        json.append("}");

        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Keys must match through TreeItem.equals; children are then compared order-insensitively,
        // with the same count and each child found in the other list.
        if (!super.equals(o)) {
            return false;
        } else if (!(o instanceof TreeBranch)) {
            return false;
        } else {
            TreeBranch branch = (TreeBranch) o;

            if (this.children.size() == branch.children.size()) {
                for (Object child : this.children) {
                    if (!branch.children.contains(child)) {
                        return false;
                    }
                }
            } else {
                return false;
            }

            return true;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match readFromParcel's order: key, then the child list.
        dest.writeString(this.key);
        dest.writeList(this.children);
    }
}
