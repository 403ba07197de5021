/*
 * Appends messages to a series of packet files in one storage directory, writing each message
 * followed by a comma. write first rotates the open packet once it has grown large enough, then
 * writes the message. It returns the packet it closed, or null if none was closed. write and
 * closeCurrent make every state change while holding one lock.
 */
package com.quatadex.android.session;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MessageWriter
{
    private static final String TAG = MessageWriter.class.getSimpleName();
    private File currentPacketFile = null;
    private OutputStreamWriter currentPacketWriter = null;
    private long currentPacketSize = 0L;
    private final Object lock = new Object();
    private File storageDirectory;


    public MessageWriter(File pStorageDir)
    {
        storageDirectory = pStorageDir;
        LibLog.v(TAG, "Set directory to " + storageDirectory);
    }

    private boolean isOpen()
    {
        // A packet counts as open only while its file is still writable; otherwise the next write
        // opens a fresh packet.
        return (storageDirectory != null) && (currentPacketFile != null) && (currentPacketFile.canWrite());
    }

    private File openNew()
    {
        File ret = null;

        if (currentPacketFile != null)
        {
            // Any open packet is closed first, so at most one writer is held at a time.
            closeCurrent();
        }

        if (storageDirectory != null)
        {
            // The name has a random suffix; if that name already exists, createNewFile returns
            // false and no packet is opened.
            File packetFile = new File(this.storageDirectory, "messages_" + StringUtil.randomString());

            try
            {
                if (!packetFile.createNewFile())
                {
                    LibLog.w(TAG, "Failed to 'touch' the new packet file " + packetFile);
                }
                else
                {
                    // The file is kept only once its writer is open.
                    this.currentPacketWriter = new FileWriter(packetFile, false);
                    this.currentPacketFile = packetFile;
                    this.currentPacketSize = 0L;
                    ret = packetFile;
                }
            }
            catch (IOException ignored)
            {
                LibLog.e(TAG, "Could not open messages file for writing.");
            }

        }

        return ret;
    }

    private File rotateFile()
    {
        File packedFile = null;

        // rotate once the current packet has reached 800 KiB
        if ((isOpen()) && (currentPacketSize >= 819200L))
        {
            LibLog.v(TAG, "Rotating packet " + currentPacketFile);
            packedFile = closeCurrent();
            // If opening the next packet fails here, writeMessage tries once more before giving up
            // on the message.
            openNew();
        }

        return packedFile;
    }

    private long writeMessage(String pMessage)
    {
        long ret = -1L;

        if (!isOpen() && openNew() == null)
        {
            LibLog.e(TAG, "Couldn't open new file to write message to");
        }
        else
        {
            try
            {
                this.currentPacketWriter.write(pMessage);
                this.currentPacketWriter.write(",");
                this.currentPacketWriter.flush();
                // The size counts characters, not encoded bytes, plus one for the comma. A
                // 100-character message adds 101, so a packet at 819150 reaches 819251 and is
                // rotated before the next write.
                long bytesWritten = pMessage.length() + 1;
                this.currentPacketSize += bytesWritten;
                LibLog.v(TAG, "Written " + bytesWritten + " byte(s) to " + this.currentPacketFile);
                ret = currentPacketSize;
            }
            catch (IOException e)
            {
                LibLog.e(TAG, "Could not write message to packet " + currentPacketFile);
            }
        }

        return ret;
    }

    public File closeCurrent()
    {
        File ret = null;
        synchronized (this.lock)
        {
            if (currentPacketFile != null)
            {
                try
                {
                    if (currentPacketWriter != null)
                    {
                        this.currentPacketWriter.flush();
                        this.currentPacketWriter.close();
                    }
                }
                catch (IOException ignored)
                {
                    LibLog.w(TAG, "Could not correctly close FileWriter for packet " + currentPacketFile);
                }

                // The file is returned and the state cleared even when flushing or closing failed.
                ret = currentPacketFile;
                this.currentPacketFile = null;
                this.currentPacketWriter = null;
                this.currentPacketSize = 0L;
                LibLog.v(TAG, "Closed packet " + ret.getName());
            }
            return ret;
        }
    }

    public File write(String pMsg)
    {
        synchronized (this.lock)
        {
            File packetToEnqueue = rotateFile();
            // The size or -1 that writeMessage returns is not used, so a failed write is only
            // logged.
            writeMessage(pMsg);

            return packetToEnqueue;

        }
    }
}
