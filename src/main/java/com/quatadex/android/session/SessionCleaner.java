/*
 * Deletes stored sessions in the background. clean resolves a session name against the sessions
 * directory, opens that storage and queues a CleanupTask on a single-thread executor, so cleanups
 * run one at a time in the order queued.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.text.TextUtils;

import com.quatadex.android.log.LibLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SessionCleaner {

	static final String TAG = SessionCleaner.class.getSimpleName();

	final ThreadFactory threadFactory = new CleanerThreadFactory(this);
	ExecutorService executorService = Executors.newSingleThreadExecutor(threadFactory);

	private final Context context;

	public SessionCleaner(final Context context) {
		this.context = context;
	}

	public void clean(final String sessionPath) {
        // TextUtils.isEmpty also returns true for null, so null and empty names are both ignored.
        if (!TextUtils.isEmpty(sessionPath))
        {
            final File sessionInfoFile = new File(Storage.getSessionsDir(context), sessionPath);
            Storage storage = Storage.fromDisk(context, sessionInfoFile);
            LibLog.v(TAG, "Enqueuing " + sessionPath + " for deletion");
            executorService.execute(new CleanupTask(this, storage));
        }
	}
}
