/*
 * Accepts only the entry named has_crash, the marker Storage.createCrashFile writes;
 * CrashedSessionFilter uses it to spot crashed session directories.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class CrashFileFilter implements FilenameFilter {


    final CrashedSessionFilter parentFilter;

    CrashFileFilter(CrashedSessionFilter parentFilter) {
        this.parentFilter = parentFilter;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.equals("has_crash");
    }
}
