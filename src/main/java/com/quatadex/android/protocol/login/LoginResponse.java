/*
 * Holds the parsed result of a login call: a status code and, only when that status is OK, a
 * session key, a Bootstrap configuration and a list of test cycles. fromJson turns the server's
 * JSON into this object. getDefault builds a fully populated OK response with a locally generated
 * session key and a default bootstrap, without needing a server reply. Value equality covers all
 * four fields and handles nulls.
 */
package com.quatadex.android.protocol.login;

import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.protocol.model.Bootstrap;
import com.quatadex.android.session.TestCycle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponse {

    public enum Status {
        OK,
        BAD_REQUEST,
        BAD_CREDENTIALS,
        BAD_APPLICATION,
        BAD_MODE,
        BAD_LIBRARY,
        BAD_ENVIRONMENT,
        APPLICATION_INACTIVE,
        TOO_MANY_DEVICES,
        BAD_CONDITION,
        BAD_TIMESTAMP,
        INTERNAL_ERROR,
        UNKNOWN;

        /**
         * Matches names case-insensitively, so "bad_mode" gives BAD_MODE; null or any unlisted
         * text, including "", gives UNKNOWN.
         */
        public static Status fromString(String line) {
            if (line != null) {
                for (Status status : Status.values()) {
                    if (line.equalsIgnoreCase(status.name())) {
                        return status;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public Status status;
    public String sessionKey;
    public Bootstrap bootstrap;
    /**
     * Raw list as returned by TestCycle.fromJsonArray; it stays null when the status is not OK.
     */
    public List testCycles;

    public static LoginResponse fromJson(JSONObject input) {
        LoginResponse result = new LoginResponse();
        // input must be non-null; a missing "status" key reads as "" and so becomes UNKNOWN.
        result.status = Status.fromString(input.optString("status", ""));

        // For any status other than OK, the other three fields are left null, so callers must
        // check status before reading them.
        if (result.status == Status.OK) {
            // A missing "session_key" falls back to a key generated on the device.
            result.sessionKey = input.optString("session_key", SessionInfo.generateLocalSessionKey());
            JSONObject bootstrapJsonObject = input.optJSONObject("bootstrap");
            result.bootstrap = Bootstrap.fromJSONObject(bootstrapJsonObject);
            JSONArray testCyclesArray = input.optJSONArray("ut_test_cycles");
            result.testCycles = TestCycle.fromJsonArray(testCyclesArray);
        }
        return result;

    }

    public static LoginResponse getDefault() {
        LoginResponse result = new LoginResponse();
        result.status = Status.OK;
        result.sessionKey = SessionInfo.generateLocalSessionKey();
        result.bootstrap = Bootstrap.getDefault();
        // An empty list rather than null, so code using the default response can iterate it
        // directly.
        result.testCycles = new ArrayList();
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "status=" + status +
                ", sessionKey='" + sessionKey + '\'' +
                ", bootstrap=" + bootstrap +
                ", testCycles=" + testCycles +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResponse response = (LoginResponse) o;

        if (bootstrap != null ? !bootstrap.equals(response.bootstrap) : response.bootstrap != null)
            return false;
        if (sessionKey != null ? !sessionKey.equals(response.sessionKey) : response.sessionKey != null)
            return false;
        if (status != response.status) return false;
        if (testCycles != null ? !testCycles.equals(response.testCycles) : response.testCycles != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier and treats a null field
        // as 0, so equal responses hash equally.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (bootstrap != null ? bootstrap.hashCode() : 0);
        result = 31 * result + (testCycles != null ? testCycles.hashCode() : 0);
        return result;
    }
}
