/*
 * Watches one directory for entries moved into it and passes each entry's name to a listener,
 * which is an empty listener until setListener replaces it.
 */
package com.quatadex.android.session;

import android.os.FileObserver;

public class DirectoryObserver extends FileObserver {

	NewSessionListener listener = NewSessionListener.NULL;

	public DirectoryObserver(String path) {
		super(path, MOVED_TO);
	}

	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS strips flag bits outside the event set before the comparison.
		if (path != null && (event & FileObserver.ALL_EVENTS) == FileObserver.MOVED_TO)
			listener.onNewSession(path);
	}

	public interface NewSessionListener {
		void onNewSession(String file);

		final static NewSessionListener NULL = new EmptyNewSessionListener();
	}

	public synchronized void setListener(NewSessionListener listener) {
		this.listener = listener;
	}
}
