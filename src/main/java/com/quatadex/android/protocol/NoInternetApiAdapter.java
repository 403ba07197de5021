/*
 * Implements every API call as an immediate failure. Each method logs the call name and the
 * missing INTERNET permission, then throws an ApiException with that message, without touching the
 * network. Callers reach it through ApiInterface.NO_INTERNET_INTERFACE.
 */
package com.quatadex.android.protocol;

import android.content.Context;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.identify.IdentifyRequest;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginRequest;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;

import org.json.JSONObject;

final class NoInternetApiAdapter implements ApiInterface {

    /**
     * Logs unconditionally, unlike ApiAdapter, whose logging depends on its LOG_API flag.
     */
    void logUnavailableCall(String callTarget) {
        LibLog.i(API, "Can't run target: " + callTarget);
        LibLog.i(API, "Missing android.permission.INTERNET permission");
    }

    @Override
    public IdentifyResponse identify(Context ctx, IdentifyRequest request) throws ApiException {
        // The label is only written to the log; it is not the path that ApiAdapter posts to.
        logUnavailableCall("device/identify");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public LoginResponse login(Context ctx, LoginRequest request, String user, String psw) throws ApiException {
        logUnavailableCall("device/login");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public JSONObject messages(Context ctx, String json, String user, String psw) throws ApiException {
        logUnavailableCall("device/messages");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public ResetPasscodeResponse resetPasscode(Context ctx, String url, String email) throws ApiException {
        // The caller's url is ignored here, so the log shows this fixed label instead.
        logUnavailableCall("resetpasscode");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }
}
