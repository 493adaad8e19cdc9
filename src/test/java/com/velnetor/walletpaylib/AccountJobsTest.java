/*
 * Robolectric tests that drive the wallet's account screens as a user would. Each test opens a pay
 * or add-card screen through the public entry points, types into fields, presses views with tap,
 * and waits through WalletTestSupport.await for toasts, dialogs and started activities. Server
 * state carries from step to step, so a later step checks an earlier one by its effect, such as
 * paying with the password just set or rebinding a card just added. Uids from fresh give new
 * accounts, while fixed uids such as u1001, u1002 or c2001 name accounts whose state the tests
 * expect on the server already.
 */
package com.velnetor.walletpaylib;

import static com.velnetor.walletpaylib.WalletTestSupport.await;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitStarted;
import static com.velnetor.walletpaylib.WalletTestSupport.host;
import static com.velnetor.walletpaylib.WalletTestSupport.newOrderNum;
import static com.velnetor.walletpaylib.WalletTestSupport.resultCode;
import static com.velnetor.walletpaylib.WalletTestSupport.server;
import static com.velnetor.walletpaylib.WalletTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletpaylib.ui.AddCardActivity;
import com.velnetor.walletpaylib.ui.AddCardSecondActivity;
import com.velnetor.walletpaylib.ui.BankCardListActivity;
import com.velnetor.walletpaylib.ui.CertificationActivity;
import com.velnetor.walletpaylib.ui.EnBrowserActivity;
import com.velnetor.walletpaylib.ui.GetPwdActivity;
import com.velnetor.walletpaylib.ui.PayTypeActivity;
import com.velnetor.walletpaylib.ui.SetPwdActivity;
import com.velnetor.walletpaylib.ui.WalletPayActivity;
import com.velnetor.walletpaylib.ui.WebViewActivity;
import com.velnetor.walletpaylib.urls.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account jobs (add a card, supported banks, agreement, real-name check, set and recover the
 * password, H5 pay page), each reached as a user reaches it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Fresh accounts accept this ID, but u1006 rejects it as not matching its record.
     */
    private static final String ID = "440304198506150023";   // a valid ID for fresh accounts

    /** The tap guard remembers the last tap across tests while the clock restarts with each. */
    @Before
    public void forgetEarlierTaps() {
        // Advances the main looper clock in half-second steps until the guard stops reporting a
        // double click, so the guard counts this test's first tap.
        while (NoDoubleClickUtils.isDoubleClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * System.nanoTime keeps each uid distinct within a run, so each call names an account no
     * earlier step has touched.
     */
    static String fresh() {
        return "n" + System.nanoTime();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A user's tap, a second after the last one. */
    static void tap(Activity a, int id) {
        // The one-second idle spaces taps apart on the looper clock for the double-tap guard.
        // performClick returns false when the view has no click listener, so tapping an inert view
        // fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps and waits for the next toast, which must read expected. */
    static void tapForToast(Activity a, int id, String expected) {
        // Counting toasts before the tap lets await see a new toast even when its text matches the
        // previous one.
        int before = ShadowToast.shownToastCount();
        tap(a, id);
        await("toast " + expected, () -> ShadowToast.shownToastCount() > before);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** A new card number of the bank with prefix, passing the Luhn check. */
    static String card(String prefix) {
        // The last nine digits of nanoTime follow the prefix, which gives 15 digits for a 6-digit
        // prefix before the check digit.
        String n = String.valueOf(System.nanoTime());
        String body = prefix + n.substring(n.length() - 9);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            // Reads from the right. Positions 0, 2, 4 and so on are doubled because the check
            // digit will sit to their right, and a doubled value over 9 loses 9, so 8 becomes 16
            // and then 7.
            int d = body.charAt(body.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        // Adds the digit that makes the total a multiple of 10. For body 123, the digits give 3→6,
        // 2 and 1→2, which sum to 10, so the digit is (10 - 0) % 10 = 0 and the card is 1230.
        return body + (10 - sum % 10) % 10;
    }

    /** The pay screen for a zero order: walletPay (payType < 0, a company account) or walletPayWithAccountType. */
    static PayTypeActivity payScreen(int payType, String uid) {
        // Both paths pay amount 0 under a new order number, so the tests differ only in the
        // account and the entry used.
        if (payType < 0) {
            JrmfWalletPayClient.walletPay(host(), 0, uid, "shop", 0, newOrderNum(), "充值", "sign", 7);
        } else {
            JrmfWalletPayClient.walletPayWithAccountType(host(), payType, 0, uid, "shop", 0, newOrderNum(), "充值", "sign", -1, "", "", 7);
        }
        return awaitStarted(PayTypeActivity.class);
    }

    static GridPasswordView grid(Activity pay) {
        return (GridPasswordView) pay.findViewById(R.id.gpv_pswd);
    }

    /** The next step that shows a password was saved: the account pays with it. */
    static void paysWith(int payType, String uid, String password) {
        // The grid must be showing, as it does for accounts with a password. Setting six digits
        // submits the payment with no tap, and the pay screen's result code must then be "0000".
        PayTypeActivity pay = payScreen(payType, uid);
        assertTrue(shown(pay, R.id.gpv_pswd));
        grid(pay).getEditText().setText(password);
        assertEquals("0000", resultCode(pay));
    }

    /** The add-card screen with uid's userToken: the user started paying, left, then adds a card. */
    static AddCardActivity addCard(String uid) {
        // Closing the started pay screen leaves that account in place for AddCardActivity.launch,
        // which takes no uid.
        tap(payScreen(0, uid), R.id.iv_exit);
        AddCardActivity.launch(host());
        return awaitStarted(AddCardActivity.class);
    }

    static AddCardSecondActivity secondScreen(AddCardActivity first, String cardNo) {
        type(first, R.id.cet_bankCardNum, cardNo);
        tap(first, R.id.btn_next);
        return awaitStarted(AddCardSecondActivity.class);
    }

    static AlertDialog dialog(FragmentActivity a, String tag) {
        // A one-element array lets the lambda keep the fragment it finds. The wait ends only once
        // the tagged fragment exists and its dialog is showing, and the cast expects an
        // AlertDialog.
        DialogFragment[] f = new DialogFragment[1];
        await("dialog " + tag, () -> (f[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return (AlertDialog) f[0].getDialog();
    }

    /** Wrong password on the pay screen, then "忘记密码" in the dialog. */
    static GetPwdActivity forgot(int payType, String uid) {
        PayTypeActivity pay = payScreen(payType, uid);
        // Six zeros is a wrong password for the accounts these tests use, so the pwd_error dialog
        // appears; its positive button leads to recovery and closes the pay screen.
        grid(pay).getEditText().setText("000000");
        AlertDialog d = dialog(pay, "pwd_error");
        assertEquals("重试", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("忘记密码", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GetPwdActivity get = awaitStarted(GetPwdActivity.class);
        assertTrue(pay.isFinishing());
        return get;
    }

    /** SetPwdActivity VALITOKEN, opened by the recovery, saves the new password and closes. */
    static void resetTo(String password) {
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        // The title and the hidden phone row tell reset mode apart from first-time set, which
        // shows 设置支付密码.
        assertEquals("重置支付密码", text(set, R.id.tv_title));
        assertFalse(shown(set, R.id.ll_phoneNum));
        type(set, R.id.cet_pwd, password);
        type(set, R.id.cet_confirm_pwd, password);
        tapForToast(set, R.id.btn_confirm, "支付密码设置成功");
        assertTrue(set.isFinishing());
    }

    @Test
    public void addCardBindsTheCardOfAFreshAccountAndAsksForAPassword() {
        String uid = fresh();
        AddCardActivity first = addCard(uid);
        // This fixed number must be refused with a toast, while numbers from card pass.
        type(first, R.id.cet_bankCardNum, "6228480012345672");
        tapForToast(first, R.id.btn_next, "请输入正确的银行卡号");
        String cardNo = card("622848");
        AddCardSecondActivity second = secondScreen(first, cardNo);
        // Prefix 622848 must resolve to 中国农业银行, shown with the number's last four digits.
        assertEquals("中国农业银行(" + cardNo.substring(cardNo.length() - 4) + ")", text(second, R.id.tv_bankCardNum));
        // A fresh account has no real-name record, so name and ID are editable inputs rather than
        // masked text.
        assertTrue(shown(second, R.id.cet_name) && shown(second, R.id.cet_idCardNum));
        assertFalse(shown(second, R.id.tv_name) || shown(second, R.id.tv_idCardNum));

        // Confirm first checks that a code was sent. Send-code checks the name, then the ID, then
        // the phone, with one toast per press, so each fix exposes the next check.
        tapForToast(second, R.id.btn_confirm, "请先获取验证码");
        tapForToast(second, R.id.tv_send_code, "请输入真实姓名");
        type(second, R.id.cet_name, "赵敏");
        tapForToast(second, R.id.tv_send_code, "请输入正确的身份证号");
        type(second, R.id.cet_idCardNum, ID);
        // Seven digits is refused as a phone number, and the eleven-digit one below is accepted.
        type(second, R.id.cet_phone, "1390000");
        tapForToast(second, R.id.tv_send_code, "请输入正确的手机号");
        type(second, R.id.cet_phone, "13900001111");
        tapForToast(second, R.id.tv_send_code, "验证码发送成功");
        // After a send, the button shows a countdown ending in 秒后重试 and is disabled.
        assertTrue(text(second, R.id.tv_send_code).endsWith("秒后重试"));
        assertFalse(second.findViewById(R.id.tv_send_code).isEnabled());
        tapForToast(second, R.id.btn_confirm, "请输入验证码");

        type(second, R.id.cet_code, server().lastSentCode());
        tapForToast(second, R.id.btn_confirm, "添加银行卡成功");
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        assertEquals("设置支付密码", text(set, R.id.tv_title));
        // Both add-card screens are closing once SetPwdActivity opens for the new password.
        assertTrue(first.isFinishing() && second.isFinishing());

        // The server now knows the card: adding it again is refused.
        AddCardActivity again = addCard(uid);
        type(again, R.id.cet_bankCardNum, cardNo);
        tapForToast(again, R.id.btn_next, "该银行卡已绑定");
    }

    @Test
    public void supportedBanksLinkListsTheBanks() {
        AddCardActivity.launch(host());
        AddCardActivity first = awaitStarted(AddCardActivity.class);
        tap(first, R.id.tv_support);
        BankCardListActivity banks = awaitStarted(BankCardListActivity.class);
        ListView list = banks.findViewById(R.id.recyclerview);
        // The list fills after a request, so the count is awaited before rows are built.
        await("bank list", () -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        List<ImageView> logos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a separate row, and so a separate ImageView,
            // for each position.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_bank_name)).getText().toString());
            logos.add(row.findViewById(R.id.iv_bank_icon));
        }
        assertEquals(Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"), names);
        // Logos arrive after the names, so their drawables are awaited on their own.
        await("a logo in every row", () -> logos.stream().allMatch(logo -> logo.getDrawable() != null));
        // The refresh view stays hidden once the list has loaded.
        assertFalse(shown(banks, R.id.refresh));
    }

    @Test
    public void verifiedAccountSeesNameAndIdMaskedAndTheAgreementOpens() {
        // u1001 is verified, so the second screen shows the stored name and ID masked instead of
        // inputs.
        AddCardSecondActivity second = secondScreen(addCard("u1001"), card("621226"));
        assertEquals("*伟", text(second, R.id.tv_name));
        assertEquals("1101**********451X", text(second, R.id.tv_idCardNum));
        assertFalse(shown(second, R.id.cet_name) || shown(second, R.id.cet_idCardNum));

        tap(second, R.id.tv_protocol);
        EnBrowserActivity browser = awaitStarted(EnBrowserActivity.class);
        assertEquals(ApiUrls.agreementUrl, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(browser).getSettings().getMixedContentMode());
        assertEquals(server().baseUrl() + "static/protocol/agreement.html", ApiUrls.agreementUrl);
    }

    @Test
    public void unverifiedAccountPayingFromBalanceIsVerifiedAndSetsItsPassword() {
        String uid = fresh();
        PayTypeActivity pay = payScreen(0, uid);
        // A fresh account is unverified with no password, so the pay screen offers btn_pay instead
        // of the grid.
        assertTrue(shown(pay, R.id.btn_pay));
        assertFalse(shown(pay, R.id.gpv_pswd));
        tap(pay, R.id.btn_pay);
        CertificationActivity cert = awaitStarted(CertificationActivity.class);
        // The pay screen stays open under the real-name check; it is closing only after the
        // password is set, as checked below.
        assertFalse(pay.isFinishing());

        tapForToast(cert, R.id.btn_next, "请输入真实姓名");
        type(cert, R.id.cet_name, "周芷若");
        // This differs from ID only in its last character and is refused.
        type(cert, R.id.cet_idCardNum, "440304198506150024");
        tapForToast(cert, R.id.btn_next, "请输入正确的身份证号");

        cert.onBackPressed();
        AlertDialog quit = dialog(cert, "quit_auth");
        assertEquals("您确定放弃实名认证吗？", shadowOf(quit).getMessage().toString());
        // The negative button reads 确定, so 取消 is the positive one, and clicking it must leave the
        // check screen open.
        assertEquals("确定", quit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 取消: stays
        // Idling lets the dismissal run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing() || cert.isFinishing());

        type(cert, R.id.cet_idCardNum, ID);
        tap(cert, R.id.btn_next);
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        assertEquals("设置支付密码", text(set, R.id.tv_title));
        type(set, R.id.cet_pwd, "112233");
        type(set, R.id.cet_confirm_pwd, "112233");
        tapForToast(set, R.id.btn_confirm, "支付密码设置成功");
        // Setting the password closes the whole chain of set, certification and pay screens.
        assertTrue(set.isFinishing() && cert.isFinishing() && pay.isFinishing());

        // Verified with a password now: balance pays straight from the grid.
        paysWith(0, uid, "112233");
    }

    @Test
    public void verifiedAccountWithoutPasswordSetsItNormally() {
        PayTypeActivity pay = payScreen(0, "u1002");
        tap(pay, R.id.btn_pay);
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        // A verified account without a password goes straight to SetPwdActivity, and the pay
        // screen closes at once, unlike on the unverified path.
        assertTrue(pay.isFinishing());
        // A personal account sets its password without phone or SMS rows.
        assertFalse(shown(set, R.id.ll_phoneNum) || shown(set, R.id.ll_verifyCode));

        type(set, R.id.cet_pwd, "24681");
        type(set, R.id.cet_confirm_pwd, "24681");
        // Length is checked before the two entries are compared: 24681 matches itself yet fails
        // for having five digits.
        tapForToast(set, R.id.btn_confirm, "请输入6位数字支付密码");
        type(set, R.id.cet_pwd, "246810");
        // Now 246810 against 24681 fails the match check.
        tapForToast(set, R.id.btn_confirm, "两次输入的密码不一致");
        type(set, R.id.cet_confirm_pwd, "246810");
        tapForToast(set, R.id.btn_confirm, "支付密码设置成功");
        assertTrue(set.isFinishing());

        paysWith(0, "u1002", "246810");
    }

    @Test
    public void olderEntrySetsAMissingPasswordThenPaysOrCertifiesFirst() {
        // u1008 has no password, so the older entry's pay button opens SetPwdActivity first.
        WalletPayActivity screen = EntryAndDeviceJobsTest.olderEntry("u1008", newOrderNum());
        tap(screen, R.id.btn_pay);
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        assertEquals("设置支付密码", text(set, R.id.tv_title));
        type(set, R.id.cet_pwd, "135790");
        type(set, R.id.cet_confirm_pwd, "135790");
        tapForToast(set, R.id.btn_confirm, "支付密码设置成功");
        assertTrue(set.isFinishing());

        // With the password saved, the same older screen now opens the pay screen.
        tap(screen, R.id.btn_pay);
        PayTypeActivity pay = awaitStarted(PayTypeActivity.class);
        grid(pay).getEditText().setText("135790");
        assertEquals("0000", resultCode(pay));
        // handBack delivers the pay result, so the older screen reports the same code.
        EntryAndDeviceJobsTest.handBack(screen, pay);
        assertEquals("0000", resultCode(screen));

        // An unverified fresh account is sent to the real-name check instead.
        tap(EntryAndDeviceJobsTest.olderEntry(fresh(), newOrderNum()), R.id.btn_pay);
        awaitStarted(CertificationActivity.class);
    }

    @Test
    public void companyAccountSetsItsPasswordWithAnSmsCode() {
        String uid = fresh();
        PayTypeActivity pay = payScreen(-1, uid);
        tap(pay, R.id.btn_pay);
        SetPwdActivity set = awaitStarted(SetPwdActivity.class);
        assertTrue(pay.isFinishing());
        // Company accounts bind a phone, so both the phone and SMS-code rows show.
        assertTrue(shown(set, R.id.ll_phoneNum) && shown(set, R.id.ll_verifyCode));

        type(set, R.id.cet_pwd, "975310");
        type(set, R.id.cet_confirm_pwd, "975310");
        // Confirm checks the code's length first and then that a code was requested, which the
        // wrong 000000 below runs into.
        tapForToast(set, R.id.btn_confirm, "请输入6位验证码");
        type(set, R.id.cet_bind_code, "000000");
        tapForToast(set, R.id.btn_confirm, "请先获取验证码");
        type(set, R.id.cet_bind_phone, "12345678901");
        // An eleven-digit number is still refused here, so the check covers more than length, and
        // 13811112222 passes.
        tapForToast(set, R.id.tv_send_code, "请输入正确的手机号");
        type(set, R.id.cet_bind_phone, "13811112222");
        tapForToast(set, R.id.tv_send_code, "验证码发送成功");
        assertTrue(text(set, R.id.tv_send_code).endsWith("秒后重试"));

        type(set, R.id.cet_bind_code, server().lastSentCode());
        tapForToast(set, R.id.btn_confirm, "支付密码设置成功");
        assertTrue(set.isFinishing());

        paysWith(-1, uid, "975310");
    }

    @Test
    public void companyAccountRecoversItsPasswordBySmsToTheStoredPhone() {
        GetPwdActivity get = forgot(-1, "c2001");
        assertEquals("找回支付密码", text(get, R.id.tv_title));
        // The stored phone is masked to its first three and last four digits, and recovery sends
        // the code there without asking for a number.
        assertEquals("186****1111", text(get, R.id.tv_bind_phone));
        assertFalse(shown(get, R.id.cet_bind_phone) || shown(get, R.id.ll_name) || shown(get, R.id.ll_idCardNum));

        tapForToast(get, R.id.btn_confirm, "请先获取验证码");
        tapForToast(get, R.id.tv_send_code, "验证码发送成功");
        // A five-digit code is refused for its length.
        type(get, R.id.cet_bind_code, "12345");
        tapForToast(get, R.id.btn_confirm, "请输入6位验证码");
        type(get, R.id.cet_bind_code, server().lastSentCode());
        // A valid code opens SetPwdActivity in reset mode, which resetTo checks.
        tap(get, R.id.btn_confirm);
        resetTo("888888");
        // The recovery screen is closing by the time the reset succeeds.
        assertTrue(get.isFinishing());

        paysWith(-1, "c2001", "888888");
    }

    @Test
    public void accountWithACardRecoversItsPasswordWithNameIdPhoneAndCode() {
        GetPwdActivity get = forgot(0, "u1005");
        // Child 0 of viewAnim is the form with name, ID, phone and code, and it is the one shown
        // for u1005, which has a card.
        assertEquals(0, ((ViewAnimator) get.findViewById(R.id.viewAnim)).getDisplayedChild());
        assertTrue(shown(get, R.id.ll_name) && shown(get, R.id.cet_bind_phone));

        tapForToast(get, R.id.tv_send_code, "请输入真实姓名");
        type(get, R.id.cet_bind_name, "刘洋");
        tapForToast(get, R.id.tv_send_code, "请输入正确的身份证号");
        type(get, R.id.cet_bind_idCardNum, "510107197906303019");
        tapForToast(get, R.id.tv_send_code, "请输入正确的手机号");
        type(get, R.id.cet_bind_phone, "13600002222");
        // With the details filled but no code sent, confirm still asks for a code first.
        tapForToast(get, R.id.btn_confirm, "请先获取验证码");
        tapForToast(get, R.id.tv_send_code, "验证码发送成功");
        // After sending, an empty code fails the six-digit check.
        tapForToast(get, R.id.btn_confirm, "请输入6位验证码");
        type(get, R.id.cet_bind_code, server().lastSentCode());
        tap(get, R.id.btn_confirm);
        resetTo("135790");
        assertTrue(get.isFinishing());
    }

    @Test
    public void accountWithoutACardRecoversItsPasswordWithNameAndId() {
        GetPwdActivity get = forgot(0, "u1006");
        assertEquals("验证身份信息", text(get, R.id.tv_title));
        // u1006 has no card, so child 1 shows: the name-and-ID form without SMS.
        assertEquals(1, ((ViewAnimator) get.findViewById(R.id.viewAnim)).getDisplayedChild());

        tapForToast(get, R.id.btn_confirm, "请输入真实姓名");
        type(get, R.id.cet_name, "陈静");
        tapForToast(get, R.id.btn_confirm, "请输入正确的身份证号");
        type(get, R.id.cet_idCardNum, ID);
        // A well-formed ID that isn't u1006's recorded one is refused as not matching the
        // real-name record.
        tapForToast(get, R.id.btn_confirm, "姓名或身份证号与实名信息不符");
        type(get, R.id.cet_idCardNum, "330106199202128848");
        // The matching pair leads straight to the reset.
        tap(get, R.id.btn_confirm);
        resetTo("246802");
        assertTrue(get.isFinishing());
    }

    @Test
    public void h5PayPageLoadsWithRefererEndsThePaymentAndRecoversFromErrors() {
        // A pay screen is opened first, because the H5 success below must end it with "0000".
        PayTypeActivity pay = payScreen(0, fresh());
        String url = server().baseUrl() + "h5/pay.shtml?order=1";
        WebViewActivity web = h5(url);
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
        // The page loads with the wallet base URL as Referer and with mixed content blocked.
        assertEquals(JrmfClient.getBaseUrl(), shadowOf(webView(web)).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(web).getSettings().getMixedContentMode());

        String result = server().baseUrl() + "h5/result.shtml?transCode=1&resultCode=";
        // A result URL is intercepted (true) rather than loaded; SUCCESS finishes the web screen
        // and gives the pay screen "0000".
        assertTrue(shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), result + "SUCCESS&respMsg=ok"));
        assertTrue(web.isFinishing());
        assertEquals("0000", resultCode(pay));

        WebViewActivity failed = h5(url);
        // On FAIL, the percent-encoded respMsg is decoded and shown as a toast before the screen
        // closes.
        shadowOf(webView(failed)).getWebViewClient().shouldOverrideUrlLoading(webView(failed),
                result + "FAIL&respMsg=%E4%BD%99%E9%A2%9D%E4%B8%8D%E8%B6%B3");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        WebViewActivity broken = h5(url);
        WebView view = webView(broken);
        // A load error switches to the error child and blanks the page. Tapping the error view
        // reloads the original URL with the same Referer and shows the page child again.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        ViewAnimator anim = broken.findViewById(R.id.viewAnim);
        assertEquals(1, anim.getDisplayedChild());
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        tap(broken, R.id.fl_error);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(JrmfClient.getBaseUrl(), shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(0, anim.getDisplayedChild());
    }

    static WebViewActivity h5(String url) {
        WebViewActivity.start(host(), url);
        return awaitStarted(WebViewActivity.class);
    }

    static WebView webView(Activity a) {
        return a.findViewById(R.id.webView);
    }
}
