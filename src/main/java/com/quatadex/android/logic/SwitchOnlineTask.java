/*
 * Runnable that calls switchToOnlineMode on the session it was built with, so the switch can be
 * posted to a handler or thread.
 */
package com.quatadex.android.logic;

import com.quatadex.android.session.Session;

class SwitchOnlineTask implements Runnable {
	final AbstractClient client;
	final Session session;

	SwitchOnlineTask(AbstractClient client,Session session) {
		this.client = client;
		this.session = session;
	}

	@Override
	public void run() {
		session.switchToOnlineMode();
	}

}
