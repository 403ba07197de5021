package com.quatadex.android.logic;

import android.content.Context;
import android.widget.Toast;

/**
 * Runs on the UI thread and tells the user the server did not recognize the device.
 */
class BadEnvironmentToastTask implements Runnable {

	final Context context;

	BadEnvironmentToastTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Toast.makeText(
				context,
				"Your device has not been recognized. "
						+ "Consult http://sdk.example/ for more information.",
				Toast.LENGTH_SHORT).show();
	}
}
