/*
 * Builds and drives the pay screen's dialog: a card button, an SMS code field with a send button,
 * card management, pay and cancel. The views are built lazily on the first show. The selected card
 * is shared state: picking a card, or coming back from the phone-change screen (request 6) or card
 * management (request 7), updates it and redraws the card number and masked phone. Pay and send
 * both start tasks with the type password, an empty second value and the add-info flag; pay adds
 * the trimmed code, and send starts the countdown. A phone error from a task hides the dialog
 * behind a change-phone prompt.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.ui.SmsCodeLayout;
import com.zenbevio.secure.util.Utils;
import com.zenbevio.secure.widget.AuthCodeEditView;
import com.zenbevio.secure.widget.SendSmsTimeCount;

import java.util.Locale;

/**
 * The pay screen's dialog: the chosen card, an SMS code block, pay and cancel. Paying without a
 * code makes the pay server send one, and the SMS dialog opens.
 */
public class PaySelectSmsDialog implements BaseActivity.ActivityResultListener {
    Context mContext;
    PayInfo mPayInfo;
    BankCard mSelectBankCard;
    BankcardSelectDialog mBankcardSelectDialog;
    /**
     * Card picker callback: it replaces the selected card and redraws. It relies on initDialog
     * having run, since updateCard writes to the dialog's views.
     */
    BankcardSelectDialog.SelectListener mSelectListener = new BankcardSelectDialog.SelectListener() {
        @Override
        public void onSelect(BankCard card) {
            mSelectBankCard = card;
            updateCard();
        }
    };
    BaseDialog mBaseDialog;
    BaseDialog mMessage;
    AuthCodeEditView mAuthCodeEdit;
    SendSmsTimeCount mTimeCount;
    Button mSendSms;
    TextView mSmsSendInfo;
    PaySmsDialogPreCard mPaySmsDialog;
    CompletePayInfoDialog mCompletePayInfoDialog;
    /**
     * Passed as the fourth task argument by both pay and send; this class never changes it.
     */
    String flag_addinfo = "0";
    private Button mCard;

    public PaySelectSmsDialog(BaseActivity context, PayInfo payInfo) {
        mContext = context;
        mPayInfo = payInfo;
        // The starting card is resolved from the pay info, with no preferred card given.
        mSelectBankCard = Utils.resolveBankCard(null, payInfo);
    }

    /**
     * Runs once, from the first show. It registers this dialog for request codes 6 and 7, then
     * builds the views. The card button and send-info text must exist before the updateCard call
     * at the end.
     */
    private void initDialog() {
        ((BaseActivity) mContext).addActivityResultListener(7, this);
        ((BaseActivity) mContext).addActivityResultListener(6, this);
        mBaseDialog = new BaseDialog(mContext);
        mBaseDialog.title(Res.Strings.pay_title);
        mBaseDialog.setOnCancelListener(new PaySelectSmsCancelListener(this));
        SmsCodeLayout content = new SmsCodeLayout(mContext);
        mAuthCodeEdit = (AuthCodeEditView) content.findViewById(Res.Ids.auth_code_edit);
        mAuthCodeEdit.setAuthCodeCompleteListener(new PaySelectSmsAuthCompleteListener(this));
        mAuthCodeEdit.setCellMode(mPayInfo.getBasicInfo().cellMode);
        mSendSms = (Button) content.findViewById(Res.Ids.send_sms_button);
        mSendSms.setOnClickListener(new PaySelectSmsResendListener(this));
        mSmsSendInfo = (TextView) content.findViewById(Res.Ids.sms_send_info);
        // The card button starts with empty text; updateCard fills it with the formatted card
        // number.
        mCard = button(content, "", new PaySelectSmsBankcardListener(this));
        button(content, Res.Strings.manage_cards, new PaySelectSmsBankCardManageListener(this));
        button(content, Res.Strings.pay, v -> doPay());
        button(content, Res.Strings.cancel, new PaySelectSmsCancelPayListener(this));
        // Countdown for sending codes, taken from SendSmsTimeCount with argument 1. sendSms starts
        // it, and dismiss or a failed send finishes it.
        mTimeCount = SendSmsTimeCount.getTimeCount(1);
        mTimeCount.setTimeTickListener(new PaySelectSmsTimeTickListener(this));
        updateCard();
        mBaseDialog.view(content);
    }

