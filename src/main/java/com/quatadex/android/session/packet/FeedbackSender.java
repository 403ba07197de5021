/*
 * Posts one prepared feedback JSON object to the /cpi/pre endpoint on a separate thread and only
 * logs the outcome. Any exception thrown while sending or reading the reply is caught, so the
 * thread always ends quietly.
 */
package com.quatadex.android.session.packet;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.util.Network;

import org.json.JSONObject;

@NBSInstrumented
class FeedbackSender extends Thread {
    final PacketUploader uploader;
    final JSONObject data;

    FeedbackSender(PacketUploader upl, JSONObject data) {
        this.uploader = upl;
        this.data = data;
    }

    @Override
    public void run() {
        LibLog.d(PacketUploader.TAG, "send feedback data: " + data.toString());
        try {
            JSONObject response = new Network().sendRequest("/cpi/pre", data.toString(), null, null);
            // optInt gives 0 when "code" is absent or not numeric, so such a reply is logged as
            // success.
            int code = response.optInt("code");
            if (code == 0) {
                LibLog.d(PacketUploader.TAG, "send feedback data successfully");
            } else {
                LibLog.d(PacketUploader.TAG, "send feedback data failed");
            }
        } catch (Exception e) {
            LibLog.d(PacketUploader.TAG, "send feedback data with Exception: " + e.toString());
        }
    }

}
