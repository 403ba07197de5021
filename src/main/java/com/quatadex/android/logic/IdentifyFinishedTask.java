/*
 * Holds a successful identify response until its handler thread runs it, then passes the response
 * and the handler's context to a new IdentifyFinishedListener.
 */
package com.quatadex.android.logic;

import com.quatadex.android.protocol.identify.IdentifyResponse;

class IdentifyFinishedTask implements Runnable {

	final QaIdentifyHandler handler;

	final IdentifyResponse response;

	IdentifyFinishedTask(QaIdentifyHandler handler, IdentifyResponse response) {
		this.handler = handler;
		this.response = response;
	}

	@Override
	public void run() {
		new IdentifyFinishedListener().onIdentifyFinished(handler.mContext,
				response);
	}
}
