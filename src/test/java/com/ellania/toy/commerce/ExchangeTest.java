/*
 * Exchanges toys from an order that is out on rent: one rented toy goes back early, one stays, and
 * the cart plus two more choices join the new order. The flow runs from the order list through the
 * order detail and the exchange screen to the optional toy list with its search, and then the
 * confirm page. The assertions check the new order's link to the old one, the order of its toys
 * and the old order's status. addToy and rows wait for asynchronously filled lists before touching
 * them.
 */
package com.ellania.toy.commerce;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.adapter.CouponFragmentPageAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.ExchangeOptionalToyList;
import com.ellania.toy.fragment.ExchangeSearch;
import com.ellania.toy.fragment.ExchangeToy;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.fragment.OrderList;
import com.ellania.toy.model.Toy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Exchange toys that are out on rent for a new order. */
public class ExchangeTest extends ShopTest {

    @Test
    public void returnsOneToyKeepsTheOtherAndRentsThreeMore() {
        signIn(USER);
        server.user(USER).cart.add(CartTest.toy(101, 1));
        JsonObject rented = server.user(USER).orders.get(0); // toys 103 and 105, delivered
        // MainActivity is started with the extra code 1912, and the orders page is then looked up
        // under the fragment tag tab2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.get(), MainActivity.class).putExtra("code", 1912)).setup().get();
        final ViewPager pages = (ViewPager) view(main.getSupportFragmentManager().findFragmentByTag("tab2"), R.id.viewpager);
        // The pager's adapter is set asynchronously, so it is awaited before page 0 is taken.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        OrderList list = (OrderList) ((CouponFragmentPageAdapter) pages.getAdapter()).getItem(0);
        row(rows(list, R.id.list_view, 1), 0).performClick();

        // In the detail, hand the kitchen set (105) back early.
        OrderDetail detail = follow(main, OrderDetail.class);
        // Row 1 of the detail's two toys is 105, the one handed back; the other, 103, is kept.
        tap(row(rows(detail, R.id.toy_list, 2), 1).findViewById(R.id.early_refund));
        final ExchangeToy exchange = follow(detail.getActivity(), ExchangeToy.class);
        assertEquals("1", text(exchange, R.id.exchange_return_number));
        assertEquals("¥14", text(exchange, R.id.exchange_price));
        // The cart's toy joins below the toys out on rent; choose it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(exchange, R.id.fl_add_toys).getVisibility() == View.VISIBLE;
            }
        });
        tap(view(exchange, R.id.add_shopping_cart_toys));
        final RecyclerView toys = rows(exchange, R.id.recyclerView, 3);
        row(toys, 2).performClick();
        // Choosing the cart's toy 101 raises the price by its weekly 10: ¥14 to ¥24.
        assertEquals("¥24", text(exchange, R.id.exchange_price));

        // Choose more: the slide (102) from the list, the remote-control truck (108) by searching.
        tap(view(exchange, R.id.exchange_choose_more));
        final ExchangeOptionalToyList more = follow(exchange.getActivity(), ExchangeOptionalToyList.class);
        addToy(more, 102);
        tap(view(more, R.id.right01));
        ExchangeSearch search = follow(more.getActivity(), ExchangeSearch.class);
        ((EditText) view(search, R.id.content)).setText("工程车");
        tap(view(search, R.id.toolbar_search));
        addToy(search, 108);
        search.onBackPressed();
        // The search screen was closed with back; returnResult hands its result to the list's
        // activity so the list's count includes the searched toy.
        returnResult(more.getActivity(), search.getActivity());
        // Four toys: 103 kept, plus 101, 102 and 108.
        assertEquals("4", text(more, R.id.toys_count));

        // The relet presubmit opens the confirm page; submitting places the new order.
        tap(view(more, R.id.submit));
        final CreateOrder order = follow(more.getActivity(), CreateOrder.class);
        tap(view(order, R.id.submit));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.getActivity().isFinishing();
            }
        });
        assertEquals(2, server.user(USER).orders.size());
        JsonObject placed = server.user(USER).orders.get(1);
        // porderId links the new order to the order it replaces.
        assertEquals(rented.get("orderId").getAsString(), placed.get("porderId").getAsString());
        StringBuilder ids = new StringBuilder();
        for (JsonElement t : placed.getAsJsonArray("toys")) {
            ids.append(t.getAsJsonObject().get("toyId").getAsLong()).append(' ');
        }
        // The kept toy comes first, then the added toys in the order they were chosen.
        assertEquals("103 101 102 108 ", ids.toString());
        // The replaced order's status is set to 8 once the exchange is placed.
        assertEquals(8, rented.get("status").getAsInt());
    }

    /** Waits for the toy in the screen's grid and taps its cart button. */
    private void addToy(Fragment screen, final long id) {
        final GridView grid = (GridView) view(screen, R.id.gridView);
        // A one-element array because the anonymous Callable can only read effectively final
        // locals; -1 means not found yet.
        final int[] at = {-1};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    // The loop does not break, so the last matching position wins.
                    if (((Toy) grid.getAdapter().getItem(i)).toyId == id) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        // getView builds a fresh row for that position instead of finding an on-screen child, so
        // the toy need not be scrolled into view.
        tap(grid.getAdapter().getView(at[0], null, grid).findViewById(R.id.shopping_cart_layout));
        // Runs the queued work after the tap so the added toy is applied before the next step.
        idle();
    }

    /** The list once it holds this many rows, running the animations that reveal them. */
    private RecyclerView rows(Fragment screen, int id, final int count) {
        final RecyclerView rows = (RecyclerView) view(screen, id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper 100 ms, so row animations run and the adapter
                // count can reach its target.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
            }
        });
        return rows;
    }
}
