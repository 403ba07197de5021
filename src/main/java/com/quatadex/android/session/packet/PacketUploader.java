/*
 * Uploads queued session packets to the server on one background thread. put wraps each packet
 * file and its message in an UploadTask on a single-thread executor, so uploads run one at a time
 * in submission order. Each task first tries the issue path: attachments are uploaded one by one,
 * and once the issue reports completion a feedback request with device details goes out on its own
 * thread and the packet is deleted. Otherwise the packet text becomes a messages request with the
 * session key, and it is discarded only after the server accepts it and any attachments listed
 * under upload_urls have uploaded.
 */
package com.quatadex.android.session.packet;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.BaseMessage;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.protocol.ApiAdapter;
import com.quatadex.android.protocol.ApiInterface;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.session.Storage;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Network;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.TUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PacketUploader {
    /**
     * Shared with FeedbackSender so both classes log under the same tag.
     */
    static final String TAG = PacketUploader.class.getSimpleName();
    /**
     * Assigned by sendPacket before buildPacketRequest runs; formatRequestJson reads the session
     * key and test cycle from it.
     */
    SessionInfo sessionInfo = null;

    private Context mContext;
    private ExecutorService executorService;
    Storage storage;

    public PacketUploader(Context ctx, Storage storage) {
        // Tasks queued through put never overlap, so sessionInfo is written and read by one upload
        // at a time.
        executorService = Executors.newSingleThreadExecutor();
        mContext = ctx;
        this.storage = storage;
    }

    /**
     * Handles only an IssueMessage with a packet still on disk (one queued twice is handled once);
     * any other input, and an issue with an attachment that failed to upload, returns false.
     * Feedback is sent once every attachment has been uploaded, and at once for an issue without
     * attachments.
     */
    private boolean sendIssuePacket(Context ctx, File packet, BaseMessage message) {
        if (null != packet && packet.exists() && message instanceof IssueMessage) {
            IssueMessage issue = (IssueMessage) message;
            // upload attachments
            List<Attachment> attachments = storage.getAttachments(issue.getLocalIssueId());
            // Counted before any upload, so it covers every stored attachment, including ones
            // whose upload later fails.
            final int fileCount = attachments.size();
            // The packet file name doubles as the packet id sent with the feedback.
            final String packetId = packet.getName();

            LibLog.d(TAG, "Uploading " + fileCount + " attachments(s)");
            if (!attachments.isEmpty()) {
                // Finalize attachments
                for (Attachment attachment : attachments) {
                    attachment.mergeOverlay();
                }

                for (Attachment attachment : attachments) {
                    // The flag returned here travels with the short URL into addMessageKeys.
                    boolean isFront = attachment.mergeOverlay();
                    File file = attachment.getScreenshot();

                    try {
                        JSONObject result = new Network().doUploadFile(file);
                        LibLog.d(TAG, "response = " + result.toString());
                        // Only code 0 records the key and deletes the attachment. A missing code
                        // or data field throws JSONException, which the catch treats like any
                        // upload error; either way the loop moves on to the next attachment.
                        if (result.getInt("code") == 0) {
                            // The key is read from data.fileinfo.shortUrl in the upload reply.
                            JSONObject fileInfo = result.getJSONObject("data").getJSONObject("fileinfo");
                            String shortUrl = fileInfo.getString("shortUrl");
                            issue.addMessageKeys(shortUrl, isFront);
                            attachment.delete();
                        }else{
                            LibLog.d(TAG, "send files failed");
                        }

                    } catch (Exception e) {
                        LibLog.d(TAG, "Error while uploading attachments", e);
                    }
                }
            }
            // Feedback goes out when the issue reports completion for fileCount files. After a
            // failed upload the packet is kept and false hands it to the messages endpoint.
            if (issue.isFinishSend(fileCount)) {
                sendFeedBack(issue, packetId);
                // delete the packet
                storage.discardPackets(packet);
                return true;
            }
        }
        return false;
    }

    /******************************************************************************************
     * INTERNALS
     ******************************************************************************************/
    private boolean sendPacket(Context ctx, File packet, String username, String password) {
        // Checking if there is anything to send
        if (null == packet) {
            return false;
        }

        // Re-read for every packet; formatRequestJson depends on this assignment.
        sessionInfo = storage.readSessionInfoFromDisk();
        if (sessionInfo.isLocal()) {
            // A local session leaves the packet on disk rather than discarding it.
            LibLog.e(TAG, "Skipping packet " + packet + " because session is local");
            return false;
        }

        // Processing and formatting packet JSON
        String json = buildPacketRequest(packet);
        if (json == null) {
            // A packet that cannot be formatted is discarded
            LibLog.e(TAG, "Unable to build packet request for " + packet);
            storage.discardPackets(packet);
            return false;
        }

        // Sending packet JSON to server (and receiving response as JSON object)
        JSONObject response = sendPacketRequest(ctx, json, username, password);
        if (response == null) {
            // No response; the packet is kept for a later attempt
            LibLog.e(TAG, "Error while sending packet " + packet + "; will try again later");
            return false;
        }

        // Processing server JSON response
        boolean shouldDiscard = processPacketResponse(response, packet);
        if (shouldDiscard) {
            storage.discardPackets(packet);
        }

        // The caller ignores this value; discarding has already been done here when needed.
        return shouldDiscard;
    }

    /**
     * Returns null for an empty or unreadable file. formatMessagesArray never returns null, so
     * contents that fail to parse still give a request with an empty messages array.
     */
    private String buildPacketRequest(File packet) {
        // Reading contents of the packet
        String packetContents = Files.readFile(packet, 0);

        // Checking if it is null or empty
        if (TextUtils.isEmpty(packetContents)) {
            return null;
        }

        // Converting packet to JSON
        JSONArray messages = formatMessagesArray(packetContents, packet);

        return messages == null ? null : formatRequestJson(messages, packet);
    }

    /**
     * Only the non-null branch is reached from sendPacket, which has already rejected a null
     * response.
     */
    private boolean processPacketResponse(JSONObject response, File packet) {
        if (response != null) {
            return processSuccessfulPacketResponse(response);
        } else {
            LibLog.w(TAG, "Invalid response from the server while sending packet " + packet.getName());
            return false;
        }
    }

    /**
     * Adds a "device" object to json and does nothing for a null json. Disk and SD sizes are
     * parsed as floats; a failure there just leaves that key out.
     */
    private void putDeviceInfo(JSONObject json) {
        if(json!=null){
            JSONObject deviceinfo = new JSONObject();
            JsonUtils.safePut(deviceinfo, "und", MyApplication.mConfiguration.deviceID);
            JsonUtils.safePut(deviceinfo, "model", Build.MODEL);
            JsonUtils.safePut(deviceinfo, "sysver", Build.VERSION.RELEASE);
            JsonUtils.safePut(deviceinfo, "sysname", 2);

            // ram
            JSONObject ram = new JSONObject();
            String totalMem = TUtils.getTotalMemory();
            if (!TextUtils.isEmpty(totalMem)) {
                JsonUtils.safePut(ram, "total", Float.parseFloat(totalMem));
            }
            JsonUtils.safePut(ram, "free", TUtils.getAvailMemory(mContext));
            JsonUtils.safePut(deviceinfo, "ram", ram);

            // rom
            JSONObject rom = new JSONObject();
            try {
                String totalSize = TUtils.getDiskTotalSpace();
                if (!TextUtils.isEmpty(totalSize)) {
                    JsonUtils.safePut(rom, "total", Float.parseFloat(totalSize));
                }
            } catch (Exception ignore) {
            }
            try {
                String freeSize = TUtils.getDiskFreeSpace();
                if (!TextUtils.isEmpty(freeSize)) {
                    JsonUtils.safePut(rom, "free", Float.parseFloat(freeSize));
                }
            } catch (Exception ignore) {
            }
            JsonUtils.safePut(deviceinfo, "rom", rom);

            // sd
            JSONObject sd = new JSONObject();
            try {
                String totalSize = TUtils.getSdCardTotalSpace();
                if (!TextUtils.isEmpty(totalSize)) {
                    JsonUtils.safePut(sd, "total", Float.parseFloat(totalSize));
                }
            } catch (Exception ignore) {
            }
            try {
                String freeSize = TUtils.getSdCardFreeSpace();
                if (!TextUtils.isEmpty(freeSize)) {
                    JsonUtils.safePut(sd, "free", Float.parseFloat(freeSize));
                }
            } catch (Exception ignore) {
            }
            JsonUtils.safePut(deviceinfo, "sd", sd);

            // network
            JSONObject network = new JSONObject();
            int type = TUtils.getNetworkMainType(mContext);
            // A main type of 0 leaves network.type out while the carrier details are still added.
            if (type != 0) {
                JsonUtils.safePut(network, "type", type);
            }
            JSONObject carrier = new JSONObject();
            JsonUtils.safePut(carrier, "isp", TUtils.getNetWorkOperatorCode(mContext));
            JsonUtils.safePut(carrier, "type", TUtils.getNetWorkType(mContext));
            JsonUtils.safePut(network, "carrier", carrier);
            JsonUtils.safePut(deviceinfo, "network", network);

            // other system status
            JsonUtils.safePut(deviceinfo, "battery", (float) TUtils.getLastBattery(mContext));
            JsonUtils.safePut(deviceinfo, "power", TUtils.isCharging(mContext));
            JsonUtils.safePut(deviceinfo, "root", TUtils.isRooted());
            JsonUtils.safePut(deviceinfo, "rotate", TUtils.getShakeOrientation(mContext));

            // location
            JSONObject location = new JSONObject();
            Location loc = TUtils.getLocation(mContext);
            // The location object is attached only when a fix is returned; "lot" holds longitude
            // and "lat" latitude.
            if (loc != null) {
                JsonUtils.safePut(location, "lot", loc.getLongitude());
                JsonUtils.safePut(location, "lat", loc.getLatitude());
                JsonUtils.safePut(deviceinfo, "location", location);
            }

            // finally put it into the request
            JsonUtils.safePut(json, "device", deviceinfo);
        }
    }
    /**
     * Holds the credentials read when the packet was queued, so a later credential change does not
     * reach a task already waiting in the queue.
     */
    class UploadTask implements Runnable {

        String username, password;
        File file;
        BaseMessage message;
        private Context context;

        UploadTask(Context ctx, String username, String password, File packet,
                   BaseMessage message) {
            this.username = username;
            this.password = password;
            this.file = packet;
            this.message = message;
            this.context = ctx;
        }

        /**
         * An issue packet takes the issue path; any other packet goes to the messages endpoint.
         */
        @Override
        public void run() {
            if (!sendIssuePacket(context, file, message)) {
                // Its boolean is not used; sendPacket itself decides whether the packet is
                // discarded or kept.
                sendPacket(context, file, username, password);
            }
        }
    }


    /**
     * Builds the feedback body from the app version code (as a string) and name, api key, packet
     * id, a one-element messages array with the issue JSON, user data, system logs, the optional
     * step trace and device info. It then returns without waiting for the reply.
     */
    private void sendFeedBack(IssueMessage issue, String packetId) {
        if (issue == null) {
            return;
        }
        Version ver = SystemMy.getApplicationVersion(mContext);
        JSONObject usrJson = new JSONObject();

        JsonUtils.safePut(usrJson, "version_code", "" + ver.getNumber());
        JsonUtils.safePut(usrJson, "app_version", ver.getName());
        JsonUtils.safePut(usrJson, "appkey", MyApplication.mConfiguration.apiKey);
        JsonUtils.safePut(usrJson, "packetid", packetId);

        JSONArray messagesj = new JSONArray();
        JsonUtils.safePut(messagesj, issue.toJson());
        JsonUtils.safePut(usrJson, "messages", messagesj);

        JsonUtils.safePut(usrJson, "user_data", MyApplication.mConfiguration.getUserData());

        JsonUtils.safePut(usrJson, "logs", TUtils.getSysLogInfo());

        JSONArray steps = MyApplication.mConfiguration.getStepTrace();
        if (steps != null) {
            JsonUtils.safePut(usrJson, "operatetrace", steps);
        }

        putDeviceInfo(usrJson);

        // Its result does not affect the packet, which sendIssuePacket deletes right after this
        // returns.
        new FeedbackSender(this, usrJson).start();
    }


    /******************************************************************************************
     * UTILITY METHODS
     ******************************************************************************************/
    protected JSONArray convertUploadUrls(JSONObject uploadLocations, String key) throws JSONException {
        // An array value is returned as it is. A single string is prefixed and wrapped; for
        // example "/a/b" becomes ["/fs.action/a/b"]. A missing key throws JSONException.
        JSONArray arr;
        if (uploadLocations.get(key) instanceof JSONArray) {
            arr = uploadLocations.getJSONArray(key);
        } else {
            arr = new JSONArray();
            arr.put("/fs.action" + uploadLocations.getString(key));
        }
        return arr;
    }

    /**
     * Treats the contents as comma-separated JSON objects with an optional trailing comma. For
     * example, '{"a":1},{"b":2},' is trimmed to '{"a":1},{"b":2}' and wrapped as
     * '[{"a":1},{"b":2}]'. Contents shorter than 2 characters, or text that fails to parse, give
     * an empty array instead of null.
     */
    JSONArray formatMessagesArray(String packetContents, File packet) {
        JSONArray messages;
        if (packetContents.length() < 2) {
            messages = new JSONArray();
        } else {
            String json = packetContents.trim();
            if (json.charAt(json.length() - 1) == ',') {
                json = json.substring(0, json.length() - 1);
            }
            json = "[" + json + "]";
            try {
                messages = new JSONArray(json);
            } catch (JSONException e) {
                messages = new JSONArray();
            }
        }

        return messages;
    }

    /**
     * The request carries packet_id (the file name), session_key and messages, plus
     * ut_test_cycle_id only for a non-default test cycle. Any exception is logged and yields null,
     * which makes sendPacket discard the packet.
     */
    String formatRequestJson(JSONArray messages, File packet) {
        String json = null;
        try {
            JSONObject request = new JSONObject();
            JsonUtils.safePut(request, "packet_id", packet.getName());
            JsonUtils.safePut(request, "session_key", sessionInfo.getSessionKey());
            TestCycle testCycle = sessionInfo.getTestCycle();
            if (testCycle != null && !TestCycle.getDefault().equals(testCycle)) {
                JsonUtils.safePut(request, "ut_test_cycle_id", testCycle.getId());
            }
            JsonUtils.safePut(request, "messages", messages);

            json = request.toString();
            Log.i(TAG, "packet ok");
        } catch (Exception e) {
            Log.w(TAG, "packet failed", e);
        }
        return json;
    }

    /******************************************************************************************
     * SENDING METHODS
     ******************************************************************************************/
    boolean processSuccessfulPacketResponse(JSONObject response) {
            // No upload_urls object, or an empty one, means nothing more to send, so the packet
            // may be discarded. Otherwise the result tells whether every listed attachment
            // uploaded, and a failure keeps the packet.
            JSONObject uploadLocations = response.optJSONObject("upload_urls");
            if (uploadLocations == null|| uploadLocations.length() <= 0) {
                return true;
            } else {
                boolean allSucceeded = sendAttachments(uploadLocations);
                if (allSucceeded) {
                    return true;
                } else {
                    return false;
                }
            }
    }

    public void put(File packet, BaseMessage message) {
        // Queue the upload on the single-thread executor
        executorService.execute(new UploadTask(mContext, AuthStorage.getInstance(mContext).getUsername(), AuthStorage.getInstance(mContext).getPassword(), packet, message));
    }

    Protocol.SC.StatusType retrievePacketResponseStatus(JSONObject response) {
        // A missing status falls back to the name of INTERNAL_ERROR before conversion.
        String statusString = response.optString("status", Protocol.SC.StatusType.INTERNAL_ERROR.name());
        return Protocol.SC.StatusType.fromString(statusString);
    }

    /**
     * Walks each message id in upload_urls and stops at the first failure; a malformed entry also
     * returns false. Messages handled before a failure have already had their attachments passed
     * to deleteMessageAttachments.
     */
    protected boolean sendAttachments(JSONObject uploadLocations) {
        try {
            Iterator<String> iterator = uploadLocations.keys();
            while (iterator.hasNext()) {
                String localId = iterator.next();
                if (!sendMessageAttachments(uploadLocations, localId)) {
                    // In case of failure on one or more attachments, stop and return false
                    return false;
                } else {
                    LibLog.d(TAG, "Uploaded attachments for message " + localId);
                }
            }
            return true;
        } catch (JSONException e) {
            LibLog.e(TAG, "Error while parsing upload_urls section of server response");
            return false;
        }
    }

    /**
     * Uploads all of a message's stored attachments against its URLs in one uploadFiles call. The
     * attachments are handed to deleteMessageAttachments only after that call succeeds, or at once
     * when there are none.
     */
    protected boolean sendMessageAttachments(JSONObject uploadLocations, String localId) throws JSONException {
        JSONArray uploadUrls = convertUploadUrls(uploadLocations, localId);

        final List<Attachment> attachments = storage.getAttachments(localId);

        LibLog.d(TAG, "Uploading " + attachments.size() + " attachments(s)");
        if (!attachments.isEmpty()) {
            // Finalize attachments
            for (Attachment attachment : attachments) {
                attachment.mergeOverlay();
            }

            if (!new Network().uploadFiles(uploadUrls, attachments)) {
                LibLog.e(TAG, "Error while uploading attachments");
                return false;
            }
        }
        storage.deleteMessageAttachments(attachments);
        return true;
    }

    /**
     * An ApiException yields null, which sendPacket reads as no response, keeping the packet for a
     * later attempt.
     */
    JSONObject sendPacketRequest(Context ctx, String packetJson, String username, String password) {
        JSONObject response = null;
        try {
            response = ApiAdapter.getInstance().messages(ctx, packetJson, username, password);
        } catch (ApiInterface.ApiException ignored) {
        }
        return response;
    }
}
