/*
 * Describes one session (initial condition, session key, bootstrap data, test cycle and user) and
 * persists it as JSON in a file. readFromFile parses a file into an instance and falls back to a
 * fresh local session when the file is empty or not valid JSON; writeToFile overwrites the file
 * with toJson output. Keys starting with the local prefix mark sessions generated on the device,
 * which isLocal detects, and setSessionKey can later replace such a key but refuses an empty one.
 * equals and hashCode both cover all five fields.
 */
package com.quatadex.android.common;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.model.Bootstrap;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SessionInfo {

    private static final String TAG = SessionInfo.class.getSimpleName();

    public static final String DEFAULT_INITIALCONDITION = "";
    /**
     * Prefix of keys made on the device by generateLocalSessionKey; isLocal tests for it.
     */
    private static final String SESSION_LOCAL_PREFIX = "$local$";

    private static final String INITIALCONDITION_KEY = "initialCondition";
    private static final String TEST_CYCLE_KEY = "testCycle";
    private static final String SESSION_KEY = "sessionKey";
    private static final String BOOTSTRAP_KEY = "bootstrap";
    private static final String USER_KEY = "user";

    /**
     * These initializers are overwritten by the only constructor, which assigns every field from
     * its arguments, null included.
     */
    private String initialCondition = DEFAULT_INITIALCONDITION;
    private TestCycle testCycle = TestCycle.getDefault();
    private String sessionKey;
    private Bootstrap bootstrap = Bootstrap.getDefault();
    private String user = "";



    public SessionInfo(String initialCondition, String sessionKey, Bootstrap bootstrap,
            TestCycle testCycle, String user) {
        this.initialCondition = initialCondition;
        this.sessionKey = sessionKey;
        this.bootstrap = bootstrap;
        this.testCycle = testCycle;
        this.user = user;
    }

    /**
     * Missing string keys give "" through optString, and user gets an explicit "" default. A
     * missing bootstrap or testCycle object is passed to its factory as null, so that factory
     * decides the fallback.
     */
    public static SessionInfo fromJSONObject(JSONObject jsonObject) {
        String initialCondition = jsonObject.optString(INITIALCONDITION_KEY);
        String sessionKey = jsonObject.optString(SESSION_KEY);
        Bootstrap bootstrap = Bootstrap.fromJSONObject(jsonObject.optJSONObject(BOOTSTRAP_KEY));
        TestCycle testCycle = TestCycle.fromJson(jsonObject.optJSONObject(TEST_CYCLE_KEY));
        String user = jsonObject.optString(USER_KEY, "");
        return new SessionInfo(initialCondition, sessionKey, bootstrap, testCycle, user);
    }

    /**
     * The result starts with "$local$", so isLocal is true for a session built with it.
     */
    public static String generateLocalSessionKey() {
        return SESSION_LOCAL_PREFIX + StringUtil.randomString();
    }

    /**
     * Fallback used by readFromFile when the file holds no usable content.
     */
    private static SessionInfo getDefault() {
        return new SessionInfo(DEFAULT_INITIALCONDITION, generateLocalSessionKey(),
                Bootstrap.getDefault(), TestCycle.getDefault(), "");
    }

    /**
     * Ignores the random part of the key: any local key with an empty user and the default
     * bootstrap, initial condition and test cycle counts as default.
     */
    private static boolean isDefault(SessionInfo sessionInfo) {
        return sessionInfo != null
                && sessionInfo.getUser().equals("")
                && sessionInfo.isLocal()
                && sessionInfo.getBootstrap().equals(Bootstrap.getDefault())
                && sessionInfo.getInitialCondition().equals(DEFAULT_INITIALCONDITION)
                && sessionInfo.getTestCycle().equals(TestCycle.getDefault());
    }

    public static SessionInfo readFromFile(File f) {
        SessionInfo result;
        String fileContent = Files.readFile(f, 0L);

        // Null or empty content and text that throws JSONException both lead to a default local
        // session, so readFromFile does not return null.
        if (TextUtils.isEmpty(fileContent)) {
            result = SessionInfo.getDefault();
        } else {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(fileContent);
                result = SessionInfo.fromJSONObject(jsonObject);
            } catch (JSONException jsonEx) {
                result = SessionInfo.getDefault();
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SessionInfo that = (SessionInfo) o;

        // Each field is compared null-aware: two nulls match, a null and a non-null do not.
        if (bootstrap != null ? !bootstrap.equals(that.bootstrap) : that.bootstrap != null) {
            return false;
        }
        if (initialCondition != null ? !initialCondition.equals(that.initialCondition)
                : that.initialCondition != null) {
            return false;
        }
        if (sessionKey != null ? !sessionKey.equals(that.sessionKey) : that.sessionKey != null) {
            return false;
        }
        if (testCycle != null ? !testCycle.equals(that.testCycle) : that.testCycle != null) {
            return false;
        }
        if (user != null ? !user.equals(that.user) : that.user != null) {
            return false;
        }

        return true;
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    public String getInitialCondition() {
        return initialCondition;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }

    public String getUser() { return user; }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, with multiplier 31, so equal sessions share
        // a hash code.
        int result = initialCondition != null ? initialCondition.hashCode() : 0;
        result = 31 * result + (testCycle != null ? testCycle.hashCode() : 0);
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (bootstrap != null ? bootstrap.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);

        return result;
    }

    public boolean isLocal() {
        // sessionKey must not be null here. From fromJSONObject a missing key arrives as "", which
        // is not local.
        return this.sessionKey.startsWith(SESSION_LOCAL_PREFIX);
    }

    public void setSessionKey(String sessionKey) {
        // Null or empty keys are logged and ignored, keeping the previous key.
        if (TextUtils.isEmpty(sessionKey)) {
            LibLog.e(TAG, "Cannot set session key to empty one");
            return;
        }
        this.sessionKey = sessionKey;
    }

    public void setTestCycle(TestCycle testCycle) {
        this.testCycle = testCycle;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * bootstrap and testCycle serialize through their own toJson, so both must be non-null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(INITIALCONDITION_KEY, initialCondition);
            jsonObject.put(SESSION_KEY, sessionKey);
            jsonObject.put(BOOTSTRAP_KEY, bootstrap.toJson());
            jsonObject.put(TEST_CYCLE_KEY, testCycle.toJson());
            jsonObject.put(USER_KEY, user);
        } catch (JSONException e) {
            // Should not reach this since there are no null keys.
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "SessionInfo{" +
                "initialCondition='" + initialCondition + '\'' +
                ", testCycle=" + testCycle +
                ", sessionKey='" + sessionKey + '\'' +
                ", bootstrap=" + bootstrap +
                ", user='" + user + '\'' +
                '}';
    }

    public void writeToFile(File f) {
        try {
            // Append mode false truncates the file so it holds only the latest JSON; the inner
            // finally closes the writer even when write fails, and an IOException from opening,
            // writing or closing is logged instead of thrown.
            FileWriter writer = new FileWriter(f, false);

            try {
                writer.write(NBSJSONObjectInstrumentation.toString(toJson()));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            LibLog.e(TAG, "Could not write session info to file.");
        }
    }
}
