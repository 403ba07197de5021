/*
 * Log entry in the LOG group, typed DEBUG, that adds a tag and a log level to the base message
 * body.
 */
package com.quatadex.android.messages;

import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Protocol;

import org.json.JSONObject;

public class LogMessage extends Message {

    private Protocol.MC.LogLevel level;
    
    private String tag;
    
    public LogMessage() {
        super(Protocol.MC.MessageType.DEBUG);
    }
    
    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.LOG;
    }

    public Protocol.MC.LogLevel getLevel() {
        return level;
    }
    
    public String getTag() {
        return tag;
    }
    
    /**
     * The level arrives as text and is converted by LogLevel.fromString, so later reads return the
     * enum value.
     */
    public void setLevel(String level) {
        this.level = Protocol.MC.LogLevel.fromString(level);
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public JSONObject toDataJson() {
        JSONObject _data = super.toDataJson();
        JsonUtils.safePut(_data, "tag", tag);
        // The level must be set before serializing, because level.level dereferences it and an
        // unset level throws NullPointerException.
        JsonUtils.safePut(_data, "level", level.level);
        return _data;
    }
}
