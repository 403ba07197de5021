/*
 * Prepares an HttpURLConnection for a JSON POST, writes a request body through the base class and
 * reads the reply back as UTF-8 text. setConnectionParams casts the connection to
 * HttpURLConnection, and isValid reports whether that cast will succeed. Credentials, when both
 * are given, are sent in a Basic Authorization header.
 */
package com.quatadex.android.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

class JsonPostRequest extends AbstractRequest{

    private String username;
    private String password;


    JsonPostRequest(final URLConnection connection, String username, String password) {
        super(connection);
        this.username = username;
        this.password = password;
    }

    public void writeData(String data) throws IOException {
        write(data);
    }

    @Override public boolean isValid() {
        return connection instanceof HttpURLConnection;
    }

    @Override
    public String readData() throws IOException {
        InputStream inputStream;
        // When the server answers with an error status, getInputStream throws, so the reply body
        // is read from the error stream instead. That stream can be null, and then an empty string
        // is returned.
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            inputStream = httpURLConnection.getErrorStream();
        }
        if (inputStream == null) {
            return "";
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringWriter stringWriter = new StringWriter();
        pipe(bufferedReader, stringWriter);
        return stringWriter.toString();

    }

    @Override public void setConnectionParams() {
        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
        try {
            httpURLConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept", "application/json");
        // Both timeouts are in milliseconds, so each is 30 seconds.
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setConnectTimeout(30000);
        // The header is added only when both username and password are non-null. If either is
        // missing, the request goes out with no Authorization header at all.
        if (username != null && password != null) {
            String userCredentials = username + ":" + password;
            String basicAuth =
                    "Basic" + " " + new String(Base64.encode(userCredentials.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
            httpURLConnection.setRequestProperty("Authorization", basicAuth);
        }
    }
}
