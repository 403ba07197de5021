/*
 * Accepts an entry that holds no file whose name starts with messages, or that cannot be listed at
 * all, such as a plain file.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

final class CompletedSessionFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        final String[] contents = new File(dir, name).list(new MessagePrefixFilter(this));
        return contents == null || contents.length == 0;
    }
}