    /**
     * Appends a new button to the content layout with the given text and click handler. It returns
     * the button so the caller can keep it.
     */
    private Button button(SmsCodeLayout content, String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
        return button;
    }

    /**
     * Shows the chosen card and the phone its code goes to.
     */
    private void updateCard() {
        mCard.setText(Utils.formatCardNo(mSelectBankCard.cardNo));
        mSmsSendInfo.setText(String.format(Locale.getDefault(), Res.Strings.sms_send_info, phone()));
    }

    /**
     * Masks a phone of 11 or more characters as the first three characters, four stars, then
     * everything from index 7: 12345678901 becomes 123****8901. Shorter values are shown
     * unchanged.
     */
    private String phone() {
        String phone = mSelectBankCard.bindMobile;
        return phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /**
     * Pays with the code entered; without one the pay server sends a code.
     */
    final void doPay() {
        // Arguments in order: type password, an empty value, the trimmed code as typed, and the
        // add-info flag. An empty code is sent as it is.
        new PaySelectSmsPayCallback(this, mContext, mPayInfo, mSelectBankCard, Res.Strings.pay_loading)
                .startTask(new String[]{mPayInfo.getBasicInfo().typePasswd, "",
                        mAuthCodeEdit.getText().toString().trim(), flag_addinfo});
    }

    final void sendSms() {
        // Same arguments as pay, but with an empty code; the callback also gets 0 and the masked
        // phone. The countdown starts as soon as startTask returns, not when the send succeeds.
        new PaySelectSmsSendCallback(this, mContext, mPayInfo, mSelectBankCard, 0, phone())
                .startTask(new String[]{mPayInfo.getBasicInfo().typePasswd, "", "", flag_addinfo});
        mTimeCount.start();
    }

    /**
     * Hides the pay dialog rather than dismissing it, so it can be shown again. It also replaces
     * any earlier prompt with one that shows the server message: PaySelectSmsModifyPhoneListener
     * on the left button, PaySelectSmsCloseListener on the right.
     */
    final void gotoModifyPhoneNum(String msg) {
        Utils.hideDialog(mBaseDialog);
        Utils.dismissDialog(mMessage);
        mMessage = MessageDialog.show(mContext, msg,
                new PaySelectSmsModifyPhoneListener(this), Res.Strings.modify_phone_button_left,
                new PaySelectSmsCloseListener(this), Res.Strings.modify_phone_button_right);
        mMessage.title(Res.Strings.modify_phone_title);
    }

    /**
     * Also stops the countdown, but only if the dialog was ever built.
     */
    public void dismiss() {
        Utils.dismissDialog(mBaseDialog);
        if (mTimeCount != null) {
            mTimeCount.finish();
        }
    }

    /**
     * Back from changing the phone (6) or managing the cards (7): the card's phone is read again
     * from the pay info; a new phone also gets a new code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown again on every return, whether or not the result is OK.
        Utils.showDialog(mBaseDialog);
        if (Activity.RESULT_OK == resultCode) {
            // Copies the bound phone from the pay info's card with the same id onto the selected
            // card object. With no matching id, the phone stays as it was.
            for (BankCard card : mPayInfo.getBasicInfo().bankCards) {
                if (card.cardId.equals(mSelectBankCard.cardId)) {
                    mSelectBankCard.bindMobile = card.bindMobile;
                }
            }
            updateCard();
            // Only a phone change (6) sends a new code and clears the field; a return from card
            // management only redraws.
            if (requestCode == 6) {
                sendSms();
                mAuthCodeEdit.setText("");
            }
        }
    }

    public void show() {
        // Building is deferred to the first show, so fields set in initDialog stay null until
        // then.
        if (mBaseDialog == null) {
            initDialog();
        }
        mBaseDialog.show();
    }
}
