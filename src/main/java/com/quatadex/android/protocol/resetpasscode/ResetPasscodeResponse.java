/*
 * Result of a passcode-reset call: a message and an error flag. fromJson treats an "email" array
 * in the reply as a failure and takes its first entry. Otherwise it reads "detail" as a success
 * message, and missing keys give an empty message.
 */
package com.quatadex.android.protocol.resetpasscode;

import org.json.JSONObject;

public class ResetPasscodeResponse
{
    public String message;
    public boolean error;

    public ResetPasscodeResponse(String message, boolean error)
    {
        this.message = message;
        this.error = error;
    }

    public static ResetPasscodeResponse fromJson(JSONObject json)
    {
        if (json.optJSONArray("email") == null)
        {
            return new ResetPasscodeResponse(json.optString("detail", ""), false);
        }
        else
        {
            return new ResetPasscodeResponse(json.optJSONArray("email").optString(0, ""), true);
        }
    }
}
