/*
 * Sends each API call over the network as a JSON body and turns the JSON reply into a typed
 * response. Every public call goes through doRequestWithLogs. It serializes the Request with a
 * Context and posts it with Network to a call target. It can log the body and the reply, and it
 * wraps any IOException in an ApiException. Each public method then hands the JSONObject to the
 * matching fromJson parser, except messages, which returns it raw. One shared instance is reached
 * through getInstance.
 */
package com.quatadex.android.protocol;

import android.content.Context;
import android.util.Log;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.MessagesRequest;
import com.quatadex.android.protocol.identify.IdentifyRequest;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginRequest;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeRequest;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;
import com.quatadex.android.util.Network;

import java.io.IOException;

import org.json.JSONObject;

public class ApiAdapter implements ApiInterface {

    /**
     * Created lazily by the first getInstance call; every later call returns this same object.
     */
    private static ApiAdapter mInstance;
    /**
     * Gates all three log helpers; while it is false they write nothing at all.
     */
    private static boolean LOG_API = false;

    private ApiAdapter() {
    }

    public static ApiAdapter getInstance() {
        if (mInstance == null) {
            mInstance = new ApiAdapter();
        }
        return mInstance;
    }

    private void logError(String callTarget, Exception e) {
        if (LOG_API) {
            LibLog.i(API, "Exception from: " + callTarget);
            LibLog.i(API, Log.getStackTraceString(e));
        }
    }

    private void logRequest(String callTarget, String body) {
        if (LOG_API) {
            LibLog.i(API, "Request to: " + callTarget);
            LibLog.i(API, "With body:");
            LibLog.i(API, body);
        }
    }

    private void logResponse(String callTarget, String response) {
        if (LOG_API) {
            LibLog.i(API, "Return from: " + callTarget);
            LibLog.i(API, "With response:");
            LibLog.i(API, response);
        }
    }

    /**
     * Logging wraps the network call, so a failed send logs the request body and the exception but
     * no response. Only IOException is caught here. The credentials go straight to Network and may
     * be null.
     */
    JSONObject doRequestWithLogs(final Context ctx, String callTarget, Request request, String user, String psw) throws ApiException {
        try {
            String jsonBody = request.toJson(ctx);
            logRequest(callTarget, jsonBody);
            JSONObject response = new Network().sendRequest(callTarget, jsonBody, user, psw);
            // String.valueOf turns a null reply into the text "null" instead of throwing.
            logResponse(callTarget, String.valueOf(response));
            return response;
        } catch (IOException e) {
            logError(callTarget, e);
            throw new ApiException(e);
        }
    }

    @Override
    public IdentifyResponse identify(Context ctx, IdentifyRequest request) throws ApiException {
        // Identify is sent without credentials, so both user and password are passed as null.
        return IdentifyResponse.fromJson(doRequestWithLogs(ctx, "/bug.php?ac=identify", request, null, null));
    }

    @Override
    public LoginResponse login(Context ctx, LoginRequest request, String user, String psw) throws ApiException {
        return LoginResponse.fromJson(doRequestWithLogs(ctx, "/bug.php?ac=login", request, user, psw));
    }

    @Override
    public JSONObject messages(Context ctx, String json, String user, String psw) throws ApiException {
        return doRequestWithLogs(ctx, "/bug.php?ac=messages", new MessagesRequest(json), user, psw);
    }

    @Override
    public ResetPasscodeResponse resetPasscode(Context ctx, String url, String email) throws ApiException {
        // Unlike the other calls, the target comes from the caller rather than a fixed path, and
        // no credentials are sent.
        return ResetPasscodeResponse.fromJson(doRequestWithLogs(ctx, url, new ResetPasscodeRequest(email), null, null));
    }

}
