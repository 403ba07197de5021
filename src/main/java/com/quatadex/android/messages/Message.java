package com.quatadex.android.messages;

import com.quatadex.android.common.DebugInfo;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Protocol;

import org.json.JSONObject;

/**
 * Base class for all messages with data.
 */
public abstract class Message extends BaseMessage {
    
    /**
     * Stays null unless set, and then "debug_info" is left out of the data body.
     */
    private DebugInfo debugInfo = null;
    
    protected String contact;
    
    protected String message;
    
    protected Protocol.MC.MessageType type;

    /**
     * The timestamp is taken in BaseMessage's constructor, so it records when the message was
     * created.
     */
    public Message(Protocol.MC.MessageType type) {
        super();
        this.type = type;
    }
    
    /**
     * Gets contact address.
     * @return Contact or null it not set.
     */
    public String getContact() {
        return contact;
    }
    
    /**
     * Gets debug info.
     * @return Debug info.
     */
    public DebugInfo getDebugInfo() {
        return debugInfo;
    }
    
    /**
     * Gets message content.
     * @return Content.
     */
    public String getMessage() {
        return message;
    }
    
    /**
     * Gets message type.
     * @return Message type.
     */
    public Protocol.MC.MessageType getType() {
        return type;
    }
    
    /**
     * Sets contact.
     * @param contact Contact.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }
    
    /**
     * Sets debug info.
     * @param debugInfo Debug info.
     */
    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }
    
    /**
     * Sets message content.
     * @param message Message content.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Builds the data body that subclasses extend by calling super and adding fields.
     */
    @Override
    public JSONObject toDataJson() {
        JSONObject _data = new JSONObject();
        // type is written with toString(), so it must be non-null by the time the message is
        // serialized.
        JsonUtils.safePut(_data, "type", type.toString());
        JsonUtils.safePut(_data, "message", message);
        JsonUtils.safePut(_data, "contact", contact);
        if (debugInfo != null) {
            JsonUtils.safePut(_data, "debug_info", debugInfo.toJson());
        }
        return _data;
    }
}
