/*
 * Builds each pay screen in code as one vertical LinearLayout, choosing the screen in onCreate
 * from the "activity_proxy" extra and filling it through the text, edit and button helpers. The
 * screens share the static payInfo; "BankCardManage", "IdCheck" and the phone change read it
 * directly, so it has to be set before those screens start. Results go back through setResult in
 * done, and onActivityResult forwards results to a listener registered for their request code. The
 * phone change posts to the pay server on a background thread, then returns to the UI thread to
 * update the matching cards in payInfo.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.util.Utils;
import com.zenbevio.secure.widget.dialog.PaySelectSmsDialog;

import org.json.JSONObject;

/**
 * Hosts the pay screens; the "activity_proxy" extra names the screen. A host sets {@link #payInfo}
 * and starts "Plugin"; the result is then read back from that PayInfo.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so it outlives every instance of this screen: the host sets it before starting a
     * screen and reads the result from the same object after the screens close.
     */
    public static PayInfo payInfo;
    /**
     * Holds one listener per request code for this activity's lifetime; results for a code with no
     * listener are handled only by super.
     */
    private final SparseArray<ActivityResultListener> mListeners = new SparseArray<ActivityResultListener>();
    /**
     * Root of whichever screen onCreate builds; the helpers append to it, so views appear top to
     * bottom in the order they are created.
     */
    private LinearLayout mScreen;

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The latest listener for a request code gets its results.
     */
    public void addActivityResultListener(int requestCode, ActivityResultListener listener) {
        mListeners.put(requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = mListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root becomes the content view before any branch runs, so a missing or unknown proxy
        // value shows an empty screen.
        mScreen = new LinearLayout(this);
        mScreen.setOrientation(LinearLayout.VERTICAL);
        setContentView(mScreen);
        String proxy = getIntent().getStringExtra("activity_proxy");
        if ("Plugin".equals(proxy)) {
            // This branch adds nothing to mScreen; the dialog is shown over the empty screen.
            new PaySelectSmsDialog(this, payInfo).show();
        } else if ("PayFailure".equals(proxy)) {
            // The message arrives in the extra that BasePayTask.showPayFailure sets.
            text(getIntent().getStringExtra("PAY_RESULT_RETMSG"));
        } else if ("PayIntro".equals(proxy)) {
            text(Res.Strings.pay_intro);
        } else if ("ModifyPhoneNum".equals(proxy)) {
            // The card is passed in by the BankCardManage screen; its cardId is captured for the
            // bind request.
            final BankCard card = (BankCard) getIntent().getSerializableExtra("intent_extra_bank_card");
            text(Utils.formatCardNo(card.cardNo));
            final EditText phone = edit(Res.Strings.new_phone);
            button(Res.Strings.confirm, v -> changePhone(card.cardId, phone.getText().toString().trim()));
        } else if ("BankCardManage".equals(proxy)) {
            // Adds one button per card. Each click starts a new instance of this activity on top,
            // showing the phone change screen for that card.
            for (final BankCard card : payInfo.getBasicInfo().bankCards) {
                button(Utils.formatCardNo(card.cardNo), v -> startActivity(new Intent(this, BaseActivity.class)
                        .putExtra("activity_proxy", "ModifyPhoneNum").putExtra("intent_extra_bank_card", card)));
            }
            button(Res.Strings.confirm, v -> done(null));
        } else if ("IdCheck".equals(proxy)) {
            // The sign code setting needs the ID number when the pay detail's typeFlag ends with "1".
            final EditText idNo = payInfo.getPayDetail().typeFlag.endsWith("1") ? edit(Res.Strings.id_no) : null;
            // Without an ID field the result carries no data; otherwise the trimmed ID number goes
            // back under "intent_id_no".
            button(Res.Strings.confirm, v -> done(idNo == null ? null
                    : new Intent().putExtra("intent_id_no", idNo.getText().toString().trim())));
        } else if ("PatternLock".equals(proxy)) {
            final EditText code = edit(Res.Strings.sign_code);
            button(Res.Strings.confirm, v -> {
                // Stores the sign code untrimmed, together with the ID number from this screen's
                // own intent; getStringExtra gives null when that extra is absent. apply writes
                // asynchronously, so finishing right after it does not wait for the disk write.
                getSharedPreferences("zenbevio_secure", MODE_PRIVATE).edit()
                        .putString("sign_code", code.getText().toString())
                        .putString("id_no", getIntent().getStringExtra("intent_id_no")).apply();
                done(null);
            });
        }
    }

    private void text(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        mScreen.addView(view);
    }

    private EditText edit(String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        mScreen.addView(edit);
        return edit;
    }

    private void button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        mScreen.addView(button);
    }

    private void done(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Binds the phone to the card at the pay server, then in the pay info's cards.
     */
    private void changePhone(final String cardId, final String phone) {
        // The request runs off the UI thread. Any exception, whether from building the JSON or
        // from the network, leaves answer null, and the UI then shows network_error.
        new Thread(() -> {
            JSONObject answer;
            try {
                answer = BasePayTask.post(new JSONObject().put("action", "bind_mobile")
                        .put("card_id", cardId).put("bind_mobile", phone));
            } catch (Exception e) {
                answer = null;
            }
            final JSONObject result = answer;
            // Switches back to the UI thread because the cards, the toast and finish are all
            // handled there.
            runOnUiThread(() -> {
                // The in-memory cards change only after the server answers RET_SUCCESS, so a
                // failed bind leaves the old phone in payInfo.
                if (result != null && BasePayTask.RET_SUCCESS.equals(result.optString("ret_code"))) {
                    for (BankCard card : payInfo.getBasicInfo().bankCards) {
                        // Every card with a matching id is updated, not just the first one found.
                        if (card.cardId.equals(cardId)) {
                            card.bindMobile = phone;
                        }
                    }
                    done(null);
                } else {
                    // A null answer means the request failed; otherwise the server's ret_msg is
                    // shown, and it is empty when the answer has none.
                    Utils.showToast(this, result == null ? Res.Strings.network_error : result.optString("ret_msg"),
                            Toast.LENGTH_SHORT);
                }
            });
        }, "pay-task").start();
    }
}
