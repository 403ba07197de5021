/*
 * Base for requests that stream a body through a URLConnection: a subclass configures the
 * connection in setConnectionParams, connect then opens the output stream, helpers write text and
 * piped data to it, and readData and disconnect finish the exchange. setConnectionParams must come
 * before connect, because URLConnection rejects request properties once getOutputStream has
 * connected it.
 */
package com.quatadex.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLConnection;

/**
 * Abstract base class for HTTP(S) requests
 */
public abstract class AbstractRequest {

    /**
     * Copy buffer size for both pipe overloads: 16 * 1024 = 16384 elements.
     */
    protected static int BUF_SIZE = 16 * 1024;

    protected URLConnection connection;
    protected OutputStream os;


    protected AbstractRequest(URLConnection connection) {
        this.connection = connection;
    }


    /**
     * Opens the output stream only once; later calls reuse it.
     */
    protected void connect() throws IOException {
        if (os == null) {
            os = connection.getOutputStream();
        }
    }


    public void disconnect() throws IOException {
        if (os != null) {
            os.close();
        }
    }


    public abstract boolean isValid();


    protected void newline() throws IOException {
        write("\r\n");
    }


    /**
     * Copies until end of stream and flushes, but leaves both streams open for the caller.
     */
    protected void pipe(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[BUF_SIZE];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
        os.flush();
    }


    protected void pipe(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[BUF_SIZE];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
        writer.flush();
    }


    public abstract String readData() throws IOException;


    public abstract void setConnectionParams();


    /**
     * getBytes() encodes with the platform default charset, and os must already be set by connect.
     */
    protected void write(String data) throws IOException {
        os.write(data.getBytes());
    }

}
