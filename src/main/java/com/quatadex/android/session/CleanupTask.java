/*
 * A Runnable that, when run, asks its Storage to delete the session directory; cleanupFinished
 * refuses while message files remain.
 */
package com.quatadex.android.session;

class CleanupTask implements Runnable {


    final SessionCleaner cleaner;
    final Storage storage;

    CleanupTask(SessionCleaner cleaner, Storage storage) {
        this.cleaner = cleaner;
        this.storage = storage;
    }

    @Override
    public void run() {
        storage.cleanupFinished();
    }
}
