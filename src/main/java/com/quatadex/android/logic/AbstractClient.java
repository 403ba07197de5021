/*
 * Base for the library client: it owns the active session, the condition watcher, a session
 * cleaner and an uploader, and turns logs, conditions and crashes into messages on the active
 * session. Login sends the session's initial condition to the API, stores the credentials, and may
 * replace the session if the user has changed. It then queues a switch to online mode before
 * finalizeLogin uploads stored sessions and cleans completed ones. Online switches run one after
 * another on a single-thread executor. Subclasses decide which session files get uploaded and how
 * login is scheduled.
 */
package com.quatadex.android.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.DebugInfo;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.ConditionMessage;
import com.quatadex.android.messages.CrashMessage;
import com.quatadex.android.messages.LogMessage;
import com.quatadex.android.protocol.ApiAdapter;
import com.quatadex.android.protocol.ApiInterface;
import com.quatadex.android.protocol.login.LoginRequest;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.SessionCleaner;
import com.quatadex.android.session.SessionUploader;
import com.quatadex.android.session.Storage;
import com.quatadex.android.util.Common;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@NBSInstrumented
public abstract class AbstractClient {

	/**
	 * Receives the non-local sessions in uploadStoredSessions when
	 * SessionUploader.ENABLED_FOR_ONLINE_FINISHED is set.
	 */
	private SessionUploader sessionUploader;

	/**
	 * Single-threaded, so SwitchOnlineTask runs execute in submission order and never overlap.
	 */
	protected ExecutorService switchToOnlineModeExecutor;

	protected ConditionWatcher conditionWatcher;

	protected Context mContext;

	/**
	 * Replaced in login when a non-local session belongs to another user. The other methods read
	 * this field on each call, so they follow the replacement.
	 */
	protected Session activeSession;

	protected SessionCleaner sessionCleaner;

	public static final String TAG = "Client";

	public AbstractClient(final Context context) {
		mContext = context;

		switchToOnlineModeExecutor = Executors.newSingleThreadExecutor();

		conditionWatcher = new ConditionWatcher(mContext);
		activeSession = Session.fromApi(mContext);
		sessionCleaner = new SessionCleaner(context);
		sessionUploader = new SessionUploader(context);
	}
	
