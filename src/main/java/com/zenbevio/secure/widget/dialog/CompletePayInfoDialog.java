/*
 * Builds one text field per comma-separated name in addPayPara, keeping input order. On confirm it
 * sends the values as a JSON object through an SMS-type BasePayTask with an empty SMS code and
 * flag "1". The listener hears of success only through onSmsSent, which dismisses the dialog
 * first. Failures and a further need-info answer show a toast and leave the dialog open.
 * Cancelling, by button or back key, goes through the dialog's cancel listener. Both paths call
 * the listener directly, so setCompleteListener has to be called before show.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks for the pay info fields the pay server named in add_pay_para (comma separated), then asks
 * for the SMS code again with them and the flag "1"; reports complete once the code is sent.
 */
class CompletePayInfoDialog {
    private final BaseDialog mBaseDialog;
    private CompleteSuccessListener mListener;

    interface CompleteSuccessListener {
        void onComplete();

        void onCancel();
    }

    CompletePayInfoDialog(final Context context, final PayInfo payInfo, final BankCard bankCard,
                          final String typePasswd, final String payPassword, String addPayPara) {
        mBaseDialog = new BaseDialog(context);
        mBaseDialog.title(Res.Strings.complete_info_title);
        // Runs on the cancel button and on the back key alike, since both cancel the dialog.
        mBaseDialog.setOnCancelListener(dialog -> mListener.onCancel());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();
        // Names are trimmed, so "name, phone" gives the keys "name" and "phone". Duplicate names
        // show two fields, but only the later one stays in the map. An empty addPayPara still
        // yields one field with an empty hint.
        for (String name : addPayPara.split(",")) {
            EditText field = new EditText(context);
            field.setHint(name.trim());
            content.addView(field);
            fields.put(name.trim(), field);
        }
        Button confirm = new Button(context);
        confirm.setText(Res.Strings.confirm);
        confirm.setOnClickListener(v -> {
            // Type 0 and no loading text, so the request goes out as action "sms" with no progress
            // dialog.
            BasePayTask task = new BasePayTask(context, payInfo, bankCard, 0) {
                @Override
                public void onSmsSent() {
                    mBaseDialog.dismiss();
                    mListener.onComplete();
                }

                @Override
                public void onFailure(PayResult payResult, String retCode, String retMsg) {
                    Utils.showToast(context, retMsg, Toast.LENGTH_SHORT);
                }

                @Override
                public void onNeedCompleteInfo(JSONObject response) {
                    Utils.showToast(context, response.optString("ret_msg"), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResetInput() {
                }

                @Override
                public void onSuccess(PayResult payResult) {
                }

                @Override
                public void onMessage(String message) {
                }
            };
            // Values are read and trimmed at click time; an empty field is sent as "".
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Map.Entry<String, EditText> field : fields.entrySet()) {
                values.put(field.getKey(), field.getValue().getText().toString().trim());
            }
            // Set before startTask, which adds add_pay_para to the request only when this is
            // non-null.
            task.addPayPara = new JSONObject(values);
            // The order follows startTask's parameters: type password, pay password, SMS code,
            // flag.
            task.startTask(new String[]{typePasswd, payPassword, "", "1"});
        });
        content.addView(confirm);
        Button cancel = new Button(context);
        cancel.setText(Res.Strings.cancel);
        // Uses cancel rather than dismiss so that the cancel listener, and through it onCancel,
        // runs.
        cancel.setOnClickListener(v -> mBaseDialog.cancel());
        content.addView(cancel);
        mBaseDialog.view(content);
    }

    void setCompleteListener(CompleteSuccessListener listener) {
        mListener = listener;
    }

    void show() {
        mBaseDialog.show();
    }
}
