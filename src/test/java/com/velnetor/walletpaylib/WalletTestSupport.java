package com.velnetor.walletpaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

/**
 * Shared by the tests: one stand-in wallet server per class loader (ApiUrls reads the base URL
 * once), JrmfClient pointed at it, and short bounded waits for its answers.
 */
public final class WalletTestSupport {
    private static WalletServer server;
    private static int orders;

    public static synchronized WalletServer server() {
        if (server == null) {
            server = WalletServer.start(0);
            JrmfClient.init("partner-test", server.baseUrl(), false, "wx-test-app");
        }
        return server;
    }

    public static String newOrderNum() {
        return "T" + System.nanoTime() + "-" + (++orders);
    }

    public static Activity host() {
        server();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next started activity, checks its class and starts it as the system would. */
    public static <T extends Activity> T awaitStarted(Class<T> type) {
        final Intent[] next = new Intent[1];
        await("start of " + type.getSimpleName(), () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The order_state_code a finished wallet screen hands back. */
    public static String resultCode(Activity screen) {
        await("result of " + screen.getClass().getSimpleName(), screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra(JrmfWalletPayClient.ORDER_STATE_CODE);
    }
}
