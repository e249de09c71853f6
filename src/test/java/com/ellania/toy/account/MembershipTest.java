/*
 * Drives the membership screens from the member tab against the in-process test server and checks
 * both what the screens show and the server's user records. Each test signs in and builds
 * MainActivity through memberTab, which keeps the controller so a test can pause and resume the
 * tab. Screens opened for a result are built with started, which records their request code, and
 * closed with finished, which hands their result back under that code, so each such screen must go
 * through started before finished. The payment outcome is static state that a test sets and that
 * is reset after each test.
 */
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The membership jobs, from the member tab of MainActivity.
 */
public class MembershipTest extends ScreenJobTest {

    @After
    public void unpaid() {
        // setPaid is static, so a test that turns payment on would otherwise leave it on for the
        // next test.
        PayTask.setPaid(false);
    }

    /**
     * Set by memberTab; tests pause and resume it before expecting changed server data to show on
     * the tab.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity memberTab(String phone) {
        // Signing in first means MainActivity is built already signed in.
        signIn(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Uses performClick directly rather than tap, so no half-second pause is spent.
        main.findViewById(R.id.tab_vip).performClick();
        idle();
        return main;
    }

    /** The member tab's page (the home tab's page has a list of the same id). */
    private View memberPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    /** A member's tab shows the card's uses left and the member's orders with their toys. */
    @Test
    public void memberTabShowsUsesLeftAndOrders() {
        MainActivity main = memberTab(MEMBER);
        JsonObject m = server.user(MEMBER).member;
        int used = m.get("usedTimes").getAsInt();
        // The expected text embeds the server's counts: with maxRentTimes 12 and usedTimes 5 it
        // reads used 5, remaining 7.
        waitFor(main, "已使用" + used + "次，还剩余" + (m.get("maxRentTimes").getAsInt() - used) + "次");
        String shown = shown(main);
        JsonObject order = server.user(MEMBER).orders.get(0);
        // Guards the seed so that the loop below checks more than one toy name.
        assertEquals(2, order.getAsJsonArray("toys").size());
        for (JsonElement toy : order.getAsJsonArray("toys")) {
            assertTrue(shown.contains(toy.getAsJsonObject().get("toyName").getAsString()));
        }
        assertTrue(shown.contains("玩具已送达"));
    }

