/*
 * Request that carries a prebuilt JSON string; toJson ignores the context and returns that text
 * unchanged.
 */
package com.quatadex.android.messages;

import android.content.Context;

import com.quatadex.android.protocol.Request;

public class MessagesRequest implements Request {

    String json;
    
    public MessagesRequest(String json) {
        this.json = json;
    }

    @Override
    public String toJson(Context context) {
        return json;
    }
}
