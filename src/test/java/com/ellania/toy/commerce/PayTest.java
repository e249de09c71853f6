/*
 * Robolectric tests cover the OrderPay screen: balance first, then Alipay or WeChat for the rest,
 * its countdown, the switch to the detail after expiry, and a failed load. Payment results are set
 * through the static `PayTask.setPaid` and `PayReq.setPaid`, which the @After method clears.
 * `openPay` opens the screen and waits for its amount. `paidAndShown` waits until the server order
 * has status 2 and the screen has finished into OrderDetail. Amounts are in thousandths of a yuan,
 * so 860000 is ¥860 and a balance of 50000 is ¥50.
 */
package com.ellania.toy.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.fragment.OrderPay;
import com.ellania.toy.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pay an order; the WeChat result comes back through the wxapi activity. */
public class PayTest extends ShopTest {

    private OrderPay pay;

    /**
     * Both payment flags are static, so each test starts with both payments unpaid.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
        PayReq.setPaid(false);
    }

    @Test
    public void alipayAnswersUnpaidUntilItPays() {
        signIn(USER);
        // ¥860 less the ¥50 balance leaves ¥810 for the payment app.
        String id = unpaidOrder(USER, 860000);
        pay = openPay(id);
        // ¥50 of balance goes first; the rest by Alipay, the first row.
        assertEquals("¥860", text(pay, R.id.order_pay));
        assertEquals("¥810", text(pay, R.id.other_pay));
        tap(view(pay, R.id.submit));
        waitUntil(toast("支付失败"));
        // The failed Alipay payment changes nothing: the order stays at status 0 and the balance
        // is not taken.
        assertEquals(0, order(id).get("status").getAsInt());
        assertEquals(50000, server.user(USER).balance);

        PayTask.setPaid(true);
        // The screen is opened anew for the second try, after the failure.
        pay = openPay(id);
        tap(view(pay, R.id.submit));
        paidAndShown(id);
        assertEquals(0, server.user(USER).balance);
    }

    @Test
    public void theBalancePaysOrOffersTopUp() {
        signIn(USER);
        pay = openPay(unpaidOrder(USER, 860000));
        // A ¥860 order is more than the balance, so the payment choices are shown.
        assertEquals(View.VISIBLE, view(pay, R.id.pay_layout).getVisibility());
        tap(view(pay, R.id.charge_balance));
        follow(pay.getActivity(), BalanceOption.class);

        String id = unpaidOrder(USER, 30000);
        pay = openPay(id);
        // ¥30 fits inside the ¥50 balance, so nothing is left for another channel and ¥20 (20000)
        // stays after paying.
        assertEquals("¥0", text(pay, R.id.other_pay));
        tap(view(pay, R.id.submit));
        paidAndShown(id);
        assertEquals(20000, server.user(USER).balance);
    }

    @Test
    public void weChatPaysThroughTheResultActivity() {
        signIn(USER);
        String id = unpaidOrder(USER, 860000);
        pay = openPay(id);
        ((ListView) view(pay, R.id.payment_list)).performItemClick(null, 1, 1);
        PayReq.setPaid(true);
        tap(view(pay, R.id.submit));
        // WeChat answers by starting the app's result activity.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(App.get()).peekNextStartedActivity() != null;
            }
        });
        Intent answer = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the result activity from WeChat's intent is what completes the payment, shown
        // in channelPayMsg as WeChat plus balance.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        paidAndShown(id);
        assertEquals("微信支付+余额", order(id).get("channelPayMsg").getAsString());
    }

    @Test
    public void theCountdownGoesOnAfterAPauseAndAnExpiredOrderOpensItsDetail() {
        signIn(USER);
        pay = openPay(unpaidOrder(USER, 860000));
        // Back from a payment app, the time left still counts down.
        opened.pause().resume();
        String left = text(pay, R.id.minute) + ":" + text(pay, R.id.second);
        // One second of main-looper time must change the shown minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(left, text(pay, R.id.minute) + ":" + text(pay, R.id.second));

        // An order whose half hour to pay has gone by opens its detail.
        String late = unpaidOrder(USER, 860000);
        // Created 31 minutes ago, the order is past the 30 minutes to pay, so the next tick leaves
        // for its detail.
        order(late).addProperty("createTime", System.currentTimeMillis() - 31 * 60 * 1000);
        pay = openPay(late);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow(pay.getActivity(), OrderDetail.class);
    }

    @Test
    public void aTapOnTheBalanceRowAfterThePayCheckFailedChangesNothing() {
        signIn(USER);
        Bundle args = new Bundle();
        args.putString("orderId", unpaidOrder(USER, 860000));
        // With the server stopped, loading the pay screen fails with the 服务器故障 toast.
        server.stop();
        pay = open(OrderPay.class, args);
        waitUntil(toast("服务器故障"));
        // The tap is ignored, and the screen stays.
        tap(view(pay, R.id.balance_layout));
        assertFalse(pay.getActivity().isFinishing());
    }

    /**
     * Opens OrderPay for `id` and waits until the order amount shows a ¥ value, meaning the order
     * has loaded.
     */
    private OrderPay openPay(final String id) {
        Bundle args = new Bundle();
        args.putString("orderId", id);
        final OrderPay screen = open(OrderPay.class, args);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, R.id.order_pay).startsWith("¥");
            }
        });
        return screen;
    }

    /** The order is paid on the server, and the screen opens its detail. */
    private void paidAndShown(final String id) {
        // The server update and the activity finish arrive separately, so the test waits for both
        // before reading the toast and following to the detail.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order(id).get("status").getAsInt() == 2 && pay.getActivity().isFinishing();
            }
        });
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        follow(pay.getActivity(), OrderDetail.class);
    }

    /**
     * Finds the server order with this orderId and returns null when there is none.
     */
    private JsonObject order(String id) {
        for (JsonObject o : server.user(USER).orders) {
            if (o.get("orderId").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Builds a wait condition that holds once the latest toast shows `shown`.
     */
    private static Callable<Boolean> toast(final String shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
