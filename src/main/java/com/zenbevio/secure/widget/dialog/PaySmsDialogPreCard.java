/*
 * Shows the SMS verification dialog for paying with one bank card and starts its send and pay
 * requests. show() builds the view once through initDialog, attaches the tick listener to the
 * countdown from SendSmsTimeCount.getTimeCount(3), and sends a code only when that countdown
 * reports finished. sendSms and doPay start tasks with the same password pair; sendSms passes an
 * empty code and flag_addinfo, while doPay passes the typed code and "0". A result from the
 * phone-change or card-management screen shows the dialog again and refreshes the card's bound
 * phone. A non-null card with a non-null bindMobile is required, because initDialog formats it
 * unconditionally.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BasicInfo;
import com.zenbevio.secure.model.PayDetail;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.ui.SmsCodeLayout;
import com.zenbevio.secure.util.Utils;
import com.zenbevio.secure.widget.AuthCodeEditView;
import com.zenbevio.secure.widget.SendSmsTimeCount;

import java.util.List;
import java.util.Locale;

/**
 * 支付发送短信验证码window
 * <p>
 * Owns the SMS-code dialog shown after a card pay step. It listens for request codes 6 (phone
 * change) and 7 (card management), which initDialog registers; the screen it starts registers
 * it again, so the result comes back to the dialog that asked.
 */
