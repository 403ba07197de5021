package com.quatadex.android.messages;

import com.quatadex.android.protocol.JsonModel;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Common;
import com.quatadex.android.util.Protocol;

import org.json.JSONObject;

/**
 * Base class for all messages.
 */
public abstract class BaseMessage implements JsonModel {
    
    /**
     * Set at construction from Common.getCurrentTimestamp, so it marks creation rather than
     * sending. setTimestamp may overwrite it.
     */
    private double timestamp;

    public BaseMessage() {
        timestamp = Common.getCurrentTimestamp();
    }
    
    /**
     * Gets group for message.
     * @return Message group.
     */
    public abstract Protocol.MC.MessageGroup getGroup();

    /**
     * Gets timestamp of message.
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * Defines should message be send immediately.
     * @return True when message will be send immediately.
     */
    public boolean requireSendNow() {
        // IssueMessage overrides this to return true.
        return false;
    }

    /**
     * Set timestamp of message.
     * @param timestamp Message timestamp.
     */
    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Returns inner body of message
     */
    public abstract JSONObject toDataJson();
    
    /**
     * Envelope shape is {"group", "timestamp", "data"}, and subclasses change only the data part
     * through toDataJson.
     */
    @Override
    public JSONObject toJson() {
        JSONObject _msg = new JSONObject();
        JsonUtils.safePut(_msg, "group", getGroup().group);
        JsonUtils.safePut(_msg, "timestamp", timestamp);
        JsonUtils.safePut(_msg, "data", toDataJson());
        return _msg;
    }
}
