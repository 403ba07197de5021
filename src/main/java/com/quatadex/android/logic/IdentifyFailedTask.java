/*
 * Runs when an identify attempt fails. It shows a short toast that names the configured server
 * URL, switches the notifier to the report notification, and turns shake detection back on.
 */
package com.quatadex.android.logic;

import android.widget.Toast;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.util.ShakeDetector;

class IdentifyFailedTask implements Runnable {

	final QaIdentifyHandler handler;

	IdentifyFailedTask(QaIdentifyHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String msg = handler.mContext.getString(
				R.string.quatadex_toast_cant_identify, MyApplication.mConfiguration.serverURL);
		Toast.makeText(handler.mContext, msg, Toast.LENGTH_SHORT).show();
		handler.notifier.setReportNotification();
		ShakeDetector.getInstance(handler.mContext).enable();

	}
}
