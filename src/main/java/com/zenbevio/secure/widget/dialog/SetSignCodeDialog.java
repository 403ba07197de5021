/*
 * Prompts the user to set a sign code and chains two screens through the hosting BaseActivity.
 * When request 1 returns OK, a PatternLock screen in SET mode is started as request 5, and an OK
 * from request 5 restarts at the Plugin screen. show() builds the prompt once and registers for
 * both codes.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Intent;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.util.Utils;

public class SetSignCodeDialog implements BaseActivity.ActivityResultListener {
    BaseActivity mContext;
    PayInfo mPayInfo;
    private BaseDialog mBaseDialog;

    public SetSignCodeDialog(BaseActivity context, PayInfo payInfo) {
        mContext = context;
        mPayInfo = payInfo;
    }

    private void initDialog() {
        // Registered once, because show() calls initDialog only while the dialog is null.
        mContext.addActivityResultListener(1, this);
        mContext.addActivityResultListener(5, this);
        mBaseDialog = MessageDialog.show(mContext, Res.Strings.set_sign_code_message, null, null,
                new SetSignCodeConfirmListener(this), Res.Strings.set_sign_code_button);
        mBaseDialog.setOnCancelListener(new SetSignCodeCancelListener(this));

    }

    private void refresh() {
        // Starts the Plugin screen and then finishes the current activity, so the new screen
        // replaces it.
        Intent intent = new Intent(mContext, BaseActivity.class);
        intent.putExtra("activity_proxy", "Plugin");
        mContext.startActivity(intent);
        mContext.finish();
    }

    public void dismiss() {
        Utils.dismissDialog(mBaseDialog);
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK is ignored and the flow stops where it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // 设置手势密码
                Intent intent = new Intent(mContext, BaseActivity.class);
                // For typeFlag values ending in "1", the id number returned by request 1 is passed
                // on, so data must then be non-null.
                if (mPayInfo.getPayDetail().typeFlag.endsWith("1")) {
                    intent
                            .putExtra("intent_id_no", data
                                    .getStringExtra("intent_id_no"));
                }
                intent.putExtra("activity_proxy", "PatternLock");
                intent.putExtra("SIGNCODE_EXTRA_ACTION", "SET");
                mContext.startActivityForResult(intent,
                        5);

            } else if (requestCode == 5) {
                refresh();
            }
        }

    }

    public void show() {
        if (mBaseDialog == null) {
            initDialog();
        }
        mBaseDialog.show();
    }
}
