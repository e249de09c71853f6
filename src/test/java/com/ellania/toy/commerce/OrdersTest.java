/*
 * Robolectric tests cover the orders tab of MainActivity and its order list. They check how the
 * launch code chooses the tab's page, that the page survives closing before its answer, paging at
 * the bottom, and each row's actions (pay, cancel, delete, submit again, exchange), plus booking a
 * pick-up day in the order detail. `orders`, `orderPage` and `rows` reach into the activity's
 * fragments and wait for adapters to load, because the server answers asynchronously. Server
 * orders are JSON objects listed oldest first, while the screen shows them newest first, so screen
 * row 0 matches the last server entry.
 */
package com.ellania.toy.commerce;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.fragment.ExchangeToy;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.fragment.OrderList;
import com.ellania.toy.fragment.OrderOption;
import com.ellania.toy.fragment.OrderPay;
import com.ellania.toy.fragment.ShoppingCart;
import com.ellania.toy.helper.TimeHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The orders tab, the order list, its actions (exchanging is ExchangeTest) and the order detail. */
public class OrdersTest extends ShopTest {

    /**
     * Set by each test that starts MainActivity; `orders` and `orderPage` look up fragments
     * through it.
     */
    private MainActivity main;

    @Test
    public void theCodesOpenTheOrderOrTheGroupList() {
        signIn(USER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.get(), MainActivity.class).putExtra("code", 1940)).setup();
        main = controller.get();
        final ViewPager pages = (ViewPager) view(orders(), R.id.viewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        // Code 1940 opens the tab on page 1, the group page.
        assertEquals(1, pages.getCurrentItem());
        // `newIntent` hands a new code to the running activity, which moves the pager without
        // being created again. 1912 and 1939 both give page 0.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("code", 1912));
        assertEquals(0, pages.getCurrentItem());
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("code", 1940));
        assertEquals(1, pages.getCurrentItem());
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("code", 1939));
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void closingTheAppBeforeTheOrdersTabHasItsAnswerIsQuiet() {
        signIn(USER);
        // The stand-in answers only after the app has closed.
        synchronized (server) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(App.get(), MainActivity.class).putExtra("code", 1940)).setup();
            main = controller.get();
            // The tab is attached, so its request has already been sent before the activity
            // closes.
            assertTrue(orders().isAdded());
            controller.pause().stop().destroy();
        }
        // A plain two-second wait gives the late answer time to arrive. The test passes if nothing
        // throws meanwhile.
        final long end = System.currentTimeMillis() + 2000;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void theExchangeableListHoldsOnlyOrdersOutOnRent() {
        signIn(USER);
        // This new unpaid order is left out, so only the seeded order at index 0 remains in the
        // exchange-only list.
        unpaidOrder(USER, 30000);
        Bundle args = new Bundle();
        args.putBoolean("hasToolbar", true);
        args.putBoolean("onlyExhangeOrder", true);
        RecyclerView list = rows(open(OrderList.class, args), 1);
        assertEquals(server.user(USER).orders.get(0).get("orderId").getAsString(), text(row(list, 0), R.id.order_id));
    }

    @Test
    public void theListLoadsTheNextPageAtTheBottom() throws Exception {
        signIn(USER);
        // With the seeded order this makes 12. The first page holds 10 rows, and scrolling to the
        // bottom loads the other 2.
        for (int i = 0; i < 11; i++) {
            unpaidOrder(USER, 30000);
        }
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.get(), MainActivity.class).putExtra("code", 1912)).setup().get();
        RecyclerView rows = rows(orderPage(), 10);
        scrollToBottom(rows);
        rows(orderPage(), 12);
        // The two oldest orders follow the first page, each once.
        rows.scrollToPosition(11);
        assertEquals(server.user(USER).orders.get(1).get("orderId").getAsString(), text(row(rows, 10), R.id.order_id));
        assertEquals(server.user(USER).orders.get(0).get("orderId").getAsString(), text(row(rows, 11), R.id.order_id));
    }

    @Test
    public void cancelsDeletesPaysAndOpensTheDetail() {
        signIn(USER);
        // With the seeded order there are three rows, newest first, so `second` is row 0.
        final String first = unpaidOrder(USER, 30000);
        String second = unpaidOrder(USER, 40000);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.get(), MainActivity.class).putExtra("code", 1912)).setup().get();
        OrderList list = (OrderList) orderPage();
        RecyclerView rows = rows(list, 3);
        // The newest order first: pay it, then cancel it after confirming.
        assertEquals(second, text(row(rows, 0), R.id.order_id));
        assertEquals("立即支付", text(row(rows, 0), R.id.btn_right));
        tap(row(rows, 0).findViewById(R.id.btn_right));
        // Pay opens OrderPay over the tab. The list stays attached, so its rows can still be
        // tapped.
        follow(main, OrderPay.class);
        tap(row(rows, 0).findViewById(R.id.btn_left));
        // Cancel only acts after the dialog's positive button; the order at index 2 (`second`)
        // then gets status 1.
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.user(USER).orders.get(2).get("status").getAsInt() == 1;
            }
        });
        final RecyclerView shown = rows;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The canceled row changes its left button to 删除订单 once the list refreshes.
                return "删除订单".equals(text(row(shown, 0), R.id.btn_left));
            }
        });
        tap(row(rows, 0).findViewById(R.id.btn_left));
        confirm();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting removes the order from both the server and the list, so `first` becomes
                // row 0.
                return server.user(USER).orders.size() == 2 && shown.getAdapter().getItemCount() == 2;
            }
        });
        // The detail of the other unpaid order, as the server holds it.
        row(rows, 0).performClick();
        final OrderDetail detail = follow(main, OrderDetail.class);
        waitText(detail, R.id.order_id, first);
        assertEquals("待付款", text(detail, R.id.order_status));
    }

    @Test
    public void submitsAgainAndBooksThePickUp() {
        signIn(USER);
        JsonObject rented = server.user(USER).orders.get(0);
        // The seeded order is made the rented one (status 5). Its copy, with a new id and status
        // 1, is the canceled order, and being newer it shows as row 0.
        rented.addProperty("status", 5);
        JsonObject canceled = rented.deepCopy();
        canceled.addProperty("orderId", "29000001");
        canceled.addProperty("status", 1);
        server.user(USER).orders.add(canceled);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.get(), MainActivity.class).putExtra("code", 1912)).setup().get();
        RecyclerView rows = rows(orderPage(), 2);
        // The canceled order puts its two toys back in the cart and opens it.
        assertEquals("重新下单", text(row(rows, 0), R.id.btn_right));
        tap(row(rows, 0).findViewById(R.id.btn_right));
        follow(main, ShoppingCart.class);
        // The copy holds the rented order's two toys, and both go into the server cart.
        assertEquals(2, server.user(USER).cart.size());

        // The order due back offers its exchange, with none of its toys kept yet.
        assertEquals("换玩具", text(row(rows, 1), R.id.btn_right));
        tap(row(rows, 1).findViewById(R.id.btn_right));
        // The exchange screen starts with both toys to return, because none are kept yet.
        assertEquals("2", text(follow(main, ExchangeToy.class), R.id.exchange_return_number));
        // Book the day its toys are picked up, in its detail.
        row(rows, 1).performClick();
        OrderDetail detail = follow(main, OrderDetail.class);
        waitText(detail, R.id.btn_left, "预约归还");
        // Until a day is booked, its toys are picked up on the day the rent ends.
        long due = TimeHelper.getReturnTime(RentUnitType.WEEK, 2, rented.get("deliverTime").getAsLong());
        assertEquals(TimeHelper.formatTime(due, "yyyy/MM/dd(E)取货"), text(detail, R.id.rent_pick_time));
        tap(view(detail, R.id.btn_left));
        assertEquals(View.VISIBLE, view(detail, R.id.choose_time_layout).getVisibility());
        // No day chosen yet: the screen says so and asks nothing.
        tap(view(detail, R.id.confirm));
        assertEquals("请选择收回时间", ShadowToast.getTextOfLatestToast());
        // Three days are offered; the one at position 1 is booked.
        ListView days = (ListView) view(detail, R.id.list_view_date);
        assertEquals(3, days.getCount());
        days.performItemClick(null, 1, 1);
        tap(view(detail, R.id.confirm));
        final JsonObject held = rented;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Booking sets the server order to status 6 and a returnTime more than a day from
                // now.
                return held.get("status").getAsInt() == 6;
            }
        });
        // Idling lets the answer's toast and text reach the screen before they are read.
        idle();
        assertTrue(held.get("returnTime").getAsLong() > System.currentTimeMillis() + 86400000L);
        assertEquals("收回时间预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(days.getItemAtPosition(1) + "取货", text(detail, R.id.rent_pick_time));
    }

    /**
     * Presses the positive button of the most recent AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads a TextView inside a given row view, unlike the fragment-based `text` calls.
     */
    private static String text(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private OrderOption orders() {
        // The orders tab is the fragment MainActivity adds under the tag tab2.
        return (OrderOption) main.getSupportFragmentManager().findFragmentByTag("tab2");
    }

    /**
     * Waits for the tab's pager to get its adapter, then returns page 0, the rent order list.
     */
    private Fragment orderPage() {
        final ViewPager pages = (ViewPager) view(orders(), R.id.viewpager);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        return ((com.ellania.toy.adapter.CouponFragmentPageAdapter) pages.getAdapter()).getItem(0);
    }

    /**
     * Waits until the list shows exactly `count` rows, then returns it. Because the match is
     * exact, a wait also fails when extra rows appear.
     */
    private RecyclerView rows(Fragment list, final int count) {
        final RecyclerView rows = (RecyclerView) view(list, R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
            }
        });
        return rows;
    }
}
