package com.velnetor.walletpaylib;

import static com.velnetor.walletpaylib.WalletTestSupport.await;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitStarted;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitToast;
import static com.velnetor.walletpaylib.WalletTestSupport.host;
import static com.velnetor.walletpaylib.WalletTestSupport.newOrderNum;
import static com.velnetor.walletpaylib.WalletTestSupport.resultCode;
import static com.velnetor.walletpaylib.WalletTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.velnetor.walletpaylib.ui.PayTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The payment jobs, each from JrmfWalletPayClient as a host calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** walletPay as a host calls it, then the pay screen it opens. */
    static PayTypeActivity payScreen(String custUid, int fen, String orderNum) {
        JrmfWalletPayClient.walletPay(host(), 0, custUid, "shop-01", fen, orderNum, "一杯咖啡", "sign", 7);
        return awaitStarted(PayTypeActivity.class);
    }

    @Test
    public void walletPayOpensThePayScreenWithGoodsAmountAndMethod() {
        PayTypeActivity screen = payScreen("u1001", 2990, newOrderNum());
        assertEquals("一杯咖啡", text(screen, R.id.tv_goods_name));
        assertEquals("29.90", text(screen, R.id.tv_pay_amount));
        assertTrue(text(screen, R.id.tv_paytype_name).startsWith("零钱（余额 ¥  "));
    }
}
