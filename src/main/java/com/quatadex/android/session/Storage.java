/*
 * Owns one session's directory, named by the session key and kept inside the sessions folder of
 * the app's files dir. It routes JSON messages into packet files there through MessageWriter and
 * hands those files to PacketUploader. putMessage writes each message and flushes all packets when
 * the writer returns a file, a minute has passed since the last flush, or the message demands it.
 * getMessageFiles closes the current packet first so that listings include it. Static helpers list
 * session directories by state: completed (no messages files), crashed (has_crash present) and
 * current (messages present). storageDirectory is shared state: renames and moves update it, and a
 * successful cleanup sets it to null, after which several methods return empty results.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.BaseMessage;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.session.packet.PacketUploader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class Storage {

    private static final String TAG = Storage.class.getSimpleName();

    private static final String SESSIONS_DIR = "QuataDex_sessions";
    private static final String SESSION_INFO_FILE = "session_info";
    private static final String MESSAGES_PREFIX = "messages";
    private static final String CRASH_FILE = "has_crash";
    public static final String UPLOAD_DIR = "upload_sessions";

    /**
     * Root of this session's files; it stays null until createStorageDirectory runs and becomes
     * null again after cleanupFinished deletes the directory.
     */
    private File storageDirectory = null;
    /**
     * Writes message text into packet files in storageDirectory; each createStorageDirectory call
     * builds a new one.
     */
    MessageWriter messageWriter;
    PacketUploader packetUploader;
    /**
     * Time in milliseconds of the last flush from putMessage; it starts at construction, so the
     * first timed flush comes at least one minute after creation.
     */
    long lastPostTime;

    /**
     * Private: callers use fromApi or fromDisk, which also set up the directory and writer;
     * PacketUploader gets a reference to this Storage.
     */
    private Storage(Context context) {
        lastPostTime = System.currentTimeMillis();
        packetUploader = new PacketUploader(context, this);
    }

    /**
     * Renames the current directory to newKey under the same parent, then ensures the directory
     * exists and rebuilds the writer; an empty or null key is logged and ignored.
     */
    private void changeSessionKey(String newKey) {
        if (TextUtils.isEmpty(newKey)) {
            LibLog.e(TAG, "Cannot change session key to empty one");
            return;
        }
        LibLog.v(TAG, "Changing session key to " + newKey);
        if (null != storageDirectory) {
            // Example: a directory QuataDex_sessions/oldKey is renamed to
            // QuataDex_sessions/newKey.
            File renamedDirectory = new File(storageDirectory.getParentFile(), newKey);
            // If the rename fails, storageDirectory keeps the old path, and the session goes on
            // under the old directory name.
            if (!storageDirectory.renameTo(renamedDirectory)) {
                LibLog.e(TAG, "Could not rename storage directory for session with (new) key=" + newKey);
            } else {
                storageDirectory = renamedDirectory;
            }
        }
        // Since storageDirectory is already set, this call uses the field rather than the
        // argument, making sure the directory exists and replacing messageWriter with one built on
        // the path after the rename.
        createStorageDirectory(storageDirectory);
        LibLog.v(TAG, "QaSession key changed to " + newKey);
    }

    private void createStorageDirectory(File dir) {
        // The argument is used only while storageDirectory is still null; otherwise the existing
        // field is used, which is how changeSessionKey can rerun this on the renamed path.
        if (null == storageDirectory)
            storageDirectory = dir;
        if (!storageDirectory.exists()) {
            // A failure from mkdirs is only logged, and the writer below is still created for the
            // path.
            if (!storageDirectory.mkdirs()) {
                LibLog.e(TAG, "Failed to create storage directory " + storageDirectory.getAbsolutePath());
            } else {
                LibLog.v(TAG, "Created storage directory " + storageDirectory.getAbsolutePath());
            }
        }
        // A new writer is created on every call and replaces whatever writer was held before.
        messageWriter = new MessageWriter(storageDirectory);
    }


    /**
     * Deletes message files from the session: all of them when packet is null, otherwise only the
     * file equal to packet. A failed delete is logged and the loop continues.
     */
    private void discardPacket(File packet) {
        LibLog.d(TAG, "Discarding packets from " + storageDirectory + " (packet " + packet + ')');
        // getMessageFiles closes the current packet first, so the open one is listed and can be
        // deleted too.
        for (File file : getMessageFiles()) {
            if (packet == null || file.equals(packet)) {
                if (!file.delete()) {
                    LibLog.w(TAG, "Failed to delete packet " + file.getName());
                }
            }
        }
    }

    /**
     * Builds storage for a new session: the directory is the sessions folder plus the session key.
     * updateSessionInfo then reapplies the key and writes the session_info file.
     */
    public static Storage fromApi(Context context, SessionInfo sessionInfo) {
        LibLog.v(TAG, "Creating storage object for new session " + sessionInfo.getSessionKey());
        Storage storage = new Storage(context);
        File storageDirectory = new File(getSessionsDir(context),
                sessionInfo.getSessionKey());
        storage.createStorageDirectory(storageDirectory);
        storage.updateSessionInfo(sessionInfo);
        return storage;
    }

    /**
     * Reopens a session directory found on disk; session info is not loaded here, so call
     * readSessionInfoFromDisk to get it.
     */
    public static Storage fromDisk(Context context, File directory) {
        Storage storage = new Storage(context);
        LibLog.v(TAG, "Creating storage object for stored session " + directory);
        storage.createStorageDirectory(directory);
        return storage;
    }

    /**
     * Every session lives in the QuataDex_sessions folder of the app's private files directory;
     * nothing is created here.
     */
    public static File getSessionsDir(Context context) {
        return new File(context.getFilesDir(), SESSIONS_DIR);
    }

    public static String[] listCompletedSessions(Context context) {
        // Returns names, not File objects, of the entries with no messages files; a sessions dir
        // that cannot be listed gives an empty array instead of null.
        String[] directories = getSessionsDir(context).list(new CompletedSessionFilter());
        return directories == null ? new String[0] : directories;
    }

    public static File[] listCrashedSessions(Context context) {
        // Session directories that contain has_crash; an empty array when the sessions dir cannot
        // be listed.
        File[] directories = getSessionsDir(context).listFiles(new CrashedSessionFilter());
        return directories == null ? new File[0] : directories;
    }

    public static File[] listCurrentSessions(Context context) {
        // Session directories that still hold at least one messages file; an empty array when the
        // sessions dir cannot be listed.
        File[] directories = getSessionsDir(context).listFiles(new SessionWithMessagesFilter());
        return directories == null ? new File[0] : directories;
    }

    private void saveSessionInfoToDisk(SessionInfo info) {
        // Writes session_info into the current directory, so it must run after changeSessionKey to
        // land in the renamed one.
        info.writeToFile(new File(storageDirectory, SESSION_INFO_FILE));
    }

    /**
     * Deletes the session directory from the disk.
     */
    public boolean cleanupFinished() {
        boolean result = false;
        // A missing directory or any remaining messages file blocks the cleanup, so a directory
        // with unsent packets is kept; flush or discard the packets first.
        if (!exists()) {
            LibLog.w(TAG, "Cleaning up nonexistent directory " + storageDirectory);
        } else if (getMessageFiles().length > 0) {
            LibLog.w(TAG, "Attempted to clean up non-empty session directory " + storageDirectory);
        } else {
            // Deletes only the top-level entries; File.delete fails on a non-empty subdirectory,
            // and the directory delete below would then fail as well.
            for (File file : storageDirectory.listFiles()) {
                boolean delete = file.delete();
                LibLog.d(TAG, "Deleting file " + file + " resulted with: " + delete);
            }
            if (!storageDirectory.delete()) {
                LibLog.w(TAG, "Error while deleting session in " + storageDirectory);
            } else {
                final File oldDirectory = storageDirectory;
                // Setting the field to null marks the session as gone: exists() then returns false
                // and getMessageFiles returns an empty array.
                storageDirectory = null;
                LibLog.w(TAG, "Cleaned up session in " + oldDirectory);
                result = true;
            }
        }
        return result;
    }

    /**
     * Marks the session as crashed by creating has_crash, which CrashedSessionFilter looks for.
     * Returns the file, or null when there is no directory, the file already exists, or creating
     * it throws.
     */
    public File createCrashFile() {
        File result = null;
        if (storageDirectory != null) {
            File crashFile = new File(storageDirectory, CRASH_FILE);
            try {
                if (!crashFile.createNewFile()) {
                    LibLog.w(TAG, "Failed to create the crash file " + crashFile);
                } else {
                    result = crashFile;
                }
            } catch (IOException e) {
                LibLog.w(TAG, "Failed to create the crash file " + crashFile);
            }
        }
        return result;
    }

    public void deleteMessageAttachments(List<Attachment> attachments) {
        // A null list is a no-op; each failed delete is logged and the loop moves on.
        if (attachments == null) return;
        for (Attachment attachment : attachments) {
            if (!attachment.delete()) {
                LibLog.w(TAG, "Failed to delete attachment " + attachment);
            }
        }
    }

    public void discardPackets() {
        // Drops every message file, including the packet currently being written.
        discardPacket(null);
    }

    /**
     * Deletes the given packet from this session.
     */
    public void discardPackets(File packetDir) {
        // A file that is not among the message files matches nothing, so nothing is deleted.
        discardPacket(packetDir);
    }

    public boolean exists() {
        // True only for an existing directory; a plain file at the path, or a null field after
        // cleanup, gives false.
        return storageDirectory != null && storageDirectory.exists() && storageDirectory.isDirectory();
    }

    public void flushPackets() {
        // Hands every message file to the uploader, oldest first, with no message attached;
        // getMessageFiles closes the current packet, so it is sent too.
        File[] messages = getMessageFiles();
        LibLog.d(TAG, "Flushing " + messages.length + " packet(s) from " + storageDirectory);
        for (File message : messages) {
            packetUploader.put(message, null);
        }
    }

    /**
     * Only the packet that holds the message goes with it; the others are flushed as usual.
     */
    public void flushPackets(BaseMessage message) {
        // The file returned by closeCurrent is compared against each listed packet: only the equal
        // one is sent with message, and the rest go with null. getMessageFiles calls closeCurrent
        // again, so this call must come first to capture that file.
        File current = messageWriter.closeCurrent();
        File[] messages = getMessageFiles();
        LibLog.d(TAG, "Flushing " + messages.length + " packet(s) from " + storageDirectory);
        for (File messagePacket : messages) {
            packetUploader.put(messagePacket, messagePacket.equals(current) ? message : null);
        }
    }

    /**
     * Builds an Attachment for each screenshot file whose name contains localIssueId and skips any
     * whose hasScreenshot is false; returns an empty list when there is no directory.
     */
    public List getAttachments(String localIssueId) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        if (storageDirectory != null) {
            File[] screenshotFiles = storageDirectory.listFiles(new ScreenshotFileFilter(this, localIssueId));
            if (screenshotFiles != null) {
                for (File f : screenshotFiles) {
                    Attachment attachment = Attachment.createFromScreenshotFile(f);
                    if (attachment.hasScreenshot()) {
                        attachments.add(attachment);
                    }
                }
            }
        }
        return attachments;
    }

    public File[] getMessageFiles() {
        // Closes the current packet before listing, so the listing includes it; this runs even
        // when the directory is null.
        messageWriter.closeCurrent();
        File[] files;
        if (storageDirectory == null) {
            files = new File[0];
        } else {
            files = storageDirectory.listFiles(new MessageFileFilter(this));
            if (files == null) {
                files = new File[0];
            } else {
                // Sorted by lastModified, oldest first: for example, files modified at 100 and 50
                // come back in the order 50, 100.
                Arrays.sort(files, new LastModifiedComparator(this));
            }
        }
        return files;
    }

    public void moveMessageAttachments(String localIssueId, List<Attachment> attachments) {
        // Attachment i receives index i and the issue id; unlike deleteMessageAttachments there is
        // no null check here, so a null list throws NullPointerException.
        for (int i = 0; i < attachments.size(); ++i) {
            Attachment attachment = attachments.get(i);
            attachment.moveToDirectory(storageDirectory, i, localIssueId);
        }
    }

    /**
     * Moves the whole directory into destination and keeps its name; storageDirectory is updated
     * only when renameTo returns true, and otherwise the session stays at its old path.
     */
    public boolean moveTo(File destination) {
        boolean success;
        if (!exists()) {
            LibLog.w(TAG, "Moving nonexistent directory " + storageDirectory);
            success = false;
        } else {
            File newLocation = new File(destination, storageDirectory.getName());
            success = storageDirectory.renameTo(newLocation);
            if (success) {
                storageDirectory = newLocation;
            }
        }
        return success;
    }

    public void putMessage(BaseMessage message) {
        String text;
        // For an issue, its attachments are moved into the session directory under its local id,
        // and the current packet is closed before the issue text is written.
        if (message instanceof IssueMessage) {
            final IssueMessage issueMessage = (IssueMessage) message;
            JSONObject obj = issueMessage.toJson();
            text = NBSJSONObjectInstrumentation.toString(obj);
            moveMessageAttachments(issueMessage.getLocalIssueId(), issueMessage.getAttachments());
            // The issue goes in a packet of its own, which the issue path discards once sent.
            messageWriter.closeCurrent();
        } else {
            JSONObject obj = message.toJson();
            text = NBSJSONObjectInstrumentation.toString(obj);
        }
        // Any non-null File returned here triggers the flush below.
        File packet = messageWriter.write(text);
        long now = System.currentTimeMillis();
        // Example: with lastPostTime at 10000 and now at 70000, 60000 >= 60000, so the flush
        // fires; at 69999 it does not.
        boolean timePassed = (now - lastPostTime) >= DateUtils.MINUTE_IN_MILLIS;
        if (packet != null || timePassed || message.requireSendNow()) {
            LibLog.v(TAG, "Issue or more than " + Long.toString(60L) + " secs since last upload");
            // Reset before flushing, so the next minute is counted from this flush.
            lastPostTime = now;
            flushPackets(message);
        }
    }

    public SessionInfo readSessionInfoFromDisk() {
        // Reads session_info from the current directory; if the field is null after cleanup, the
        // File resolves to a bare relative session_info.
        return SessionInfo.readFromFile(new File(storageDirectory, SESSION_INFO_FILE));
    }

    public void updateSessionInfo(SessionInfo sessionInfo) {
        // The rename has to happen first so that session_info is written into the directory named
        // by the new key.
        changeSessionKey(sessionInfo.getSessionKey());
        saveSessionInfoToDisk(sessionInfo);
    }

}
