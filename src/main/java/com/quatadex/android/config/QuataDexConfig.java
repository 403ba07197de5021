/*
 * Constants shared across the SDK: the default server base URL and path strings for the file
 * upload, feedback, login, identify and message endpoints, upload settings, message limits, a
 * crash flag and a fallback anonymous email.
 */
package com.quatadex.android.config;

public final class QuataDexConfig {

    /**
     * Also the default for Configuration.serverURL; ApplicationKeyV1 compares against it to check
     * whether an ON_PREMISE key has a custom server.
     */
    public static final String SDK_URL = "http://api.example";

    // file upload in SDK
    public static final String FILE_UPLOAD_TARGET = "/fs.action";
    public static final String FILE_UPLOAD_TAG = "sdk_android";
    public static final String FILE_UPLOAD_APIKEY = "YOUR_FILE_UPLOAD_APIKEY";
    public static final String FILE_UPLOAD_SECKEY = "YOUR_FILE_UPLOAD_SECKEY";
    public static final int FILE_UPLOAD_UID = 60;

    //QA
    public  static final String FEEDBACK_TARGET = "/cpi/pre";

    // Feedback server QA
    public static final String LOGIN_TARGET = "/bug.php?ac=login";
    public static final String IDENTIFY_TARGET = "/bug.php?ac=identify";
    public static final String MESSAGES_TARGET = "/bug.php?ac=messages";
    public static final long MAX_MESSAGES_SIZE = 819200l;
    public static final long MESSAGE_POST_INTERVAL = 60l;

    public static final boolean WITH_CRASH_SDK = true;
    public static final String ANONYMOUS_EMAIL = "anonymous@mail.example";
}
