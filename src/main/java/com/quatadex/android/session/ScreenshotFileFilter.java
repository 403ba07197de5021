/*
 * Accepts names that start with screenshot and also contain the given prefix anywhere, so
 * Storage.getAttachments can gather the screenshot files of one local issue id.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class ScreenshotFileFilter implements FilenameFilter {

    final String prefix;
    final Storage storage;

    ScreenshotFileFilter(Storage storage, String prefix) {
        this.storage = storage;
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.contains(prefix) && filename.startsWith("screenshot");
    }
}
