package com.quatadex.android.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.MyApplication;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.Attachment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public final class Network {

    public static final String ENCODING = "UTF-8";

    private static final String TAG = Network.class.getSimpleName();

    /**
     * Joins serverURL and method with one slash, e.g. "/x.action" and "x.action" both give
     * serverURL + "/x.action". An empty method gives serverURL alone.
     */
    private static String getURL(String method) {
        String baseUrl = MyApplication.mConfiguration.serverURL;
        if (!TextUtils.isEmpty(method)) {
            if(method.startsWith("/")){
                method = method.substring(1);
            }
            // Returns the base URL followed by the method path
            return baseUrl + "/" + method;
        } else {
            // Return the base URL only
            return baseUrl;
        }
    }

    public static Uri getUri(String uriStr) {
        if (uriStr == null) {
            return null;
        }
        else if (!uriStr.startsWith("http://") && !uriStr.startsWith("https://")) {
            uriStr = "http://" + uriStr;
        }
        return Uri.parse(uriStr);
    }

    /**
     * @brief Contains builder methods for initializing concrete request
     * instances.
     */
    public static class RequestProvider {

        public AbstractRequest getApiRequest(URLConnection connection,
                                             String username,
                                             String password) {
            return new JsonPostRequest(connection, username, password);
        }

        public AbstractRequest getImageRequest(URLConnection connection,
                                               File file) {
            return new ImageUploadRequest(connection, file);
        }

        public AbstractRequest getUploadRequest(URLConnection connection) {
            return new FileUploadRequest(connection);
        }
    }


    private RequestProvider requestProvider;

    {
        requestProvider = new RequestProvider();
    }

    /**
     * @brief Uploads a file and returns the parsed server response
     * @param file The file to be uploaded
     * @return the JSON object parsed from the response
     * @throws IOException if problem occured during operation
     */
    public JSONObject doUploadFile(File file) throws IOException {
        // Files go to the configured server, like every other call.
        String url = getURL(QuataDexConfig.FILE_UPLOAD_TARGET);
        URLConnection urlConnection = new URL(url).openConnection();
        urlConnection = NBSInstrumentation.openConnection(urlConnection);

        AbstractRequest request = requestProvider.getImageRequest(urlConnection, file);

        if (!request.isValid()) {
            throw new IOException("Protocol failed. HTTP(S) only supported");
        }

        // Must run before connect: request properties cannot be changed once the output stream has
        // opened the connection.
        request.setConnectionParams();

        request.connect();

        ((ImageUploadRequest)request).pipeFile();

        String res = request.readData();
        request.disconnect();

        // Both a null body and unparsable JSON are reported as IOException. The parse error
        // includes the response text.
        if (res == null) {
            throw new IOException("Empty response");
        }

        try {
            return NBSJSONObjectInstrumentation.init(res);
        } catch (JSONException jsonEx) {
            throw new IOException("Could not parse response: " + res);
        }
    }

    /**
     * @brief Sends a request to a quatadex url.
     *
     * @param method The method of the request
     * @param json   The JSON data
     * @param username User name for the request's Basic authorization
     * @param password Password for the request's Basic authorization
     * @return The JSONObject sent by the quatadex
     * @throws java.io.IOException If problem occurs during operation
     */
    public JSONObject sendRequest(String method, String json, String username, String password) throws IOException {

        String url = getURL(method);
        URLConnection urlConnection = new URL(url).openConnection();
        urlConnection = NBSInstrumentation.openConnection(urlConnection);
        AbstractRequest request = requestProvider.getApiRequest(urlConnection, username, password);

        if (!request.isValid()) {
            throw new IOException("Protocol failed. HTTP(S) only supported");
        }

        request.setConnectionParams();

        request.connect();

        ((JsonPostRequest)request).writeData(json);
        String res = request.readData();
        request.disconnect();

        if (res == null) {
            throw new IOException("Empty response");
        }

        try {
            return NBSJSONObjectInstrumentation.init(res);
        } catch (JSONException jsonEx) {
            throw new IOException("Could not parse response: " + res);
        }
    }

    /**
     * @brief Uploads the screenshots of the given attachments. Note: the URL
     * array must not be null or empty
     * @param url URL array that has to be present for the upload to start
     * @param files List of attachments whose screenshots are uploaded
     * @return true on success
     */
    public boolean uploadFiles(JSONArray url, List<Attachment> files) {
        // Stops at the first failed file and returns false. Files uploaded before it stay
        // uploaded.
        if (url == null || url.length() == 0) {
            LibLog.d(TAG, "URL must not be null or empty");
            return false;
        }

        if (files == null || files.size() == 0) {
            LibLog.d(TAG, "No files specified for upload");
            return false;
        }

        for (Attachment attachment : files) {
            Log.e(TAG, "上传图片");
            File file = attachment.getScreenshot();
            try {
                doUploadFile(file);
            } catch (IOException ex) {
                LibLog.d(TAG, "Exception occurred while uploading files", ex);
                return false;
            } catch (Exception ex){
                LibLog.d(TAG, "Exception occurred while uploading files", ex);
                return false;
            }
        }

        return true;
    }
}
