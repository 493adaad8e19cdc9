/*
 * Robolectric tests of the older two-screen entry and of DeviceInfo. olderEntry opens
 * WalletPayActivity through enterWalletPayActivity, and its pay button starts PayTypeActivity.
 * handBack then feeds that screen's result back, so both screens end with one result code. The
 * device test checks the DeviceInfo getters before and after granting permissions and faking a
 * device ID and location on the shadows.
 */
package com.velnetor.walletpaylib;

import static com.velnetor.walletpaylib.PayJobsTest.type;
import static com.velnetor.walletpaylib.WalletTestSupport.awaitStarted;
import static com.velnetor.walletpaylib.WalletTestSupport.host;
import static com.velnetor.walletpaylib.WalletTestSupport.newOrderNum;
import static com.velnetor.walletpaylib.WalletTestSupport.resultCode;
import static com.velnetor.walletpaylib.WalletTestSupport.server;
import static com.velnetor.walletpaylib.WalletTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.velnetor.walletpaylib.device.DeviceInfo;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.ui.PayTypeActivity;
import com.velnetor.walletpaylib.ui.WalletPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older entry (enterWalletPayActivity) and the device data that HttpManager.init gathers.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryAndDeviceJobsTest {

    static WalletPayActivity olderEntry(String custUid, String orderNum) {
        // The amount "1234" shows as "12.34" on both screens, and paying lowers the server balance
        // by 12.34.
        JrmfWalletPayClient.enterWalletPayActivity(host(), 0, custUid, "shop-01", "sign", "1234", "小王", "一本书", orderNum, 0, "", "", 9);
        return awaitStarted(WalletPayActivity.class);
    }

    /** The pay screen's result, handed back to the older screen as the system would. */
    static void handBack(WalletPayActivity screen, PayTypeActivity pay) {
        // receiveResult matches the request intent against what the older screen started, so the
        // pay screen's own intent is passed along with its result intent.
        shadowOf(screen).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
    }

    @Test
    public void olderEntryShowsTheOrderPaysItAndHandsBackTheResult() {
        String orderNum = newOrderNum();
        WalletPayActivity screen = olderEntry("u1001", orderNum);
        assertEquals("12.34", text(screen, R.id.tv_payMoney));
        assertEquals("一本书", text(screen, R.id.tv_goods));
        assertEquals("小王", text(screen, R.id.tv_receiptPerson));
        assertEquals(orderNum, text(screen, R.id.tv_orderNum));

        screen.findViewById(R.id.btn_pay).performClick();
        PayTypeActivity left = awaitStarted(PayTypeActivity.class);
        // Leaving the pay screen hands back a result too, yet the older screen must stay open for
        // another try.
        left.findViewById(R.id.iv_exit).performClick();
        handBack(screen, left);
        assertFalse("leaving the pay screen keeps this one open", screen.isFinishing());

        double before = server().balanceOf("u1001");
        screen.findViewById(R.id.btn_pay).performClick();
        PayTypeActivity pay = awaitStarted(PayTypeActivity.class);
        assertEquals("12.34", text(pay, R.id.tv_pay_amount));
        type(pay, "123456");
        assertEquals("0000", resultCode(pay));
        // The balance is a double, so the drop is compared within 0.001.
        assertEquals(before - 12.34, server().balanceOf("u1001"), 0.001);
        handBack(screen, pay);
        assertEquals("0000", resultCode(screen));

        // Reusing the paid order number sets ER016 on the older screen right after the tap.
        WalletPayActivity paid = olderEntry("u1001", orderNum);
        paid.findViewById(R.id.btn_pay).performClick();
        assertEquals("ER016", resultCode(paid));

        WalletPayActivity cancelled = olderEntry("u1001", newOrderNum());
        // Backing out of an unpaid order gives 0001.
        cancelled.onBackPressed();
        assertEquals("0001", resultCode(cancelled));
    }

    @Test
    public void initGathersTheDeviceFacts() {
        Application app = RuntimeEnvironment.getApplication();
        // server() is called for its setup before walletPay runs.
        server();
        // walletPay keeps the host's user id even when the amount check stops it.
        JrmfWalletPayClient.walletPay(host(), 0, "u1001", "shop-01", -1, newOrderNum(), "一杯咖啡", "sign", 7);
        HttpManager.init(app);
        assertEquals("u1001", DeviceInfo.getCustUid(app));
        assertEquals("partner-test", DeviceInfo.getPartnerId());
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), DeviceInfo.getAppName(app));
        // Without permissions, the guarded getters give an empty string rather than failing.
        assertEquals("", DeviceInfo.getImei(app));
        assertEquals("", DeviceInfo.getLocation(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Once permission is granted, the shadowed telephony and location services supply the
        // values, and the GPS fix comes back as latitude,longitude.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        assertEquals("860000000000001", DeviceInfo.getImei(app));
        assertEquals("30.25,120.5", DeviceInfo.getLocation(app));
    }
}
