/*
 * Drives the card-pay Plugin screen end to end under Robolectric, against a local PayServer that
 * records the SMS codes it sends for each phone and decides whether a pay goes through. Each test
 * starts from setUp's state: two cards in the static BaseActivity.payInfo, the Plugin screen
 * built, and its select dialog captured. Tests click views found by their text, then use settle()
 * to let pay-task threads finish and the main looper run. They follow the dialog or started intent
 * that results and hand activity results back with callOnActivityResult. Outcomes are read from
 * the server's code counts, the shown views and the PayInfo's pay result.
 */
package com.zenbevio.secure.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.standin.QaServer;
import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BasicInfo;
import com.zenbevio.secure.model.PayDetail;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.widget.SendSmsTimeCount;
import com.zenbevio.standin.PayServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * PHONE belongs to card c1 and PHONE2 to card c2, both in the client card list and in the
     * server's records; tests that change a phone re-register c1 on the server only.
     */
    static final String PHONE = "13812345678";
    static final String PHONE2 = "13698765432";
    /**
     * Started once for the whole class; its URL reaches the app through a system property.
     */
    static QaServer qa;
    PayServer server;
    /**
     * The same object the screens use through BaseActivity.payInfo, so its pay result can be read
     * after the UI acts.
     */
    PayInfo info;
    BaseActivity plugin;
    /**
     * The dialog the Plugin screen shows when set up; most tests begin by clicking in it.
     */
    Dialog select;

    /** The app's own start logs in to its QA server. */
    @BeforeClass
    public static void startQa() throws Exception {
        qa = new QaServer("quatadex-demo-app").start(0);
        System.setProperty(MyApplication.SETTING_SERVER_URL, qa.url());
    }

    @AfterClass
    public static void stopQa() {
        System.clearProperty(MyApplication.SETTING_SERVER_URL);
        qa.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        // A fresh PayServer per test, so code counts start at zero; its URL replaces the previous
        // test's in the property.
        System.setProperty(BasePayTask.PAY_SERVER_URL, server.url());
        // The third argument lists information the server asks the user to complete before a code
        // is sent; empty asks for none, while completedInfoSendsCodeWithFlag passes "id_no,name".
        server.card("c1", PHONE, "");
        server.card("c2", PHONE2, "");
        BasicInfo basic = new BasicInfo();
        basic.typePasswd = "0";
        // The client-side cards; their phones match the server's, so pay goes straight to the SMS
        // step unless a test changes c1 on the server.
        basic.bankCards = new ArrayList<BankCard>(Arrays.asList(new BankCard("c1", "6222000011111111", PHONE),
                new BankCard("c2", "6222000022222222", PHONE2)));
        PayDetail detail = new PayDetail();
        detail.typeFlag = "2";
        // Set before the screen is built, since the screen reads the static field; the same object
        // stays in info for assertions.
        BaseActivity.payInfo = info = new PayInfo(basic, detail);
        // setup() takes the activity through create, start and resume, which shows the select
        // dialog picked up on the next line.
        plugin = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra("activity_proxy", "Plugin")).setup().get();
        select = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        server.stop();
        // The countdowns are reached through a static method, so they can outlive a test;
        // finishing both keeps one test's running count from disabling the send button in the
        // next.
        SendSmsTimeCount.getTimeCount(1).finish();
        SendSmsTimeCount.getTimeCount(3).finish();
    }

    /** Waits for the pay requests in flight and runs their answers. */
    static void settle() throws Exception {
        // Each pass joins every live thread named pay-task, then runs the main looper's queued
        // work. A callback run there can start a new request, so passes repeat until one finds no
        // such thread; joined threads are dead by then and getAllStackTraces lists only live
        // threads.
        while (true) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("pay-task".equals(t.getName())) {
                    t.join();
                    busy = true;
                }
            }
            shadowMainLooper().idle();
            if (!busy) {
                return;
            }
        }
    }

    /**
     * Depth-first and pre-order: the view itself, then each child by index, so the indexes used by
     * edit() and the ImageView lookups follow layout order. A plain View works too, since the loop
     * runs only for a ViewGroup.
     */
    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    static View root(Object o) {
        // Anything that is not a Dialog is cast to Activity, so other objects fail with
        // ClassCastException.
        return (o instanceof Dialog ? ((Dialog) o).getWindow() : ((Activity) o).getWindow()).getDecorView();
    }

    /**
     * Returns the first TextView in tree order whose text equals the string; buttons count, being
     * TextViews. contentEquals compares characters, so styled text matches. It throws when nothing
     * matches, so a bare call serves as an assertion that the text is shown.
     */
    static View text(Object o, String text) {
        for (TextView t : all(root(o), TextView.class, new ArrayList<TextView>())) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no " + text);
    }

    static void click(Object o, String text) {
        text(o, text).performClick();
    }

    /**
     * An index past the last EditText throws IndexOutOfBoundsException.
     */
    static EditText edit(Object o, int i) {
        return all(root(o), EditText.class, new ArrayList<EditText>()).get(i);
    }

    static String info(Dialog d) {
        // The line naming the phone a code goes to; tests check its masked form, for example
        // 13700001111 shown as 137****1111.
        return ((TextView) d.findViewById(Res.Ids.sms_send_info)).getText().toString();
    }

    /** Pay in the select dialog; returns the SMS dialog it opens. */
    Dialog pay() throws Exception {
        click(select, Res.Strings.pay);
        settle();
        // Whatever dialog the pay opened: the SMS dialog, or the modify-phone prompt or the
        // info-completion dialog when the server asks for them.
        return ShadowDialog.getLatestDialog();
    }

    /** Runs a ModifyPhoneNum screen: the tester enters the new phone. */
    Activity changePhone(Intent intent, String phone) throws Exception {
        // A separate activity, so its result reaches the caller only when a test passes it on with
        // callOnActivityResult.
        Activity screen = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        edit(screen, 0).setText(phone);
        click(screen, Res.Strings.confirm);
        settle();
        return screen;
    }

    @Test
    public void payOpensSmsDialogThatSendsOneCodeAndCountsDown() throws Exception {
        Dialog sms = pay();
        assertTrue(sms.isShowing());
        text(sms, Res.Strings.pay_sms_title);
        // One code is recorded for PHONE, and the disabled send button shows that the resend
        // countdown has begun.
        assertEquals(1, server.codes(PHONE).size());
        assertFalse(sms.findViewById(Res.Ids.send_sms_button).isEnabled());
        // Paying again replaces the SMS dialog; the new one sends no second code.
        pay();
        assertFalse(sms.isShowing());
        assertEquals(2, server.codes(PHONE).size());
    }

    @Test
    public void emptyCodeShowsToast() throws Exception {
        Dialog sms = pay();
        // In tree order, index 1 is the image that submits the code, clicked here with the code
        // field still empty; index 0 closes the dialog, as
        // changePhoneAfterSmsDialogClosedGoesToSelectDialog uses.
        all(root(sms), ImageView.class, new ArrayList<ImageView>()).get(1).performClick();
        assertEquals(Res.Strings.sms_code_empty, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightCodePaysWhenServerPays() throws Exception {
        server.setPay(true);
        Dialog sms = pay();
        ((EditText) sms.findViewById(Res.Ids.auth_code_edit)).setText(server.codes(PHONE).get(0));
        // Filling the code field starts the pay by itself, with no button press; settle waits for
        // it.
        settle();
        assertEquals(BasePayTask.RET_SUCCESS, info.getPayResult().getRetCode());
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void unpaidShowsServerMessageOnFailureScreen() throws Exception {
        Dialog sms = pay();
        ((EditText) sms.findViewById(Res.Ids.auth_code_edit)).setText(server.codes(PHONE).get(0));
        settle();
        // The server does not pay by default, so the pay ends on a PayFailure screen, started
        // without a result request.
        Intent failure = shadowOf(plugin).getNextStartedActivity();
        assertEquals("PayFailure", failure.getStringExtra("activity_proxy"));
        // Building that screen from the intent shows the server's message as text.
        text(Robolectric.buildActivity(BaseActivity.class, failure).setup().get(),
                "Not paid: this pay server is not set to pay");
        assertEquals("700400", info.getPayResult().getRetCode());
    }

    @Test
    public void wrongSelectCodeLeavesFailureInPayInfo() throws Exception {
        ((EditText) select.findViewById(Res.Ids.auth_code_edit)).setText("123456");
        // No code was sent, so 123456 matches none on the server, and the failed attempt leaves
        // its code in PayInfo.
        settle();
        assertEquals("700316", info.getPayResult().getRetCode());
    }

    @Test
    public void unreachableServerShowsFailureScreen() throws Exception {
        // Stopped before the pay, so the request cannot connect and the failure screen gets the
        // network-error message in its PAY_RESULT_RETMSG extra.
        server.stop();
        pay();
        Intent failure = shadowOf(plugin).getNextStartedActivity();
        assertEquals(Res.Strings.network_error, failure.getStringExtra("PAY_RESULT_RETMSG"));
    }

    @Test
    public void wrongPhoneGetsModifyPhonePrompt() throws Exception {
        // Re-registers c1 with another phone, so the server no longer matches the client card's
        // PHONE, and pay opens the modify-phone prompt in place of the SMS dialog.
        server.card("c1", "13900000000", "");
        Dialog prompt = pay();
        text(prompt, Res.Strings.modify_phone_title);
        text(prompt, Res.Strings.modify_phone_button_left);
        assertFalse(select.isShowing());
    }

    @Test
    public void cancelRecordsUserCancel() {
        click(select, Res.Strings.cancel);
        assertEquals("1006", info.getPayResult().getRetCode());
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void backEndsPayScreenWithUserCancel() {
        select.onBackPressed();
        // The back press's work runs only once the main looper is idled; the checks are then the
        // same as for cancel.
        shadowMainLooper().idle();
        assertEquals("1006", info.getPayResult().getRetCode());
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void selectCodePaysAndEndsPayScreen() throws Exception {
        server.setPay(true);
        // Codes can be sent from the select dialog itself, without opening the SMS dialog.
        click(select, Res.Strings.send_sms);
        settle();
        ((EditText) select.findViewById(Res.Ids.auth_code_edit)).setText(server.codes(PHONE).get(0));
        settle();
        assertEquals(BasePayTask.RET_SUCCESS, info.getPayResult().getRetCode());
        assertFalse(select.isShowing());
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void modifyPhoneSendsNewCodeToNewPhone() throws Exception {
        Dialog sms = pay();
        // After the SMS dialog opened, the server's phone for c1 changes, so the next send brings
        // the modify-phone prompt.
        server.card("c1", "13900000000", "");
        // Moves the main looper's clock 61 seconds on, past the resend countdown, so the send
        // button is enabled again.
        shadowMainLooper().idleFor(Duration.ofSeconds(61));
        click(sms, Res.Strings.send_sms);
        settle();
        // The left button opens the ModifyPhoneNum screen for result, with request code 6.
        click(ShadowDialog.getLatestDialog(), Res.Strings.modify_phone_button_left);
        ShadowActivity.IntentForResult modify = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(6, modify.requestCode);
        Activity screen = changePhone(modify.intent, "13700001111");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric delivers no result by itself, so the OK result is handed to the Plugin
        // screen, which sends a code to the new phone and updates the still-open SMS dialog.
        shadowOf(plugin).callOnActivityResult(modify.requestCode, Activity.RESULT_OK, null);
        settle();
        assertTrue(info(sms).contains("137****1111"));
        assertEquals(1, server.codes("13700001111").size());
    }

    @Test
    public void changePhoneAfterSmsDialogClosedGoesToSelectDialog() throws Exception {
        Dialog sms = pay();
        // Index 0 closes the SMS dialog, so the later phone change has to update the select dialog
        // instead.
        all(root(sms), ImageView.class, new ArrayList<ImageView>()).get(0).performClick();
        server.card("c1", "13900000000", "");
        click(select, Res.Strings.send_sms);
        settle();
        click(ShadowDialog.getLatestDialog(), Res.Strings.modify_phone_button_left);
        changePhone(shadowOf(plugin).getNextStartedActivityForResult().intent, "13700001111");
        shadowOf(plugin).callOnActivityResult(6, Activity.RESULT_OK, null);
        settle();
        assertFalse(sms.isShowing());
        assertTrue(info(select).contains("137****1111"));
        assertEquals(1, server.codes("13700001111").size());
    }

    @Test
    public void pickedCardGetsNextCode() throws Exception {
        // The card row shows the last four digits of 6222000011111111; clicking it opens a list of
        // cards in which item 1 is c2.
        click(select, "**** 1111");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(info(select).contains("136****5432"));
        click(select, Res.Strings.send_sms);
        settle();
        assertEquals(1, server.codes(PHONE2).size());
        assertEquals(0, server.codes(PHONE).size());
    }

    @Test
    public void manageCardsRefreshesPhone() throws Exception {
        // Opens the card management screen for result, with request code 7.
        click(select, Res.Strings.manage_cards);
        ShadowActivity.IntentForResult manage = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(7, manage.requestCode);
        Activity screen = Robolectric.buildActivity(BaseActivity.class, manage.intent).setup().get();
        click(screen, "**** 1111");
        // Clicking a card there starts the phone change as a plain start, not for result, so its
        // intent is read with getNextStartedActivity.
        changePhone(shadowOf(screen).getNextStartedActivity(), "13700001111");
        click(screen, Res.Strings.confirm);
        // The management screen's own result code is passed on, after which the select dialog
        // shows the new phone.
        shadowOf(plugin).callOnActivityResult(manage.requestCode, shadowOf(screen).getResultCode(), null);
        assertTrue(info(select).contains("137****1111"));
        click(select, Res.Strings.send_sms);
        settle();
        assertEquals(1, server.codes("13700001111").size());
    }

    @Test
    public void completedInfoSendsCodeWithFlag() throws Exception {
        // The server asks for an ID number and a name for c1, so pay opens a two-field dialog, ID
        // number first, before any code is sent.
        server.card("c1", PHONE, "id_no,name");
        Dialog complete = pay();
        edit(complete, 0).setText("110101199001011234");
        edit(complete, 1).setText("Li Lei");
        click(complete, Res.Strings.confirm);
        settle();
        assertEquals(1, server.codes(PHONE).size());
        // The SMS dialog's resends carry the flag too.
        Dialog sms = ShadowDialog.getLatestDialog();
        shadowMainLooper().idleFor(Duration.ofSeconds(61));
        click(sms, Res.Strings.send_sms);
        settle();
        assertEquals(2, server.codes(PHONE).size());
    }

    @Test
    public void smsDialogIntroLinkOpensIntro() {
        // Built directly for the first card rather than through the pay flow; only its link is
        // used.
        new PaySmsDialog(plugin, info, info.getBasicInfo().bankCards.get(0)).show();
        click(ShadowDialog.getLatestDialog(), Res.Strings.pay_intro_link);
        Intent intro = shadowOf(plugin).getNextStartedActivity();
        text(Robolectric.buildActivity(BaseActivity.class, intro).setup().get(), Res.Strings.pay_intro);
    }

    @Test
    public void smsDialogSendsAndPaysWithItsButtons() throws Exception {
        server.setPay(true);
        new PaySmsDialog(plugin, info, info.getBasicInfo().bankCards.get(0)).show();
        Dialog sms = ShadowDialog.getLatestDialog();
        shadowMainLooper().idleFor(Duration.ofSeconds(61));
        click(sms, Res.Strings.send_sms);
        settle();
        // Showing the dialog sent the first code, so the resend makes two; get(1) is the second
        // one recorded.
        assertEquals(2, server.codes(PHONE).size());
        // A trailing space keeps the code field from paying by itself; the pay trims it.
        ((EditText) sms.findViewById(Res.Ids.auth_code_edit)).setText(server.codes(PHONE).get(1) + " ");
        click(sms, Res.Strings.pay);
        settle();
        assertEquals(BasePayTask.RET_SUCCESS, info.getPayResult().getRetCode());
    }

    @Test
    public void setSignCodeRunsIdCheckThenPatternLockAndRestarts() {
        info.getPayDetail().typeFlag = "01";
        new SetSignCodeDialog(plugin, info).show();
        // Starts an ID check for result, with request code 1.
        click(ShadowDialog.getLatestDialog(), Res.Strings.set_sign_code_button);
        ShadowActivity.IntentForResult check = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(1, check.requestCode);
        Activity screen = Robolectric.buildActivity(BaseActivity.class, check.intent).setup().get();
        edit(screen, 0).setText("110101199001011234");
        click(screen, Res.Strings.confirm);
        // The ID check's result intent is passed on; the Plugin screen then starts the pattern
        // lock with request code 5, carrying the entered ID as intent_id_no.
        shadowOf(plugin).callOnActivityResult(check.requestCode, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowActivity.IntentForResult lock = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(5, lock.requestCode);
        assertEquals("110101199001011234", lock.intent.getStringExtra("intent_id_no"));
        screen = Robolectric.buildActivity(BaseActivity.class, lock.intent).setup().get();
        edit(screen, 0).setText("1478");
        click(screen, Res.Strings.confirm);
        // The lock screen's result code goes back, and the Plugin screen then starts a new Plugin
        // screen and finishes itself.
        shadowOf(plugin).callOnActivityResult(lock.requestCode, shadowOf(screen).getResultCode(), null);
        assertEquals("Plugin", shadowOf(plugin).getNextStartedActivity().getStringExtra("activity_proxy"));
        assertTrue(plugin.isFinishing());
    }
}
