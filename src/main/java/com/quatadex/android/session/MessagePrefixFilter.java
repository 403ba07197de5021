/*
 * Accepts names starting with messages; CompletedSessionFilter treats a directory with no such
 * entry as a finished session.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessagePrefixFilter implements FilenameFilter {

    final CompletedSessionFilter parentFilter;

    MessagePrefixFilter(CompletedSessionFilter parentFilter) {
        this.parentFilter = parentFilter;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("messages");
    }
}
