package com.zenbevio.secure.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.ui.Res;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * One request to the pay server, sent off the UI thread; the answer is handed to the callbacks on
 * the UI thread. A task built with a loading text pays, one built with an SMS type asks for a code.
 */
public abstract class BasePayTask {
    /** Setting: the pay server's URL (a JVM system property). */
    public static final String PAY_SERVER_URL = "com.zenbevio.secure.PAY_SERVER_URL";
    /** Answers of the pay server: done (paid), SMS code sent, more pay info needed. */
    public static final String RET_SUCCESS = "0000";
    public static final String RET_SMS_SENT = "8888";
    public static final String RET_NEED_INFO = "8889";

    public Context context;
    public PayInfo payInfo;
    /** Filled pay info fields, sent as add_pay_para when set. */
    public JSONObject addPayPara;
    private final BankCard bankCard;
    private final String loading;
    private final int type;

    public BasePayTask(Context context, PayInfo payInfo, BankCard bankCard, String loading) {
        this(context, payInfo, bankCard, loading, -1);
    }

    public BasePayTask(Context context, PayInfo payInfo, BankCard bankCard, int type) {
        this(context, payInfo, bankCard, null, type);
    }

    private BasePayTask(Context context, PayInfo payInfo, BankCard bankCard, String loading, int type) {
        this.context = context;
        this.payInfo = payInfo;
        this.bankCard = bankCard;
        this.loading = loading;
        this.type = type;
    }

    /**
     * @param params type password, pay password, SMS code, flag ("1" once the pay info is complete)
     */
    public void startTask(String[] params) {
        final JSONObject request = new JSONObject();
        try {
            request.put("action", loading != null ? "pay" : "sms").put("sms_type", type)
                    .put("card_id", bankCard.cardId).put("card_no", bankCard.cardNo)
                    .put("bind_mobile", bankCard.bindMobile).put("type_passwd", params[0])
                    .put("pay_password", params[1]).put("sms_code", params[2]).put("flag", params[3])
                    .putOpt("add_pay_para", addPayPara);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        final ProgressDialog progress = loading != null ? ProgressDialog.show(context, null, loading) : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response;
                try {
                    response = post(request);
                } catch (Exception e) {
                    response = null;
                }
                final JSONObject answer = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        onResponse(answer);
                    }
                });
            }
        }, "pay-task").start();
    }

    /**
     * Posts one JSON request to the pay server and returns its JSON answer.
     */
    public static JSONObject post(JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(PAY_SERVER_URL, "http://127.0.0.1:8766")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(request.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private void onResponse(JSONObject response) {
        if (response == null) {
            onResetInput();
            onFailure(null, null, Res.Strings.network_error);
            return;
        }
        String retCode = response.optString("ret_code");
        String retMsg = response.optString("ret_msg");
        if (RET_SUCCESS.equals(retCode)) {
            onSuccess(new PayResult(response.toString()));
        } else if (RET_SMS_SENT.equals(retCode)) {
            onMessage(retMsg);
            onSmsSent();
        } else if (RET_NEED_INFO.equals(retCode)) {
            onNeedCompleteInfo(response);
        } else {
            onErrorResponse(response, retCode, retMsg);
        }
    }

    /**
     * Any other answer: the input is cleared and the failure reported.
     */
    public void onErrorResponse(JSONObject response, String retCode, String retMsg) {
        onResetInput();
        onFailure(new PayResult(response.toString()), retCode, retMsg);
    }

    public abstract void onResetInput();

    public abstract void onSuccess(PayResult payResult);

    public abstract void onFailure(PayResult payResult, String retCode, String retMsg);

    /**
     * Hands a failed pay to the PayFailure screen; the failure is also PayInfo's result for the host.
     */
    protected void showPayFailure(PayResult payResult, String retCode, String retMsg) {
        payInfo.setPayResult(payResult);
        Intent intent = new Intent(context, BaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PAY_RESULT_FAILURE", payResult);
        intent.putExtra("PAY_RESULT_RETCODE", retCode);
        intent.putExtra("PAY_RESULT_RETMSG", retMsg);
        intent.putExtra("activity_proxy", "PayFailure");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public abstract void onMessage(String message);

    public abstract void onSmsSent();

    public abstract void onNeedCompleteInfo(JSONObject response);
}
