/*
 * A no-op login listener: onLoginFinished ignores the context and status, for places that need a
 * listener but want no reaction.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.protocol.login.LoginResponse;

final class EmptyLoginFinishedListener implements QaLoginHandler.OnLoginFinishedListener {

    EmptyLoginFinishedListener() {
    }

    @Override
    public void onLoginFinished(Context context, LoginResponse.Status status) {
        //Empty Implementation
    }
}
