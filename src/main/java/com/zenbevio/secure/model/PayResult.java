/*
 * Holds the return code and message of one pay server answer and carries them between screens as a
 * Parcelable. The JSON constructor never throws: a malformed string gives two empty strings.
 */
package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay server answer: {'ret_code':..,'ret_msg':..}.
 */
public class PayResult implements Parcelable {
    private final String retCode;
    private final String retMsg;

    public PayResult(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            // With an empty object, optString returns "" for both fields.
            object = new JSONObject();
        }
        retCode = object.optString("ret_code");
        retMsg = object.optString("ret_msg");
    }

    private PayResult(Parcel in) {
        retCode = in.readString();
        retMsg = in.readString();
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads retCode first and then retMsg.
        dest.writeString(retCode);
        dest.writeString(retMsg);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
