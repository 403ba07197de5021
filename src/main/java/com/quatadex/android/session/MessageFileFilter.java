/*
 * Accepts any name starting with messages, the same prefix Storage uses for packet files, so
 * Storage can pick them out of a session directory.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageFileFilter implements FilenameFilter {

    final Storage storage;

    MessageFileFilter(final Storage storage) {
        this.storage = storage;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return name.startsWith("messages");
    }
}
