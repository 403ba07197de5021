/*
 * Creates threads at minimum priority, each named with SessionCleaner.TAG, for any executor that
 * takes a ThreadFactory.
 */
package com.quatadex.android.session;

import java.util.concurrent.ThreadFactory;

class CleanerThreadFactory implements ThreadFactory {

    final SessionCleaner cleaner;

    CleanerThreadFactory(SessionCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setPriority(Thread.MIN_PRIORITY);
        t.setName(SessionCleaner.TAG);
        return t;
    }
}
