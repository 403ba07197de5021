package com.quatadex.android.logic;

import android.content.Context;
import android.os.Handler;

import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.ApiAdapter;
import com.quatadex.android.protocol.ApiInterface;
import com.quatadex.android.protocol.identify.IdentifyRequest;
import com.quatadex.android.protocol.identify.IdentifyResponse;

/**
 * Runs the identify step on a background thread and posts the outcome to the UI thread.
 *
 */
public class QaIdentifyHandler  implements Runnable {
	Context mContext;
	Notifier notifier;
	private IdentifyRequest identifyRequest;

	private Handler uiHandler;

	public QaIdentifyHandler(Context ctx, Notifier notifier, Handler handler) {
		mContext = ctx;
		this.notifier = notifier;
		this.uiHandler = handler;
		identifyRequest = new IdentifyRequest();
	}

	/**
	 * Callback for a finished identify step, given the context and the server response.
	 */
	public interface OnIdentifyFinishedListener {
		void onIdentifyFinished(Context ctx, IdentifyResponse response);
	}



	/**
	 * Dispatches success to UI
	 */
	private void dispatchIdentifyFinished(IdentifyResponse response) {
		uiHandler.post(new IdentifyFinishedTask(this,response));
	}

    /**
     * Posts the shake detector state update to the UI thread.
     */
    void dispatchShakeState(){
        uiHandler.post(new ShakeStateTask(this));
    }

	/**
	 * The exception is not passed on. The failure task reads only the context and the notifier.
	 */
	void dispatchIdentifyFailed(final ApiInterface.ApiException e) {
		uiHandler.post(new IdentifyFailedTask(this));
	}

	/**
	 * Starts the identify process on a background thread.
	 */
	public void identify() {
		// Each call starts a new thread named "QuataDexIdentify". Outcomes arrive on the thread of
		// the handler passed in.
		Thread t = new Thread(this);
		t.setName("QuataDexIdentify");
		t.start();
	}

	@Override
	public void run() {
		try {
			IdentifyResponse response = ApiAdapter.getInstance().identify(mContext, identifyRequest);
			// A status the server refused (wrong application, mode or library) counts as a failure.
			if (!response.getResult().isOK()) {
				throw new ApiInterface.ApiException(response.getResult().name());
			}
			// A successful run posts the response, then the shake state update.
			dispatchIdentifyFinished(response);
			dispatchShakeState();
		} catch (ApiInterface.ApiException e) {
			dispatchIdentifyFailed(e);
		}
	}
}
