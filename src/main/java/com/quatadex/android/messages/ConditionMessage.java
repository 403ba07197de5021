/*
 * Message in the CONDITION group whose data body is a condition tree parsed from a JSON string.
 */
package com.quatadex.android.messages;

import com.quatadex.android.util.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionMessage extends BaseMessage {
    
    private JSONObject conditionJson;
    
    /**
     * Null input throws. Malformed JSON, however, is swallowed, which leaves conditionJson null so
     * toDataJson returns null.
     */
    public ConditionMessage(String string) {
        if (string == null)
            throw new IllegalArgumentException("Condition tree must not be null");
        try {
            this.conditionJson = new JSONObject(string);
        } catch (JSONException e) { }
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.CONDITION;
    }

    @Override
    public JSONObject toDataJson() {
        return conditionJson;
    }
}
