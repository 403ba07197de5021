/*
 * Keeps an upload directory under the app's files directory. moveToUpload passes that directory to
 * a session storage's moveTo. A DirectoryObserver reports each entry moved into the directory, and
 * onNewSession opens the storage at that path and flushes its packets.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.log.LibLog;

import java.io.File;

public class SessionUploader implements DirectoryObserver.NewSessionListener {

	private static final String TAG = SessionUploader.class.getSimpleName();

	public static boolean ENABLED_FOR_ONLINE_FINISHED = false;

	private final Context context;
	File uploadDirectory;

	DirectoryObserver directoryObserver;

	public SessionUploader(final Context context) {
		this.context = context;

		uploadDirectory = getUploadDirectory(context);
		// mkdirs returns false when the directory already exists, so an error is logged only if it
		// is still not a directory.
		if (!uploadDirectory.mkdirs() && !uploadDirectory.isDirectory())
			LibLog.e(TAG, "Cannot create session upload directory "+uploadDirectory);
		// The observer starts only for a usable directory, and the field keeps the reference a
		// FileObserver needs to keep watching.
		if (exists()) {
			directoryObserver = new DirectoryObserver(uploadDirectory.getAbsolutePath());
			directoryObserver.setListener(this);
			directoryObserver.startWatching();
		}
	}

	public static File getUploadDirectory(Context context) {
		return new File(context.getFilesDir(), "upload_sessions");
	}

	public boolean exists() {
		return uploadDirectory != null && uploadDirectory.isDirectory() && uploadDirectory.canWrite();
	}

	public boolean moveToUpload(final Session session) {
        boolean moved = false;
		if (exists()) {
			LibLog.d(TAG, "Moving session "+session+" to upload directory");
			moved = session.getStorage().moveTo(uploadDirectory);
		}
        return moved;
	}

	@Override
	public void onNewSession(String file) {
		LibLog.d(TAG, "Got new session to upload "+file);
		File storageDir = new File(uploadDirectory, file);
		Storage.fromDisk(context, storageDir)
				.flushPackets();

	}
}
