/*
 * Accepts names starting with messages; SessionWithMessagesFilter uses it to tell whether a
 * session directory still holds packet files.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageNameFilter implements FilenameFilter {


    final SessionWithMessagesFilter parentFilter;

    MessageNameFilter(SessionWithMessagesFilter parentFilter) {
        this.parentFilter = parentFilter;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("messages");
    }
}
