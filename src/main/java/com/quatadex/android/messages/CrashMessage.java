/*
 * Crash report in the ISSUE group that stores a throwable as a single line made of its class name
 * and message.
 */
package com.quatadex.android.messages;

import com.quatadex.android.util.Protocol;

public class CrashMessage extends Message {

    public CrashMessage() {
        super(Protocol.MC.MessageType.CRASH);
    }
    
    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.ISSUE;
    }
    
    /**
     * Only one level of cause is unwrapped. For example, a RuntimeException wrapping an
     * IOException with the message "disk" becomes "java.io.IOException -> disk".
     */
    public void setMessage(Throwable exception) {
        if (exception.getCause() != null)
            exception = exception.getCause();
        String separator = " -> ";
        String stackTrace = exception.getClass().getName() + separator + exception.getMessage();
        setMessage(stackTrace);
    }
}
