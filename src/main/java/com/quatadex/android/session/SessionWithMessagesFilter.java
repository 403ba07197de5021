/*
 * Accepts an entry only if it is a listable directory holding at least one file whose name starts
 * with messages.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

final class SessionWithMessagesFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        final String[] contents = new File(dir, name).list(new MessageNameFilter(this));
        return contents != null && contents.length > 0;
    }
}