    /** A non-member redeems a membership code; a wrong code is refused and changes nothing. */
    @Test
    public void redeemCodeMakesAMember() {
        MainActivity main = memberTab(USER);
        waitFor(main, "季卡");
        main.findViewById(R.id.exchange_vip).performClick();
        ReusingActivity redeem = next(main);
        EditText code = (EditText) redeem.findViewById(R.id.convert_input);

        // A code the server refuses: after confirming, the test waits only for some toast, then
        // checks that the screen stayed open and the user still has no member record.
        code.setText("WRONG0000000");
        redeem.findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        waitUntilToast();
        assertFalse(redeem.isFinishing());
        assertEquals(null, server.user(USER).member);

        // A code the server accepts; the card it grants is checked by name on the server and then
        // on the tab as 0 used and 3 left.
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
                // Any toast counts, whatever its text, so the wrong-code check is not tied to a
                // message.
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    /** The member detail shows the card's terms; renewing adds the new card's uses. */
    @Test
    public void detailAndRenewal() {
        // Set before the tab opens so the payment step reports success for the renewal.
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

        // Row 1 of the detail's list is the renewal the test pays for; the price expected next and
        // the three added uses belong to that row.
        tapRow(detail, R.id.recyclerView, 1);
        ReusingActivity pay = next(detail);
        waitFor(pay, "399");
        pay.findViewById(R.id.submit).performClick();
        resultTo(pay, detail);
        // Renewal adds to the old total: a card with maxRentTimes 12 becomes 15.
        assertEquals(max + 3, server.user(MEMBER).member.get("maxRentTimes").getAsInt());
        waitFor(detail, String.valueOf(max + 3));
    }

    /** A non-member buys a card for a city; once paid the member tab shows the card. */
    @Test
    public void buyCardThenTheTabShowsIt() {
        PayTask.setPaid(true);
        MainActivity main = memberTab(USER);
        waitFor(main, "半年卡");
        // Row 2 of the member tab's list opens the pay screen for the card that is later checked
        // by name.
        tapRow(main, memberPage(main), R.id.recyclerView, 2);
        ReusingActivity pay = next(main);
        waitFor(pay, "699");
        pay.findViewById(R.id.submit).performClick();
        idle();
        // Submitting opens the city question; item 0 is picked, and the purchase record is then
        // checked as paid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        resultTo(pay, main);
        JsonObject buy = server.user(USER).memberBuys.get(0);
        assertTrue(buy.get("paid").getAsBoolean());
        assertEquals("半年卡", server.user(USER).member.get("cardName").getAsString());
        waitFor(main, "已使用0次，还剩余6次");
    }

    /** The city question, left open while its screen is remade, closes instead of showing empty. */
    @Test
    public void theCityQuestionClosesWhenItsScreenIsRemade() {
        MainActivity main = memberTab(USER);
        waitFor(main, "半年卡");
        tapRow(main, memberPage(main), R.id.recyclerView, 2);
        // Built here rather than through next, which keeps only the activity, because the
        // controller is needed to recreate the screen.
        ActivityController<ReusingActivity> pay = Robolectric.buildActivity(ReusingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(pay.get(), "699");
        pay.get().findViewById(R.id.submit).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Recreating rebuilds the screen's fragments, so the question's dialog comes back without
        // the fields its show call set; the assertion after idle expects it closed.
        pay.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The in-rent toys go back; a toy found by search and one from the picker make the order. */
    @Test
    public void exchangePickSearchAndOrder() {
        MainActivity main = memberTab(MEMBER);
        waitFor(main, "还剩余");
        memberPage(main).findViewById(R.id.select_toy).performClick();
        // started is used rather than next because this chain is opened for results, and each
        // screen must return its result to its opener under its request code.
        ReusingActivity exchange = started(main);
        waitFor(exchange, "遥控工程车");
        assertTrue(shown(exchange).contains("磁力片建构"));
        exchange.findViewById(R.id.submit).performClick();

        ReusingActivity picker = started(exchange);
        waitFor(picker, "声光早教积木桌");
        picker.findViewById(R.id.right01).performClick();
        ReusingActivity search = started(picker);
        ((EditText) search.findViewById(R.id.content)).setText("摇马");
        search.findViewById(R.id.toolbar_search).performClick();
        waitFor(search, "音乐摇马");
        assertFalse(shown(search).contains("声光早教积木桌"));
        // The searched toy is carted first and the picker's first toy second, which fixes the
        // order of ids checked below.
        addToCart(search);
        search.onBackPressed();
        finished(search, picker);
        addToCart(picker);

        ReusingActivity order = started(picker);
        waitFor(order, "王强");
        tap(order.findViewById(R.id.submit));
        finished(order, picker);
        finished(picker, exchange);
        finished(exchange, main);
        waitFor(main, "音乐摇马");
        JsonObject placed = server.user(MEMBER).orders.get(1);
        // ids lists the placed order's toys in order, so the searched toy 104 comes before the
        // picker's 101.
        assertEquals("[104,101]", ids(placed));
        assertEquals(4, server.user(MEMBER).orders.get(0).get("status").getAsInt());

        // Cancelling the new order gives back the exchange.
        tapRow(main, memberPage(main), R.id.recyclerView, 1);
        ReusingActivity detail = next(main);
        waitFor(detail, placed.get("orderId").getAsString());
        detail.findViewById(R.id.btn_left).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail, "订单已取消");
        controller.pause().resume();
        waitFor(main, "换玩具");
    }

    /** A toy that ran out meanwhile is refused (114); the exchange screen stays, no order is made. */
    @Test
    public void understockedToyIsRefused() {
        // Toy 110 is put in the member's server cart before the tab opens, so the cart counts
        // expected later include it.
        JsonObject carted = new JsonObject();
        carted.addProperty("toyId", 110);
        carted.addProperty("toyNum", 1);
        server.user(MEMBER).cart.add(carted);
        MainActivity main = memberTab(MEMBER);
        waitFor(main, "还剩余");
        memberPage(main).findViewById(R.id.select_toy).performClick();
        final ReusingActivity exchange = started(main);
        waitFor(exchange, "遥控工程车");
        exchange.findViewById(R.id.ll_left_btn).performClick();
        waitFor(exchange, "共1件");
        exchange.findViewById(R.id.add_shopping_cart_toys).performClick();
        // Advances the main looper's clock by a second so the add-to-cart step finishes before the
        // next row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tapRow(exchange, R.id.recyclerView, 2);
        waitFor(exchange, "共2件");
        exchange.findViewById(R.id.submit).performClick();

        ReusingActivity order = started(exchange);
        waitFor(order, "王强");
        // Stock drops to 0 only after the order screen has loaded, so the refusal comes from the
        // submit, not from loading.
        stock(110, 0);
        tap(order.findViewById(R.id.submit));
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("钢琴学步车没有库存了，请重新选择其他玩具",
                ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused order screen finishes and returns to the exchange screen, which stays open,
        // and the server still has only the one seeded order.
        finished(order, exchange);
        assertFalse(exchange.isFinishing());
        assertEquals(1, server.user(MEMBER).orders.size());
    }

    /** Taps the cart button of the list's first toy and lets the toy fly into the cart. */
    private void addToCart(ReusingActivity list) {
        shown(list);
        ((android.widget.GridView) list.findViewById(R.id.gridView)).getChildAt(0)
                .findViewById(R.id.shopping_cart_layout).performClick();
        // idleFor advances the looper clock, which plain idle does not, so the delayed steps of
        // the cart animation run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The request code each screen was started under (the shadow tells equal intents apart by start order only). */
    private final java.util.Map<android.app.Activity, Integer> requestCodes = new java.util.HashMap<>();

    /** Starts the screen that was started last, as the system would, keeping its request code. */
    private ReusingActivity started(android.app.Activity from) {
        // Drains every result-start recorded for the screen and keeps the last one; if none was
        // recorded, last stays null and the build below throws.
        org.robolectric.shadows.ShadowActivity.IntentForResult last = null, next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            last = next;
        }
        ReusingActivity screen = Robolectric.buildActivity(ReusingActivity.class, last.intent).setup().get();
        idle();
        // Kept per activity instance for finished, which needs the code the opener started this
        // screen with.
        requestCodes.put(screen, last.requestCode);
        return screen;
    }

    /** Waits until the screen finishes and hands its result to its opener under its request code. */
    private void finished(final android.app.Activity screen, android.app.Activity opener) {
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Sends the result to the opener under the recorded code; a screen not opened through
        // started has no entry, and unboxing the null code throws.
        shadowOf(opener).callOnActivityResult(requestCodes.get(screen), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    private static String ids(JsonObject order) {
        StringBuilder ids = new StringBuilder();
        for (JsonElement toy : order.getAsJsonArray("toys")) {
            // Each toy id after the first gets a comma: toys 104 then 101 give [104,101].
            ids.append(ids.length() == 0 ? "[" : ",").append(toy.getAsJsonObject().get("toyId").getAsString());
        }
        return ids + "]";
    }

    /** A member order waiting for delivery is cancelled from its detail, then ordered again. */
    @Test
    public void orderDetailCancelThenOrderAgain() {
        JsonObject order = server.user(MEMBER).orders.get(0);
        // Set on the server's record before the tab opens, so the tab loads the order as waiting
        // for delivery.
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
        // The cancel reaches the server's record, which the test holds directly.
        assertEquals(0, order.get("status").getAsInt());

        tap(detail.findViewById(R.id.btn_right));
        // Order-again starts a screen whose intent carries code 1925; the test only reads the
        // intent and does not start the screen.
        assertEquals(1925, shadowOf(detail).getNextStartedActivity().getIntExtra("code", 0));
    }
}
