package com.ellania.toy.account;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.reuse.ReusingActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import toyserver.ToyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: the membership jobs, from the member tab of MainActivity.
 */
public class MembershipTest extends ScreenJobTest {

    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    private ActivityController<MainActivity> controller;

    private MainActivity memberTab(String phone) {
        signIn(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_vip).performClick();
        idle();
        return main;
    }

    /** The member tab's page (the home tab's page has a list of the same id). */
    private View memberPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    /** Job 1: a member's tab shows the card's uses left and the member's orders with their toys. */
    @Test
    public void memberTabShowsUsesLeftAndOrders() {
        MainActivity main = memberTab(MEMBER);
        JsonObject m = server.user(MEMBER).member;
        int used = m.get("usedTimes").getAsInt();
        waitFor(main, "已使用" + used + "次，还剩余" + (m.get("maxRentTimes").getAsInt() - used) + "次");
        String shown = shown(main);
        JsonObject order = server.user(MEMBER).orders.get(0);
        assertEquals(2, order.getAsJsonArray("toys").size());
        for (JsonElement toy : order.getAsJsonArray("toys")) {
            assertTrue(shown.contains(toy.getAsJsonObject().get("toyName").getAsString()));
        }
        assertTrue(shown.contains("玩具已送达"));
    }

    /** Job 2: a non-member redeems a membership code; a wrong code is refused and changes nothing. */
    @Test
    public void redeemCodeMakesAMember() {
        MainActivity main = memberTab(USER);
        waitFor(main, "季卡");
        main.findViewById(R.id.exchange_vip).performClick();
        ReusingActivity redeem = next(main);
        EditText code = (EditText) redeem.findViewById(R.id.convert_input);

        code.setText("WRONG0000000");
        redeem.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        waitUntilToast();
        assertFalse(redeem.isFinishing());
        assertEquals(null, server.user(USER).member);

        code.setText("vip3mnopqrst");
        redeem.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        resultTo(redeem, main);
        assertEquals("季卡", server.user(USER).member.get("cardName").getAsString());
        controller.pause().resume();
        waitFor(main, "已使用0次，还剩余3次");
    }

    private void waitUntilToast() {
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    /** Job 3: the member detail shows the card's terms; renewing adds the new card's uses. */
    @Test
    public void detailAndRenewal() {
        PayTask.setPaid(true);
        MainActivity main = memberTab(MEMBER);
        waitFor(main, "还剩余");
        main.findViewById(R.id.member_detail).performClick();
        ReusingActivity detail = next(main);
        int max = server.user(MEMBER).member.get("maxRentTimes").getAsInt();
        waitFor(detail, "年卡");
        String shown = shown(detail);
        assertTrue(shown, shown.contains(String.valueOf(max)));
        assertTrue(shown.contains("季卡") && shown.contains("半年卡"));

        tapRow(detail, R.id.recyclerView, 1);
        ReusingActivity pay = next(detail);
        waitFor(pay, "399");
        pay.findViewById(R.id.submit).performClick();
        resultTo(pay, detail);
        assertEquals(max + 3, server.user(MEMBER).member.get("maxRentTimes").getAsInt());
        waitFor(detail, String.valueOf(max + 3));
    }

    /** Job 4: a non-member buys a card for a city; once paid the member tab shows the card. */
    @Test
    public void buyCardThenTheTabShowsIt() {
        PayTask.setPaid(true);
        MainActivity main = memberTab(USER);
        waitFor(main, "半年卡");
        tapRow(main, memberPage(main), R.id.recyclerView, 2);
        ReusingActivity pay = next(main);
        waitFor(pay, "699");
        pay.findViewById(R.id.submit).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        resultTo(pay, main);
        JsonObject buy = server.user(USER).memberBuys.get(0);
        assertTrue(buy.get("paid").getAsBoolean());
        assertEquals("半年卡", server.user(USER).member.get("cardName").getAsString());
        waitFor(main, "已使用0次，还剩余6次");
    }

    /** Job 6: a member order waiting for delivery is cancelled from its detail, then ordered again. */
    @Test
    public void orderDetailCancelThenOrderAgain() {
        JsonObject order = server.user(MEMBER).orders.get(0);
        order.addProperty("status", 1);
        MainActivity main = memberTab(MEMBER);
        waitFor(main, "等待配送");
        tapRow(main, memberPage(main), R.id.recyclerView, 1);
        ReusingActivity detail = next(main);
        waitFor(detail, order.get("orderId").getAsString());
        assertTrue(shown(detail).contains("共2件"));

        detail.findViewById(R.id.btn_left).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail, "订单已取消");
        assertEquals(0, order.get("status").getAsInt());

        userPause();
        detail.findViewById(R.id.btn_right).performClick();
        assertEquals(1925, shadowOf(detail).getNextStartedActivity().getIntExtra("code", 0));
    }
}
