/*
 * Base of the tree's nodes: holds the key under which an item is looked up in its parent's list
 * and declares pretty and minified JSON output for subclasses.
 */
package com.quatadex.android.common;

import android.os.Parcelable;

abstract class TreeItem implements Parcelable {
    protected String key = null;

    protected TreeItem() {
        // Do nothing here.
    }

    public TreeItem(String key) {
        this.key = key;
    }

    public abstract String toJSON();

    public abstract String toMinifiedJSON();

    public String getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (o instanceof TreeItem) {
                TreeItem item = (TreeItem) o;

                // Keys match when they are the same reference, both null included, or equal by
                // String.equals.
                if (this.key != item.key) {
                    return this.key.equals(item.key);
                }

                return true;
            }

            return false;
        }
    }
}
