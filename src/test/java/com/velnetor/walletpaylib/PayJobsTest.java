/*
 * Robolectric tests that call JrmfWalletPayClient's entry points from a plain host activity, then
 * work the PayTypeActivity that gets started: they type into the password grid, click method rows
 * and buttons, and read the order_state_code the finished screen returns. payScreen and
 * personalPayScreen start a payment and build the started screen from its intent. type,
 * methodRows, pwdErrorDialog and limitDialog act on that screen and poll the main looper for
 * answers that arrive later. The wallet server (with its balances and sent codes), PayTask's
 * answer and JrmfClient.WX_PAY_TYPE are static and outlive each test. For that reason most
 * payments take a fresh order number, and the Alipay answer is reset after each test.
 */
package com.velnetor.walletpaylib;

import static com.velnetor.walletpaylib.WalletTestSupport.await;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitStarted;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitToast;
import static com.velnetor.walletpaylib.WalletTestSupport.host;
import static com.velnetor.walletpaylib.WalletTestSupport.newOrderNum;
import static com.velnetor.walletpaylib.WalletTestSupport.resultCode;
import static com.velnetor.walletpaylib.WalletTestSupport.server;
import static com.velnetor.walletpaylib.WalletTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletpaylib.ui.AddCardActivity;
import com.velnetor.walletpaylib.ui.PayTypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The payment jobs, each from JrmfWalletPayClient as a host calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Sets PayTask's static answer back to unpaid (6001) after each test, because the Alipay test
     * leaves it at 9000 and a later Alipay payment would otherwise succeed.
     */
    @After
    public void unpaidAlipay() {
        PayTask.setAnswerForTest(null);
    }

    /**
     * Puts all digits into the grid's EditText at once rather than key by key; the tests rely on
     * the screen acting on a full six-digit entry.
     */
    static void type(Activity screen, String digits) {
        ((GridPasswordView) screen.findViewById(R.id.gpv_pswd)).getEditText().setText(digits);
    }

    /** walletPay as a host calls it (a company account, as its payType -1 says), then the pay screen. */
    static PayTypeActivity payScreen(String custUid, int fen, String orderNum) {
        // The amount is given in fen, so 2990 is shown as 29.90; callers pass their own order
        // number so that a repeated order can be tested.
        JrmfWalletPayClient.walletPay(host(), 0, custUid, "shop-01", fen, orderNum, "一杯咖啡", "sign", 7);
        return awaitStarted(PayTypeActivity.class);
    }

    /** walletPayWithAccountType for a personal account (payType 0). */
    static PayTypeActivity personalPayScreen(String custUid, int fen) {
        // Each call takes a new order number, so it does not meet an order already paid in another
        // test.
        JrmfWalletPayClient.walletPayWithAccountType(host(), 0, 0, custUid, "shop-01", fen, newOrderNum(), "一杯咖啡", "sign", -1, "", "", 7);
        return awaitStarted(PayTypeActivity.class);
    }

    static InputPwdErrorDialogFragment pwdErrorDialog(FragmentActivity screen) {
        // The error answer reaches the screen through the main looper, so this polls the fragment
        // manager instead of looking once.
        await("password error dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("pwd_error") != null);
        return (InputPwdErrorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pwd_error");
    }

    /** The rows of the pay-method popup, opened from the method row. */
    static ViewGroup methodRows(PayTypeActivity screen) {
        // The click opens the popup, which Robolectric records as the application's latest popup
        // window; the returned group's children are the rows in display order, and the tests
        // address them by index.
        screen.findViewById(R.id.layout_paytype).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView().findViewById(R.id.layout_paytype);
    }

    static String rowText(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_bank_name)).getText().toString();
    }

    @Test
    public void walletPayOpensThePayScreenWithGoodsAmountAndMethod() {
        PayTypeActivity screen = payScreen("u1001", 2990, newOrderNum());
        assertEquals("一杯咖啡", text(screen, R.id.tv_goods_name));
        assertEquals("29.90", text(screen, R.id.tv_pay_amount));
        // With enough balance the screen starts on 零钱 (balance) followed by the balance figure, so
        // only the prefix is fixed.
        assertTrue(text(screen, R.id.tv_paytype_name).startsWith("零钱（余额 ¥  "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gpv_pswd).getVisibility());
    }

    @Test
    public void walletPayRefusesANegativeAmountAndToastsServerErrors() {
        Activity host = host();
        // A negative amount is refused before anything starts: the toast is there at once, without
        // running the looper, and no activity is started.
        JrmfWalletPayClient.walletPay(host, 0, "u1001", "shop-01", -1, newOrderNum(), "一杯咖啡", "sign", 7);
        assertEquals("金额不能小于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Payer and payee are both u1001; this refusal only shows after awaitToast runs the
        // looper, so it arrives later, and again nothing is started.
        JrmfWalletPayClient.walletPay(host, 0, "u1001", "u1001", 100, newOrderNum(), "一杯咖啡", "sign", 7);
        awaitToast("付款人与收款人不能相同");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void balancePaymentPaysTheOrderAndAPaidOrderAnswersER016() {
        String orderNum = newOrderNum();
        // Balances persist between tests, so the drop is measured from this test's own starting
        // value.
        double before = server().balanceOf("u1001");
        PayTypeActivity screen = payScreen("u1001", 2990, orderNum);
        type(screen, "123456");
        assertEquals("0000", resultCode(screen));
        assertEquals(orderNum, shadowOf(screen).getResultIntent().getStringExtra(JrmfWalletPayClient.ORDER_NUM));
        // 2990 fen takes 29.90 off a balance read as a double in yuan; the 0.001 delta absorbs
        // rounding.
        assertEquals(before - 29.90, server().balanceOf("u1001"), 0.001);

        // With the paid order number reused, the screen finishes by itself with ER016 and no
        // password typed, and it still hands back the order number.
        PayTypeActivity again = payScreen("u1001", 2990, orderNum);
        assertEquals("ER016", resultCode(again));
        assertEquals(orderNum, shadowOf(again).getResultIntent().getStringExtra(JrmfWalletPayClient.ORDER_NUM));
    }

    @Test
    public void wrongPasswordOffersRetryThenTheLastTry() {
        PayTypeActivity screen = payScreen("u1007", 1000, newOrderNum());
        type(screen, "111111");
        // A wrong password brings the pwd_error dialog, with 重试 (retry) on the left and 忘记密码
        // (forgot password) on the right.
        InputPwdErrorDialogFragment dialog = pwdErrorDialog(screen);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("重试", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("忘记密码", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // While the dialog shows, the content view is INVISIBLE and the dialog cannot be
        // cancelled, so back does not skip the choice.
        assertEquals(View.INVISIBLE, screen.findViewById(android.R.id.content).getVisibility());
        assertFalse(dialog.isCancelable());

        // Retry; idle runs the work the click posted, so the content is visible again and the grid
        // is empty for a new entry.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.content).getVisibility());
        assertEquals("", ((GridPasswordView) screen.findViewById(R.id.gpv_pswd)).getPassWord());

        type(screen, "222222");
        // A second wrong entry brings a new fragment under the same tag; the wait tells it from
        // the first by identity.
        await("second dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("pwd_error") != dialog);
        type(screen, "333333");
        // After the third wrong entry the left button reads 确定 (OK) instead of 重试. The check also
        // waits for getDialog, which stays null until the fragment has created its dialog.
        await("last-try dialog", () -> {
            InputPwdErrorDialogFragment last = (InputPwdErrorDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pwd_error");
            return last != null && last.getDialog() != null
                    && "确定".equals(((AlertDialog) last.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        });
    }

    static Dialog limitDialog(Dialog previous) {
        // getLatestDialog can still return the dialog already handled, so the wait skips previous
        // and needs a showing dialog that has a confirm view.
        await("limit dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != previous && latest.isShowing() && latest.findViewById(R.id.confirm) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paymentPastTheNoCardLimitShowsLimitDialog() {
        // 15000 fen (150 yuan) with the right password brings the limit dialog instead of paying.
        PayTypeActivity screen = payScreen("u1004", 15000, newOrderNum());
        type(screen, "123456");
        Dialog limit = limitDialog(null);
        // R.id.cancle closes the dialog and leaves the pay screen open.
        limit.findViewById(R.id.cancle).performClick();
        assertFalse(limit.isShowing());
        assertFalse(screen.isFinishing());

        type(screen, "123456");
        // A second entry brings a new limit dialog; its confirm starts AddCardActivity and
        // finishes the pay screen.
        limitDialog(limit).findViewById(R.id.confirm).performClick();
        awaitStarted(AddCardActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedCardPaymentSendsTheCodeItselfCountsDownAndPays() {
        // 3000 yuan is more than the balance: a personal account with a card pays by card.
        PayTypeActivity screen = personalPayScreen("u1001", 300000);
        // This label uses ASCII parentheses, while the popup row for the same card uses full-width
        // ones.
        assertEquals("中国工商银行(尾号2237)", text(screen, R.id.tv_paytype_name));
        // Choosing the card sends a code without a click, and the tips line names the masked
        // phone.
        awaitToast("验证码发送成功");
        assertTrue(text(screen, R.id.tv_pswd_tips).contains("138****5678"));
        // idleFor advances the looper's clock, so the countdown runs without real waiting. At 2 s
        // it shows 秒后重试; by 62 s in total it has turned into 重新发送 (send again).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen, R.id.tv_forget_pswd).endsWith("秒后重试"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", text(screen, R.id.tv_forget_pswd));

        // The countdown of a new code ends while WeChat is chosen; back on the card, the link sends again.
        screen.findViewById(R.id.tv_forget_pswd).performClick();
        await("a new countdown", () -> text(screen, R.id.tv_forget_pswd).endsWith("秒后重试"));
        // Row indexes follow this personal account's popup, not the order the company-account test
        // lists.
        methodRows(screen).getChildAt(1).findViewById(R.id.bank_layout).performClick();
        // 61 s spent on the other method lets the new countdown run out while the card is not
        // chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        methodRows(screen).getChildAt(2).findViewById(R.id.bank_layout).performClick();
        // Back on the card, the link reads 发送验证码 (send code) and is clickable.
        assertEquals("发送验证码", text(screen, R.id.tv_forget_pswd));
        assertTrue(screen.findViewById(R.id.tv_forget_pswd).isClickable());
        // The code sent before this click is kept so that the wait can tell when a new one has
        // been issued; the new code then goes into the grid as a password would.
        String second = server().lastSentCode();
        screen.findViewById(R.id.tv_forget_pswd).performClick();
        await("a third code", () -> !second.equals(server().lastSentCode()));
        type(screen, server().lastSentCode());
        assertEquals("0000", resultCode(screen));
    }

    @Test
    public void methodPopupListsEachMethodAndARowSwitchesThePayScreen() {
        PayTypeActivity screen = payScreen("u1001", 100, newOrderNum());
        ViewGroup rows = methodRows(screen);
        // For a company account with enough balance the rows are balance, Alipay, WeChat, the
        // saved card and add-card.
        assertEquals(5, rows.getChildCount());
        assertTrue(rowText(rows, 0).startsWith("零钱支付"));
        assertEquals("支付宝支付", rowText(rows, 1));
        assertEquals("微信支付", rowText(rows, 2));
        assertEquals("中国工商银行（尾号2237）", rowText(rows, 3));
        assertEquals("添加银行卡支付", rowText(rows, 4));

        // Choosing WeChat swaps the password grid for the pay button.
        rows.getChildAt(2).findViewById(R.id.bank_layout).performClick();
        assertEquals("微信支付", text(screen, R.id.tv_paytype_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gpv_pswd).getVisibility());

        // Short of balance: the balance row comes last, dimmed and disabled.
        ViewGroup shortRows = methodRows(payScreen("u1001", 99999999, newOrderNum()));
        View balanceRow = shortRows.getChildAt(shortRows.getChildCount() - 1);
        assertTrue(((TextView) balanceRow.findViewById(R.id.tv_bank_name)).getText().toString().startsWith("零钱不足"));
        assertFalse(balanceRow.findViewById(R.id.bank_layout).isEnabled());
        assertEquals(100, balanceRow.findViewById(R.id.iv_bank_icon).getBackground().getAlpha());
    }

    @Test
    public void alipayFailsUnpaidWaitsOn8000AndPaysOn9000() {
        // More than the balance on a company account: Alipay is chosen.
        PayTypeActivity screen = payScreen("u1001", 99999999, newOrderNum());
        assertEquals("支付宝支付", text(screen, R.id.tv_paytype_name));
        // With the default 6001 answer the payment fails and the screen stays open.
        screen.findViewById(R.id.btn_pay).performClick();
        awaitToast("支付失败");

        // With 8000 a toast says the result is being confirmed, and the screen does not finish.
        PayTask.setAnswerForTest("resultStatus={8000};result={};memo={处理中}");
        screen.findViewById(R.id.btn_pay).performClick();
        awaitToast("支付结果确认中");
        assertFalse(screen.isFinishing());

        // With 9000 the screen finishes with 0000.
        PayTask.setAnswerForTest("resultStatus={9000};result={};memo={}");
        screen.findViewById(R.id.btn_pay).performClick();
        assertEquals("0000", resultCode(screen));
    }

    @Test
    public void wechatPaymentHandsTheTokenToPayPlugin() {
        PayTypeActivity screen = payScreen("u1001", 100, newOrderNum());
        methodRows(screen).getChildAt(2).findViewById(R.id.bank_layout).performClick();
        // Reset to 0 so that the last check proves the pay click set the wallet-pay type (1).
        JrmfClient.WX_PAY_TYPE = 0;
        screen.findViewById(R.id.btn_pay).performClick();
        // PayPlugin.unifiedAppPay logs the RequestMsg it receives under the tag PayPlugin, so the
        // wait ends once that line exists.
        await("unifiedAppPay", () -> !ShadowLog.getLogsForTag("PayPlugin").isEmpty());
        String logged = ShadowLog.getLogsForTag("PayPlugin").get(0).msg;
        // The token is 32 lowercase hex characters, the trade type is MainApplication.WX_APP_TYPE,
        // and the app id is the one WalletTestSupport passed to JrmfClient.init.
        assertTrue(logged, logged.matches("unifiedAppPay tokenId=[0-9a-f]{32} tradeType=pay.weixin.app appId=wx-test-app"));
        assertEquals(JrmfClient.WX_PAY_TYPE_WALLET_PAY, JrmfClient.WX_PAY_TYPE);
    }

    @Test
    public void leavingGives0001AndClosingFromTheHostGives0000() {
        PayTypeActivity exit = payScreen("u1001", 100, newOrderNum());
        // Each case uses its own screen, because resultCode waits for that screen to finish.
        exit.findViewById(R.id.iv_exit).performClick();
        assertEquals("0001", resultCode(exit));

        PayTypeActivity back = payScreen("u1001", 100, newOrderNum());
        back.onBackPressed();
        assertEquals("0001", resultCode(back));

        PayTypeActivity closed = payScreen("u1001", 100, newOrderNum());
        // Called from outside the screen, this finishes the open pay screen with 0000.
        JrmfWalletPayClient.closePayPageWithResult();
        assertEquals("0000", resultCode(closed));
    }
}
