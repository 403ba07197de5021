package com.quatadex.android.protocol;

import android.content.Context;

/**
 * Request used to send information to the API
 */
public interface Request {

    /**
     * @param ctx {@link Context}
     * @return request body for using in API calls.
     */
    String toJson(Context ctx);

}
