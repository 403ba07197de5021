/*
 * Prepares an HTTP POST that uploads one image file. setConnectionParams sets the method,
 * 30-minute timeouts and an UPLOAD-JSON header carrying signed upload parameters, pipeFile copies
 * the file's bytes to the output stream os of the base request, and readData returns the reply
 * text. The casts to HttpURLConnection in setConnectionParams and readData hold only when isValid
 * is true.
 */
package com.quatadex.android.util;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
class ImageUploadRequest extends AbstractRequest {

    private static final String TAG = ImageUploadRequest.class.getSimpleName();

    private File file;


    ImageUploadRequest(URLConnection connection, File file) {
        super(connection);
        this.file = file;
    }

    /**
     * The timestamp is taken in milliseconds at each call and is part of the signed text, so every
     * call yields a new sig.
     */
    public String buildJsonBody() {
        JSONObject reqJson = new JSONObject();

        JsonUtils.safePut(reqJson, "method", "Ctfile.upload");

        JsonUtils.safePut(reqJson, "apikey", QuataDexConfig.FILE_UPLOAD_APIKEY);//apikey

        JsonUtils.safePut(reqJson, "timestamp", System.currentTimeMillis());//timestamp


        JsonUtils.safePut(reqJson, "uid", QuataDexConfig.FILE_UPLOAD_UID);


        JsonUtils.safePut(reqJson, "tag", QuataDexConfig.FILE_UPLOAD_TAG);//tag

        JsonUtils.safePut(reqJson, "suffix", ".png");//输出文件后缀

        JsonUtils.safePut(reqJson, "shortUrlFlag", 1);

        //接口输入参数签名计算, 签名不进入签名计算
        String sig = computeSignature(reqJson, QuataDexConfig.FILE_UPLOAD_SECKEY);
        JsonUtils.safePut(reqJson, "sig", sig);

        //返回json字符串
        return NBSJSONObjectInstrumentation.toString(reqJson);
    }

    /**
     * Joins key=value for every key except sig in sorted order, with no separator between pairs,
     * appends the secret key and returns the MD5 hex of the whole. With these keys the order is
     * apikey, method, shortUrlFlag, suffix, tag, timestamp, uid, so the text starts with
     * "apikey=", its value, then "method=Ctfile.upload". Returns null when either argument is null
     * or any step throws.
     */
    public String computeSignature(JSONObject reqJson, String secretKey) {
        String signature = null;
        try {
            if (null == reqJson || null == secretKey) {
                LibLog.d(TAG, "reqjson or secretkey is null!");
                return signature;
            }

            StringBuffer joinValue = new StringBuffer();

            List<String> keylist = new ArrayList<String>();
            Iterator<String> iter = reqJson.keys();
            while (iter.hasNext()) {
                keylist.add(iter.next());
            }

            // The sort compares char codes and is case-sensitive, so shortUrlFlag comes before
            // suffix because 'h' precedes 'u'.
            Collections.sort(keylist);

            for (String key : keylist) {
                if ("sig".equals(key)) continue;
                joinValue.append(key);
                joinValue.append("=");
                if ("uid".equals(key) || "shortUrlFlag".equals(key)) {
                    // uid and shortUrlFlag are read as ints, so a value that cannot be read as a
                    // number throws and the signature becomes null.
                    joinValue.append(String.valueOf(reqJson.getInt(key)));
                } else {
                    joinValue.append(reqJson.getString(key));
                }
            }
            joinValue.append(secretKey);
            signature = StringUtil.md5Hex(joinValue.toString());
        } catch (Exception e) {
            LibLog.d(TAG, "getSig Exception: " + e.toString());
        }
        return signature;
    }

    public void pipeFile() throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The stream is closed even when pipe throws, and the IOException still reaches the
            // caller.
            pipe(in, os);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    @Override
    public boolean isValid() {
        return connection instanceof HttpURLConnection;
    }

    @Override
    public String readData() throws IOException {
        InputStream inputStream;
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

    @Override
    public void setConnectionParams() {
        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
        try {
            httpURLConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        // 30 * 60 * 1000 ms is 30 minutes, used for both connecting and reading.
        httpURLConnection.setReadTimeout(30 * 60 * 1000);
        httpURLConnection.setConnectTimeout(30 * 60 * 1000);
        // The signed parameters travel as a request header; the body receives the file bytes from
        // pipeFile.
        httpURLConnection.setRequestProperty("UPLOAD-JSON", buildJsonBody());
        httpURLConnection.setRequestProperty("accept", "*/*");
    }

}
