/*
 * Singleton client that adds this library's steps to AbstractClient's session flow. scheduleLogin
 * starts identification on a background thread, and the results come back through a Handler bound
 * to the main looper. After login, finalizeLogin picks the test cycle directly when exactly one
 * exists, or posts a selection dialog when there are several. It then hooks the configured
 * condition filters into the watcher and calls the base class. finish and reportCrash also clear
 * notifications around the base behaviour.
 */
package com.quatadex.android.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.MyApplication;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.Storage;
import com.quatadex.android.session.TestCycle;

import java.io.File;
import java.util.List;
import java.util.Set;

public class QaClient extends AbstractClient {

	private  static final String TAG = "QuataDexClient";

	private static QaClient mInstance;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private QaClient(Context context){
		super(context);
	}


	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static QaClient getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new QaClient(context);
		}
		return mInstance;
	}

	@Override
	public void finalizeLogin(List cycles) {
		// When the session cannot log, cycle selection and filter hooking are skipped, but the
		// base finalizeLogin below still runs.
		if (activeSession.canLog()) {
			if (MyApplication.mConfiguration.withUTest) {
				if (cycles.isEmpty()) {
					LibLog.w(TAG, "No test cycles were found for this application.");
				} else {
					// With a single cycle no choice is needed, so it is set on the session info
					// and persisted at once.
					if (cycles.size() == 1) {
						Storage storage=MyApplication.mClient.getActiveSession().getStorage();
						this.activeSession.getSessionInfo().setTestCycle((TestCycle) cycles.get(0));
						storage.updateSessionInfo(this.activeSession.getSessionInfo());
	                    LibLog.w(TAG, "Test cycle was selected automatically.");
					}else{
						// Several cycles need a user choice, so the selection dialog is posted to
						// the main thread.
						uiHandler.post(new TestCycleSelectTask(this,cycles));
					}
				}
			}
			// Each link of the bootstrap configuration chain is checked for null before its
			// condition filters are iterated.
			if (this.conditionWatcher != null && this.activeSession.getSessionInfo().getBootstrap().getConfiguration() != null&& (this.activeSession.getSessionInfo().getBootstrap().getConfiguration().getConditionFilter() != null)) {
                for (ConditionFilters.Filter filter : (Set<ConditionFilters.Filter>) this.activeSession.getSessionInfo().getBootstrap().getConfiguration().getConditionFilter()) {
                    this.conditionWatcher.hook(filter);
                }
            }
		}
		super.finalizeLogin(cycles);
	}

	@Override
	public synchronized void finish() {
		LibLog.v(TAG, "Finishing work for QuataDex client");
		// Notifications are cleared before the base finish runs.
		Notifier.getInstance(mContext).clearNotifications();
		super.finish();
	}

	@Override
	public File[] getSessionsToUpload() {
		return Storage.listCurrentSessions(this.mContext);
	}

	@Override
	public void reportCrash(Throwable ex) {
		super.reportCrash(ex);
		// Notifications are cleared only after the base crash report has completed.
		Notifier.getInstance(mContext).clearNotifications();
	}

	@Override
	public void scheduleLogin(String api, Version version) {
		// The permission result is only logged; identification starts in either case.
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
        	LibLog.d(TAG, "Application has NO INTERNET PERMISSION");
        } else {
        	LibLog.d(TAG, "Application has internet permission");
        }
		// Identification runs on its own thread, so this returns before any result is posted back
		// to uiHandler.
		new QaIdentifyHandler(mContext, Notifier.getInstance(mContext), uiHandler).identify();
	}
}
