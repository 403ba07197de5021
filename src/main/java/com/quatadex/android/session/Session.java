/*
 * Holds one logging session: its info and the storage its messages go to. A session is either
 * built fresh, with a local key and default settings, or loaded from a persisted info file through
 * its storage. Messages are kept only while the bootstrap permission allows logging. Switching
 * online requests a server id for a local session and flushes stored packets once it is no longer
 * local.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.logic.AbstractClient;
import com.quatadex.android.logic.ConditionWatcher;
import com.quatadex.android.messages.BaseMessage;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.Bootstrap;
import com.quatadex.android.protocol.model.Permission;

import java.io.File;

import org.json.JSONObject;

@NBSInstrumented
public class Session {

	public static final String TAG = Session.class.getSimpleName();

	private SessionInfo sessionInfo;
    Storage storage = null;
    private Context mContext;


    private Session(Context pContext) {
        mContext =  pContext;
	}

	public static Session fromApi(Context pContext) {
		Session session = new Session(pContext);
		// A JSONObject condition is turned into a string through the instrumentation wrapper; any
		// other object goes through its own toString.
		Object initialCondition = ConditionWatcher.getFullCondition(pContext);
		// The condition is stored as a string. A new session gets a local key, the default
		// bootstrap and test cycle, and an empty user.
		session.sessionInfo = new SessionInfo(
            !(initialCondition instanceof JSONObject) ? initialCondition.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) initialCondition),
            SessionInfo.generateLocalSessionKey(),
            Bootstrap.getDefault(),
            TestCycle.getDefault(),
            ""
        );

		session.storage = Storage.fromApi(pContext, session.sessionInfo);
		return session;
	}

    // persisted session
	public static Session fromDisk(Context pContext, final File sessionInfoFile) {
		Session session = new Session(pContext);
		session.storage = Storage.fromDisk(pContext, sessionInfoFile);
		// The storage is created first because the session info is read from it.
		session.sessionInfo = session.storage.readSessionInfoFromDisk();
		return session;
	}

	public boolean canLog() {
		return sessionInfo.getBootstrap().permission != Permission.DONT_LOG;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public Storage getStorage() {
		return storage;
	}

	public synchronized boolean putMessage(BaseMessage msg) {
        boolean success = false;
		// Returns false without storing when logging is not allowed, the message is null or there
		// is no storage.
		if (canLog() && msg != null && storage != null) {
			storage.putMessage(msg);
            success = true;
		}
        return success;
	}

	public boolean switchToOnlineMode() {
        boolean success = false;
		final String sessionKey = getSessionInfo().getSessionKey();
        if (!storage.exists()) {
            LibLog.v(TAG, "Switching to ONLINE mode " + sessionKey + "; storage doesn't exist; ignoring");
        }
        else {
            LibLog.v(TAG, "Switching to ONLINE mode " + sessionKey);
            if (getSessionInfo().isLocal())
                AbstractClient.getIdForLocalSession(mContext, this);
            // isLocal is checked again after the id request, so packets are flushed only if the
            // session is no longer local by then and logging is allowed. true is returned whenever
            // storage exists, flushed or not.
            if (!getSessionInfo().isLocal() && canLog())
                   storage.flushPackets();
            success = true;
        }
        return success;
    }

	public void updateSessionInfo(final LoginResponse response, final String user) {
		// Keeps the initial condition and test cycle, takes the key and bootstrap from the
		// response, and writes the new info to storage.
		sessionInfo = new SessionInfo(getSessionInfo().getInitialCondition(),
				response.sessionKey,
				response.bootstrap,
				getSessionInfo().getTestCycle(),
				user);
        storage.updateSessionInfo(sessionInfo);
	}
}
