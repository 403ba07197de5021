/*
 * Declares the four API calls that ApiAdapter and NoInternetApiAdapter both implement, plus the
 * log tag and the exception type they share.
 */
package com.quatadex.android.protocol;

import android.content.Context;

import com.quatadex.android.protocol.identify.IdentifyRequest;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginRequest;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;

import java.io.IOException;

import org.json.JSONObject;

/**
 * QuataDex API
 */
public interface ApiInterface {

    /**
     * Log tag used by both adapters for everything they write.
     */
    public final static String API = "QuataDex_API";

    /**
     * Shared instance whose calls all fail at once, for use when network access is not permitted.
     */
    public final static ApiInterface NO_INTERNET_INTERFACE = new NoInternetApiAdapter();

    IdentifyResponse identify(Context ctx, IdentifyRequest request) throws ApiException;

    LoginResponse login(Context ctx, LoginRequest request, String user, String psw) throws ApiException;

    JSONObject messages(Context ctx, String json, String user, String psw) throws ApiException;

    ResetPasscodeResponse resetPasscode(Context ctx, String url, String email) throws ApiException;

    /**
     * Extends IOException, so callers that catch IOException also catch API failures; it either
     * wraps a cause or carries a message.
     */
    public class ApiException extends IOException {

        public ApiException(Exception e) {
            super(e);
        }

        public ApiException(String msg) {
            super(msg);
        }
    }

}
