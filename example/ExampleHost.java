// The start: a short example host app. Under Robolectric it starts the stand-in wallet server on
// a free loopback port, points JrmfClient at it, pays an order of a seeded account with
// JrmfWalletPayClient.walletPay and prints what the pay screen shows. Run it as the README says:
//   mvn -B -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.walletpaylib.JrmfWalletPayClient;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.ui.PayTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import walletserver.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void payAnOrder() throws InterruptedException {
        WalletServer server = WalletServer.start(0);
        JrmfClient.init("example-partner", server.baseUrl(), false, "example-wx-app");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // custUid u1001 is a seeded account; 2990 fen is 29.90 yuan.
        JrmfWalletPayClient.walletPay(host, 0, "u1001", "shop-01", 2990, "ORDER-" + System.currentTimeMillis(), "一杯咖啡", "sign", 1);

        Intent payScreen = null;
        for (int i = 0; i < 500 && payScreen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            payScreen = started == null ? null : started.intent;
            Thread.sleep(10);
        }
        if (payScreen == null) {
            System.out.println("host: no pay screen opened");
            server.stop();
            return;
        }
        PayTypeActivity screen = Robolectric.buildActivity(PayTypeActivity.class, payScreen).setup().get();
        System.out.println("pay screen goods:  " + text(screen, R.id.tv_goods_name));
        System.out.println("pay screen amount: " + text(screen, R.id.tv_pay_amount));
        System.out.println("pay screen method: " + text(screen, R.id.tv_paytype_name));
        if (screen.isFinishing()) {
            System.out.println("host gets order_state_code "
                    + shadowOf(screen).getResultIntent().getStringExtra(JrmfWalletPayClient.ORDER_STATE_CODE));
        }
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