	/**
	 * Logs in with the stored credentials to give a local session an id. If those credentials are
	 * rejected as bad, it retries as the anonymous user with an empty password. Returns true only
	 * when one attempt is OK, and then updates the session info with that response and the stored
	 * username. API errors give false.
	 */
	public static boolean getIdForLocalSession(final Context context, final Session session) {
		boolean result = false;
		try {
			final LoginRequest request = new LoginRequest();
			request.setInitialCondition(session.getSessionInfo().getInitialCondition());
			final LoginResponse response = ApiAdapter.getInstance().login(context, request, AuthStorage.getInstance(context).getUsername(), AuthStorage.getInstance(context).getPassword());
			if (response.status == LoginResponse.Status.OK) {
				result = true;
				session.updateSessionInfo(response, AuthStorage.getInstance(context).getUsername());
			} else if (response.status == LoginResponse.Status.BAD_CREDENTIALS) {
				final LoginResponse anonymousResponse = ApiAdapter.getInstance().login(context, request, QuataDexConfig.ANONYMOUS_EMAIL, "");
				if (anonymousResponse.status == LoginResponse.Status.OK) {
					result = true;
					session.updateSessionInfo(anonymousResponse, AuthStorage.getInstance(context).getUsername());
				}
			}
		} catch (final ApiInterface.ApiException e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Skips the active session's key so its files survive the cleaning.
	 */
	protected void cleanCompletedSessions() {
		for (final String session : Storage.listCompletedSessions(mContext)) {
			if (!session.equals(activeSession.getSessionInfo().getSessionKey())) {
				sessionCleaner.clean(session);
			}
		}
	}

	/**
	 * Uploads stored sessions before cleaning completed ones. Subclasses can act on the test
	 * cycles and then call this.
	 */
	protected void finalizeLogin(List testCycleList) {
		uploadStoredSessions();
		cleanCompletedSessions();
	}

	/**
	 * Unhooks the watchers only when a bootstrap configuration exists. The active session's queued
	 * packets are discarded either way.
	 */
	protected void finish() {
		if (activeSession.getSessionInfo().getBootstrap().getConfiguration() != null) {
			if (conditionWatcher != null) {
				conditionWatcher.unhookAll();
			}
		}

		activeSession.getStorage().discardPackets();
		LibLog.d(TAG, "Finished work for QuataDex client");
	}

	public Session getActiveSession() {
		return activeSession;
	}

	public ConditionWatcher getConditionWatcher() {
		return conditionWatcher;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract File[] getSessionsToUpload();

	/**
	 * Clears the stored credentials first, so a failed login leaves none behind. Credentials are
	 * stored again only on OK and never for the anonymous email.
	 */
	public LoginResponse login(Context context, String username, String password) {
		LoginResponse response;
		AuthStorage.getInstance(context).clean();

		try {
			LoginRequest request = new LoginRequest();
			request.setInitialCondition(activeSession.getSessionInfo().getInitialCondition());
			response = ApiAdapter.getInstance().login(context, request,
					username, password);
			if (response.status == LoginResponse.Status.OK) {
				if (!QuataDexConfig.ANONYMOUS_EMAIL.equals(username)) {
					AuthStorage.getInstance(context).setAuth(username, password);
				}

				SessionInfo sessionInfo = activeSession.getSessionInfo();
				// A local session is kept and updated for any user. Only a non-local session owned
				// by a different user is replaced by a fresh one.
				if (!sessionInfo.isLocal() && !sessionInfo.getUser().equals(username)) {
					// authenticated user has changed
					LibLog.d(TAG, "Creating new session as user has changed");
					activeSession = Session.fromApi(mContext);
				}

				activeSession.updateSessionInfo(response, username);
				// The switch is queued on the executor, so finalizeLogin can run before it
				// completes.
				switchToOnlineMode(activeSession);

				finalizeLogin(response.testCycles);
			} else {
				// Any non-OK status ends the client's work through finish(). BAD_ENVIRONMENT also
				// shows a toast, posted to the UI thread since login runs on a background thread.
				if (response.status == LoginResponse.Status.BAD_ENVIRONMENT) {
					new Handler(Looper.getMainLooper()).post(new BadEnvironmentToastTask(mContext));
				}
				finish();
			}
		} catch (ApiInterface.ApiException ae) {
			// On an API error the default response is returned and its session key is copied into
			// the session info; finish() is not called on this path.
			response = LoginResponse.getDefault();
			activeSession.getSessionInfo().setSessionKey(response.sessionKey);
		}

		return response;
	}

	/**
	 * A local session is switched online and an online session flushes its stored packets. Stored
	 * sessions are uploaded in both cases.
	 */
	public void onNetworkConnection() {
		LibLog.i(TAG, "QuataDex detected network connection.");
		if (activeSession.getSessionInfo().isLocal()) {
			LibLog.d(TAG, "Active session switching to online mode");
			switchToOnlineMode(activeSession);
		} else {
			LibLog.d(TAG, "Active session flushing packets");
			activeSession.getStorage().flushPackets();
		}
		uploadStoredSessions();
	}

	public void putCondition(double timestamp, String condition) {
		if (condition == null) {
			throw new IllegalArgumentException("Condition data cannot be null.");
		}
		final ConditionMessage conditionMessage = new ConditionMessage(condition);
		conditionMessage.setTimestamp(timestamp);
		activeSession.putMessage(conditionMessage);
	}

	/**
	 * Records the data only when its filter is in the bootstrap configuration's condition filter
	 * set, and stamps it with the current time.
	 */
	public void putCondition(JSONObject data, ConditionFilters.Filter conditionFilter) {
		if (activeSession.getSessionInfo().getBootstrap()
				.getConfiguration().getConditionFilter()
				.contains(conditionFilter)) {
			final ConditionMessage msg = new ConditionMessage(
					NBSJSONObjectInstrumentation.toString(data));
			msg.setTimestamp(Common.getCurrentTimestamp());
			activeSession.putMessage(msg);
		}
	}

	public void putLog(double timestamp, String severity, String message,
			String tag, DebugInfo debugInfo) {
		// Drops the entry when the session cannot log or when the severity is below the configured
		// minimum level.
		if (activeSession.canLog()) {

			if (ConditionFilters.isLevelAtLeast(
					severity,
					activeSession.getSessionInfo().getBootstrap()
							.getConfiguration().getMinLogLevel())) {

				LogMessage logMessage = new LogMessage();
				logMessage.setTimestamp(timestamp);
				logMessage.setLevel(severity);
				logMessage.setMessage(message);
				logMessage.setTag(tag);
				logMessage.setDebugInfo(debugInfo);

				activeSession.putMessage(logMessage);
			}
		}
	}

	/**
	 * A null filter skips the configuration check, so the condition is always recorded.
	 */
	public void reportConditionChange(String condition, ConditionFilters.Filter conditionFilter) {
		if ((conditionFilter == null)
				|| (activeSession.getSessionInfo()
						.getBootstrap().getConfiguration().getConditionFilter()
						.contains(conditionFilter))) {
			putCondition(Common.getCurrentTimestamp(), condition);
		}
	}

	/**
	 * Creates a crash file in the session storage, then queues a crash message whose debug info is
	 * built from the given string.
	 */
	public void reportCrash(String message, String file) {
		Session session = getActiveSession();
		Log.i(TAG, "Reporting crash to QuataDex.");
		final CrashMessage crashMessage = new CrashMessage();
		crashMessage.setMessage(message);
		crashMessage.setDebugInfo(DebugInfo.fromString(file));
		session.getStorage().createCrashFile();
		session.putMessage(crashMessage);
	}

	/**
	 * A null throwable is ignored. Otherwise this works like the string variant, taking both the
	 * message and the debug info from the throwable.
	 */
	public void reportCrash(Throwable throwable) {
		if(throwable != null) {
			Session session = getActiveSession();
			Log.i(TAG, "Reporting crash to QuataDex.");
			final CrashMessage crashMessage = new CrashMessage();
			crashMessage.setMessage(throwable);
			crashMessage.setDebugInfo(DebugInfo.fromThrowable(throwable));
			session.getStorage().createCrashFile();
			session.putMessage(crashMessage);
		}
	}

	public abstract void scheduleLogin(String api, Version version);

	public void switchToOnlineMode(final Session session) {
		switchToOnlineModeExecutor.execute(new SwitchOnlineTask(this, session));
	}

	/**
	 * Synchronized so that callers such as login and onNetworkConnection never walk the session
	 * files together. The active session's file is skipped. A non-local session goes to the
	 * uploader when ENABLED_FOR_ONLINE_FINISHED is set; any other session is switched online
	 * through the executor.
	 */
	public synchronized void uploadStoredSessions() {
		for (File sessionFile : getSessionsToUpload()) {
			String fileName = sessionFile.getName();
			if (!fileName.equals(activeSession.getSessionInfo().getSessionKey())) {
				Session session = Session.fromDisk(mContext, sessionFile);
				LibLog.d(TAG, "Starting upload of offline session " + fileName);
				if (SessionUploader.ENABLED_FOR_ONLINE_FINISHED && !session.getSessionInfo().isLocal()) {
					sessionUploader.moveToUpload(session);
				} else {
					switchToOnlineMode(session);
				}
			}
		}
	}
}
