/*
 * Accepts an entry only if it is a listable directory that contains a has_crash file; unlistable
 * entries and directories without one are rejected.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

final class CrashedSessionFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        final String[] contents = new File(dir, name).list(new CrashFileFilter(this));
        return contents != null && contents.length > 0;
    }
}
