/*
 * Orders File objects by modification time, oldest first, so Storage.getMessageFiles returns
 * packets in the order they were modified; equal times compare as equal.
 */
package com.quatadex.android.session;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {

    final Storage storage;

    LastModifiedComparator(Storage storage) {
        this.storage = storage;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        final Long l1 = ((File) o1).lastModified();
        final Long l2 = ((File) o2).lastModified();
        return l1.compareTo(l2);
    }
}