public class PaySmsDialogPreCard implements BaseActivity.ActivityResultListener {
    /**
     * Must be a BaseActivity, since it is cast to register result listeners.
     */
    Context mContext = null;
    // 验证码input
    AuthCodeEditView mAuthCodeEdit;
    // 发送验证码btn
    Button mSendSms;
    private TextView mSmsSendInfo;
    SendSmsTimeCount mTimeCount;
    // dialog
    BaseDialog mBaseDialog = null;
    /**
     * Phone-change prompt; gotoModifyPhoneNum replaces it after dismissing the previous one.
     */
    BaseDialog mMessage = null;
    /**
     * Fourth send parameter, "0" by default; setCompleteStatus changes it, and each later sendSms
     * passes the current value.
     */
    String flag_addinfo = "0";
    CompletePayInfoDialog mCompletePayInfoDialog;
    PaySmsDialogPreCard mPaySmsDialog = null;
    // 数据
    PayInfo mPayInfo;
    private String mTypePasswd;
    private String mPayPassword;
    BankCard mBankCard;
    SendSmsTimeCount.OnTimeTick mTimeTick = new SendSmsTimeCount.OnTimeTick() {
        @Override
        public void onTick(long millisUntilFinished) {
            mSendSms.setEnabled(false);
            mSendSms.setText(String.format(Locale.getDefault(),
                    Res.Strings.resend_countdown,
                    millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mSendSms.setEnabled(true);
            mSendSms.setText(Res.Strings.send_sms);
        }
    };

    public PaySmsDialogPreCard(Context context, PayInfo payInfo, BankCard bankCard, String typePasswd, String paypassword) {
        mContext = context;
        mPayInfo = payInfo;
        mBankCard = bankCard;
        // An empty or null typePasswd falls back to the one in PayInfo's basic info, so callers
        // may pass "".
        if (!TextUtils.isEmpty(typePasswd)) {
            mTypePasswd = typePasswd;
        } else {
            mTypePasswd = mPayInfo.getBasicInfo().typePasswd;
        }
        mPayPassword = paypassword;
    }

    /**
     * 初始化界面
     */
    void initDialog() {
        ((BaseActivity) mContext).addActivityResultListener(
                7, this);
        ((BaseActivity) mContext).addActivityResultListener(6, this);
        // The listeners for 6 and 7 above are registered only once, because show() calls
        // initDialog only while mBaseDialog is null.
        mBaseDialog = new BaseDialog(mContext);
        View content = new SmsCodeLayout(mContext);
        // 验证码input
        mAuthCodeEdit = (AuthCodeEditView) content.findViewById(Res.Ids.auth_code_edit);
        // Needs mAuthCodeEdit to be found first, because it sets the completion listener and cell
        // mode on it.
        setAuthCodeInput();
        // 发送验证码btn
        mSendSms = (Button) content.findViewById(Res.Ids.send_sms_button);
        mSmsSendInfo = (TextView) content.findViewById(Res.Ids.sms_send_info);
        updateSendInfo();

        // 点击事件
        mSendSms.setOnClickListener(new PreCardSendSmsClickListener(this));

        // typeFlag must be non-null: "2" picks the SMS title, and any other value picks the
        // resource named "ll_title".
        if (mPayInfo.getPayDetail().typeFlag.equals("2")) {
            mBaseDialog.title(Res.Strings.pay_sms_title);
        } else {
            mBaseDialog.title(Utils.getResString(mContext, "ll_title"));
        }
        mBaseDialog.titleIcon(0);
        mBaseDialog.titleRightIcon(
                Utils.getResDrawable(mContext, 300104),
                new PreCardRightIconListener(this));
        mBaseDialog.titleLeftIcon(
                Utils.getResDrawable(mContext, 300118),
                new PreCardLeftIconListener(this));
        mBaseDialog.view(content);

    }

    /**
     * 支付
     */
    final void doPay() {
        // The code is trimmed, so one made only of spaces counts as empty and only brings up the
        // toast.
        String smsCode = mAuthCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Utils.showToast(mContext, Res.Strings.sms_code_empty, Toast.LENGTH_SHORT);
        } else {
            // The fourth value is fixed at "0" for pay, whatever flag_addinfo holds, and the card
            // is passed through Utils.resolveBankCard first.
            new PreCardPayTask(this, mContext, mPayInfo, Utils.resolveBankCard(mBankCard, mPayInfo), Res.Strings.pay_loading)
                    .startTask(new String[]{mTypePasswd, mPayPassword, smsCode, "0"});
        }
    }

    /**
     * 跳转到修改手机号
     */
    final void gotoModifyPhoneNum(String msg) {
        // Hidden rather than dismissed, so onActivityResult can show it again after the phone
        // change.
        Utils.hideDialog(mBaseDialog);
        Utils.dismissDialog(mMessage);
        mMessage = MessageDialog
                .show(mContext, msg,
                        new ModifyPhoneConfirmListener(this),
                        Res.Strings.modify_phone_button_left,
                        new ModifyPhoneCancelListener(this),
                        Res.Strings.modify_phone_button_right);
        mMessage.title(Res.Strings.modify_phone_title);
    }


    /**
     * 发送验证码
     * <p>
     * 设置timeCount
     */
    final void sendSms() {
        // Requires show() to have run, because mTimeCount is set only there; the countdown starts
        // as soon as the request starts, not when the send succeeds.
        new PreCardSendSmsTask(this, mContext,
                mPayInfo, Utils.resolveBankCard(
                mBankCard, mPayInfo),
                0)
                .startTask(new String[]{mTypePasswd, mPayPassword, "", flag_addinfo});
        mTimeCount.start();
    }

    /**
     * 更新验证码输入框配置
     */
    private void setAuthCodeInput() {
        // Without a card or pay info the SMS hint is skipped, but the completion listener is still
        // attached.
        if (mBankCard != null && mPayInfo != null) {
            PayDetail detail = mPayInfo.getPayDetail();
            if (detail != null) {
                // 更新验证码 spannable
                mAuthCodeEdit.updateSmsInfo(Utils.formatCardNo(mBankCard.cardNo),
                        detail.smsInfo);
            }
        }
        // 验证码输入框 添加输入完成事件监听
        mAuthCodeEdit
                .setAuthCodeCompleteListener(new PreCardAuthCompleteListener(this));
        if (mPayInfo != null) {
            BasicInfo baseInfo = mPayInfo.getBasicInfo();
            if (baseInfo != null) {
                String cellMode = baseInfo.cellMode;
                mAuthCodeEdit.setCellMode(cellMode);
            }
        }

    }

    /**
     * 更新可用银行卡
     */
    private void updateSelectCard() {
        updateSelectCard(mPayInfo.getBasicInfo().bankCards);
    }

    /**
     * 更新可用银行卡
     */
    private void updateSelectCard(List<BankCard> cardList) {
        if (cardList != null && cardList.size() > 0) {
            if (mBankCard != null) {
                // 重新设置当前选中的银行卡
                for (BankCard card : cardList) {
                    // Matches by cardId and copies only bindMobile; when ids repeat, the last
                    // match wins.
                    if (card != null && card.cardId.equals(mBankCard.cardId)) {
                        // 本地数据中card id 与 可用银行卡 id 是一样的
                        // 需要更新card phone 为最新的值
                        mBankCard.bindMobile = card.bindMobile;
                    }
                }
            }
        }
    }

    /**
     * 更新短信提示
     */
    private void updateSendInfo() {
        String phone = mBankCard.bindMobile;
        // Masks characters 4 to 7 of numbers with at least 11 characters, so 01234567890 becomes
        // 012****7890; shorter numbers are shown whole.
        if (phone.length() >= 11) {
            // 隐藏手机号
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        mSmsSendInfo.setText(String.format(Locale.getDefault(), Res.Strings.sms_send_info, phone));
    }

    /**
     * 消失
     */
    public void dismiss() {
        Utils.dismissDialog(mBaseDialog);

        if (mTimeCount != null) {
            mTimeCount.finish();
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing() {
        // False before the first show(), when no dialog exists yet.
        return mBaseDialog != null ? mBaseDialog.isShowing() : false;
    }

    /**
     * 处理 回调事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown again for 6 and 7 whatever the result; only RESULT_OK refreshes
        // data, and other request codes are ignored.
        if (requestCode == 6) {
            // 显示当前dialog
            Utils.showDialog(mBaseDialog);
            if (Activity.RESULT_OK == resultCode) {
                // The order matters here: the hint and the new code can use the new bindMobile
                // only after updateSelectCard has copied it in.
                if (mBankCard != null) {
                    // 更新银行卡手机号
                    updateSelectCard();
                    // 更新当前银行卡提示短信
                    updateSendInfo();
                    // 发送验证码
                    sendSms();
                    // 清空验证码
                    mAuthCodeEdit.setText("");
                }
            }
        } else if (requestCode == 7) {
            // 显示当前dialog
            Utils.showDialog(mBaseDialog);
            if (Activity.RESULT_OK == resultCode) {
                if (mBankCard != null) {
                    // 刷新本地银行卡缓存
                    updateSelectCard();
                }
            }
        }

    }

    /**
     * Changes the fourth value of later sendSms calls; doPay always passes "0", so it is not
     * affected.
     */
    public void setCompleteStatus(String status) {
        flag_addinfo = status;
    }

    public void show() {
        if (mBaseDialog == null) {
            initDialog();
        }
        // Fetched again on each show() and given this dialog's tick listener.
        mTimeCount = SendSmsTimeCount.getTimeCount(3);
        mTimeCount.setTimeTickListener(mTimeTick);
        // A code is sent only when no countdown is running, so showing the dialog again during the
        // wait does not send a second code.
        if (mTimeCount.isFinish()) {
            sendSms();
        }
        mBaseDialog.show();
    }
}
