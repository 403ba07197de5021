/*
 * Builds the JSON body for a passcode-reset request, which holds only the email. toJson puts it
 * under "email" through JsonUtils.safePut and serialises it through the instrumented JSONObject
 * toString; the context argument is not read.
 */
package com.quatadex.android.protocol.resetpasscode;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.Request;

import org.json.JSONObject;

@NBSInstrumented
public class ResetPasscodeRequest implements Request
{
    String email;

    public ResetPasscodeRequest(String email)
    {
        this.email = email;
    }

    @Override
	public String toJson(final Context context)
    {
        final JSONObject json = new JSONObject();

        JsonUtils.safePut(json, "email", email);

        return NBSJSONObjectInstrumentation.toString(json);
    }
}
