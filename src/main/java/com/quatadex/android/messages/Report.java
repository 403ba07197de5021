/*
 * Process-wide singleton that gathers the report being built: description, contact, rating, a list
 * of screenshot items, and callbacks waiting for a screenshot. broadcast passes a file name to
 * every registered callback and then drops them all, so each registration fires once. Two builders
 * turn the gathered fields into an IssueMessage, one for feedback and one for problems, attaching
 * each item's screenshot and optional overlay.
 */
package com.quatadex.android.messages;

import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.util.Protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Report {

    private static Report mInstance;

    public String description;
    public String contact;
    public List reportItems;
    public int rating;
    /**
     * Holds ScreenshotDoneCallback instances; because it is a set, registering the same callback
     * twice keeps only one entry.
     */
    Set callbacks;
    
    private Report() {
        description = "";
        contact = "";
        reportItems = new ArrayList();
        callbacks = new HashSet();
    }

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static Report getInstance() {
        if (mInstance == null)
            mInstance = new Report();
        return mInstance;
    }
    
    public void add(ReportItem item) {
        reportItems.add(item);
    }

    /**
     * register and unregister share this lock, so they wait until the callbacks have been notified
     * and cleared.
     */
    public synchronized void broadcast(String fileName){
        for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
            final ScreenshotDoneCallback cb = (ScreenshotDoneCallback) iterator.next();
            cb.refresh(fileName);
        }
        // Callbacks are dropped after notification, so they must register again to hear about the
        // next screenshot.
        callbacks.clear();
    }

    /**
     * Resets every field to its constructor state, sets rating back to 0, and discards pending
     * callbacks.
     */
    public synchronized void clear() {
        description = "";
        contact = "";
        rating = 0;
        reportItems.clear();
        callbacks.clear();
    }
    
    /**
     * Feedback carries no contact. With simple set, only the first item's screenshot and its
     * overlay are attached, so reportItems must not be empty or get(0) throws.
     */
    public IssueMessage getIssueMessageForFeedback(boolean simple) {
        IssueMessage msg = new IssueMessage(Protocol.MC.MessageType.FEEDBACK);
        msg.setMessage(description);
        msg.setRating(rating);
        if (simple) {
            ReportItem item = (ReportItem) reportItems.get(0);
            msg.addAttachment(new File(item.screenshotPath),
                    item.overlayPath == null ? null : new File(item.overlayPath));
        }
        return msg;
    }
    
    public IssueMessage getIssueMessageForProblem(Protocol.MC.MessageType msgType) {
        IssueMessage msg = new IssueMessage(msgType);
        msg.setMessage(description);
        msg.setContact(contact);
        // Every item is attached in list order, and the contact is included, unlike in the
        // feedback message.
        for (Iterator iterator = reportItems.iterator(); iterator.hasNext();) {
            ReportItem item = (ReportItem) iterator.next();
            msg.addAttachment(new File(item.screenshotPath),
                    item.overlayPath == null ? null : new File(item.overlayPath));
        }
        return msg;
    }


    public synchronized void register(ScreenshotDoneCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Removal matches items by screenshot path only, through ReportItem.equals.
     */
    public boolean remove(ReportItem report) {
        return reportItems.remove(report);
    }
    
    public synchronized void unregister(ScreenshotDoneCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Items are equal when their screenshot paths match, whatever their overlays, and hashCode
     * agrees so sets and lists treat them consistently.
     */
    public static class ReportItem {

        public String screenshotPath = "";

        /**
         * Stays null when there is no overlay; the message builders then pass a null edited file
         * to addAttachment.
         */
        public String overlayPath = null;
        
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ReportItem oItem = (ReportItem) o;
            return screenshotPath.equals(oItem.screenshotPath);
        }
        
        @Override
        public int hashCode() {
            return screenshotPath.hashCode();
        }
    }
}
