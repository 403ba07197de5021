/*
 * A no-op NewSessionListener that ignores every new session key it receives.
 */
package com.quatadex.android.session;

final class EmptyNewSessionListener implements DirectoryObserver.NewSessionListener {

    EmptyNewSessionListener() {
    }

    @Override
    public void onNewSession(String sessionKey) {
        //Empty Implementation
    }
}
