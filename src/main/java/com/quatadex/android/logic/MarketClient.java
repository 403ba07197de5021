/*
 * A client that logs in anonymously and uploads only crashed sessions. After login it hooks each
 * condition filter from the bootstrap configuration except LOCATION. This happens only if the
 * session can log and both the configuration and its filter set exist. It then runs the base
 * upload and cleanup.
 */
package com.quatadex.android.logic;

import android.content.Context;

import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.LoginHandler;
import com.quatadex.android.session.Storage;

import java.io.File;
import java.util.List;
import java.util.Set;

public class MarketClient extends AbstractClient {

	LoginHandler loginHandler;

	public MarketClient(final Context context) {
		super(context);
		loginHandler = new LoginHandler(context, this);
	}

	@Override
	public void finalizeLogin(final List testCycleList) {
		if (activeSession.canLog() && conditionWatcher != null
				&& activeSession.getSessionInfo().getBootstrap().getConfiguration() != null
				&& activeSession.getSessionInfo().getBootstrap().getConfiguration()
						.getConditionFilter() != null) {
			// hook selected modules
			for (ConditionFilters.Filter conditionFilter : (Set<ConditionFilters.Filter>) activeSession
					.getSessionInfo().getBootstrap().getConfiguration().getConditionFilter()) {
				// LOCATION is never hooked here, even when the configuration lists it.
				if (conditionFilter != ConditionFilters.Filter.LOCATION) {
					conditionWatcher.hook(conditionFilter);
				}
			}
		}
		// Runs after the hooking, so the base upload and cleaning follow it.
		super.finalizeLogin(testCycleList);
	}

	@Override
	public File[] getSessionsToUpload() {
		return Storage.listCrashedSessions(mContext);
	}

	@Override
	public void scheduleLogin(final String api, final Version revision) {
		// The api and revision arguments are not used; login always goes out with the anonymous
		// email and an empty password.
		loginHandler.login(QuataDexConfig.ANONYMOUS_EMAIL, "");
	}
}
