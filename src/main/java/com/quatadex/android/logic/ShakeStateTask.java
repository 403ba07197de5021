/*
 * Posted after a successful identify. It enables the shake detector when the stored shake state is
 * true and disables it otherwise.
 */
package com.quatadex.android.logic;

import com.quatadex.android.util.ShakeDetector;

class ShakeStateTask implements Runnable {

	final QaIdentifyHandler handler;

	ShakeStateTask(QaIdentifyHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (ShakeDetector.getInstance(handler.mContext).getShakeState(handler.mContext)) {
			ShakeDetector.getInstance(handler.mContext).enable();
		} else {
			ShakeDetector.getInstance(handler.mContext).disable();
		}
	}
}
