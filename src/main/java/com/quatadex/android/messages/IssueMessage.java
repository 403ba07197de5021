/*
 * Issue message that is always sent immediately. It carries a rating, a random local issue id,
 * image attachments and two JSON arrays of keys, one for original images and one for edited
 * overlays. Keys are added over time, and isFinishSend compares how many there are with an
 * expected count. toDataJson extends the base message body with both key arrays, and adds the
 * issue id only when attachments exist.
 */
package com.quatadex.android.messages;

import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueMessage extends Message {
    
    private int rating;

    private String localIssueId;
    
    private JSONArray originalHash;
    private JSONArray overlayHash;

    /**
     * Holds Attachment pairs of original and edited files; callers only see an unmodifiable view.
     */
    private List attachments;

    public IssueMessage(Protocol.MC.MessageType type) {
        super(type);
        rating = 0;
        // The random id ties attachments to this issue; it is serialized only when at least one
        // attachment exists.
        localIssueId = StringUtil.randomString();
        originalHash = new JSONArray();
        overlayHash = new JSONArray();
        attachments = new ArrayList();
    }
    
    public void addAttachment(File originalImage, File editedImage) {
        attachments.add(new Attachment(originalImage, editedImage));
    }
    
    /**
     * edited selects the overlay array; otherwise the key goes to the original array.
     */
    public void addMessageKeys(String key, boolean edited) {
        if (edited)
            JsonUtils.safePut(overlayHash, key);
        else
            JsonUtils.safePut(originalHash, key);
    }
    
    public int getAttachmentCount() {
        return attachments.size();
    }
    
    public List getAttachments() {
        return Collections.unmodifiableList(attachments);
    }
    
    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.ISSUE;
    }
    
    public String getLocalIssueId() {
        return localIssueId;
    }
    
    public int getRating() {
        return rating;
    }
    
    /**
     * True when both arrays together hold exactly taskcount keys. For example, 2 originals plus 1
     * overlay match a taskcount of 3 but not 4.
     */
    public boolean isFinishSend(int taskcount) {
        return originalHash.length() + overlayHash.length() == taskcount;
    }
    
    @Override
    public boolean requireSendNow() {
        return true;
    }
    
    public void setRating(int rate) {
        this.rating = rate;
    }
    
    @Override
    public JSONObject toDataJson() {
        JSONObject _data = super.toDataJson();
        if (getAttachmentCount() > 0)
            JsonUtils.safePut(_data, "issueid", localIssueId);
        JSONObject _keys = new JSONObject();
        JsonUtils.safePut(_keys, "original", originalHash);
        JsonUtils.safePut(_keys, "modified", overlayHash);
        JsonUtils.safePut(_data, "keys", _keys);
        return _data;
    }
}
