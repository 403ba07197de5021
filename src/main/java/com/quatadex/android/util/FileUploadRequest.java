/*
 * Sends one file as a multipart/form-data body: the constructor picks a random boundary, and
 * setConnectionParams enables output and advertises that boundary in the Content-Type header.
 * writeData then writes the part headers, file bytes and closing delimiter before returning the
 * response stream. connect must have run first, since writeData writes to os.
 */
package com.quatadex.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Random;

/**
 * Represents a HTTP(S) file upload
 */
public class FileUploadRequest extends AbstractRequest {

    private static Random random = new Random();
    String boundary;

    public FileUploadRequest(URLConnection connection) {
        super(connection);
        // Three base-36 random longs after the dashes make the boundary unlikely to appear inside
        // the file bytes.
        boundary = "---------------------------" + randomString() + randomString() + randomString();
    }


    private void boundary() throws IOException {
        write("--");
        write(boundary);
    }


    protected static String randomString() {
        // Radix 36 uses digits and letters; a negative long keeps its minus sign.
        return Long.toString(random.nextLong(), 36);
    }


    private void writeContentDisposition(String name, File file) throws IOException {
        if (file != null) {
            write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", name, file.getName()));
        }
    }


    private void writeContentType(File file) throws IOException {
        // The MIME type comes from the file extension, falling back to application/octet-stream.
        write(String.format("Content-Type: %s", MimeMap.get(file).mimeType));
    }


    public boolean isValid() {
        return true;
    }


    public String readData() {
        return "";
    }


    public void setConnectionParams() {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }


    /**
     * Returns null and writes nothing for a null file. The body is --boundary, CRLF,
     * Content-Disposition, CRLF, Content-Type, CRLF CRLF, the file bytes, CRLF, then --boundary--
     * and CRLF.
     */
    public InputStream writeData(String name, File file) throws IOException {
        InputStream is = null;
        if (file != null) {
            boundary();
            newline();

            writeContentDisposition(name, file);
            newline();

            writeContentType(file);
            newline();
            newline();

            FileInputStream fileIs = null;
            try {
                fileIs = new FileInputStream(file);
                pipe(fileIs, os);

            } finally {
                if (fileIs != null) {
                    fileIs.close();
                }
            }

            newline();

            boundary();
            write("--");
            newline();
            // The output stream is closed before getInputStream so the request body is complete
            // before the response is read.
            os.close();
            is = connection.getInputStream();
        }
        return is;
    }

}
