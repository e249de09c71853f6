/*
 * Robolectric tests drive the rent checkout from ShoppingCart to CreateOrder and on to OrderPay,
 * checking both the screens and the user data that `server` holds as JSON lists (addresses,
 * coupons, cart, orders). `cartWith` seeds the cart and waits for it to load, and `checkout`
 * submits it and follows to the order screen. Each test then changes the server's lists and taps
 * through popups and child screens (ChooseCoupons, AddressList, AddressDetail, a map picker). It
 * waits for the order screen to show each result before going on, because answers arrive
 * asynchronously.
 */
package com.ellania.toy.commerce;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.fragment.AddressDetail;
import com.ellania.toy.fragment.AddressList;
import com.ellania.toy.fragment.ChooseCoupons;
import com.ellania.toy.fragment.CreateOrder;
import com.ellania.toy.fragment.OrderPay;
import com.ellania.toy.fragment.ShoppingCart;
import com.ellania.toy.utils.ResUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Check out from the cart, confirm and submit the order. */
public class CheckoutTest extends ShopTest {

    /**
     * Kept as a field so the anonymous Callable that waits for the order activity to finish can
     * read it without a final local.
     */
    private CreateOrder order;

    @Test
    public void checksOutTheSelectedToys() {
        // Toy 101 goes in with quantity 1 and toy 104 with quantity 2, which is the count of 3
        // that `cartWith` waits for in the title.
        ShoppingCart cart = cartWith(101, 104);
        // Nothing chosen: the cart says so and opens nothing.
        tap(view(cart, R.id.chooseAll));
        // Submit only raises the cart_empty toast if that first chooseAll tap left nothing
        // selected, so it deselects; the second tap below selects both toys again.
        tap(view(cart, R.id.submit));
        assertEquals(ResUtil.getString(R.string.cart_empty), ShadowToast.getTextOfLatestToast());
        tap(view(cart, R.id.chooseAll));
        order = checkout(cart);
        // The server's order information: both toys, the address, 2 weeks of rent (10 + 12.5 x 2 a week).
        assertEquals("张丽", text(order, R.id.name));
        // 2周 is the period the order screen starts with, since nothing was chosen yet.
        assertEquals("2周", text(order, R.id.rent_time));
        // One week is 10 + 12.5 × 2 = 35, and two weeks make 70.
        assertEquals("¥70", text(order, R.id.total_rent_price));
    }

    @Test
    public void confirmsTheOrderAndSubmitsIt() {
        // `deepCopy` keeps the new address apart from the first one, so changing its id, consignee
        // and default flag leaves 张丽 as the default the order opens with.
        JsonObject second = server.user(USER).addresses.get(0).deepCopy();
        second.addProperty("addressId", 9001);
        second.addProperty("addressConsignee", "李明");
        second.addProperty("isDefault", false);
        server.user(USER).addresses.add(second);
        // Clearing first leaves exactly these two coupons on the server.
        server.user(USER).coupons.clear();
        // Amounts are in thousandths of a yuan (5000 shows as 5元). A limitMoney of 0 makes this
        // coupon usable on any order, while 80000 sets an ¥80 floor for the other one.
        server.user(USER).coupons.add(coupon(7001, "5元", 5000, 0));
        server.user(USER).coupons.add(coupon(7002, "20元", 20000, 80000));
        order = checkout(cartWith(101, 104));
        // At ¥70 of rent only the 5元 coupon meets its limit, so it is the one shown.
        assertEquals("5元", text(order, R.id.coupon));

        // Rent period 3 weeks: ¥105 of rent, so the 20 yuan coupon becomes usable.
        tap(view(order, R.id.select_rent_time_layout));
        ((ListView) order.getView().findViewById(R.id.time_list)).performItemClick(null, 2, 2);
        // The item at position 2 is 3 weeks: 35 × 3 = 105, which passes the ¥80 floor of the 20元
        // coupon.
        waitText(order, R.id.total_rent_price, "¥105");
        // Delivery by post.
        tap(view(order, R.id.select_distribution_layout));
        // The post option is picked in the delivery popup and applies only after distr_sure; the
        // placed order later records it as deliveryMethod 2.
        tap(view(order, R.id.youJiChecked));
        tap(view(order, R.id.distr_sure));
        waitText(order, R.id.distribution_mode, "快递");
        // The 20 yuan coupon, chosen in the coupon list.
        tap(view(order, R.id.coupon));
        // `follow` takes the ChooseCoupons screen that the order's activity started.
        ChooseCoupons coupons = follow(order.getActivity(), ChooseCoupons.class);
        ListView list = (ListView) coupons.getView().findViewById(R.id.list_view);
        // Footer rows are subtracted, so only the list's own rows are counted.
        assertEquals(3, list.getCount() - list.getFooterViewsCount());
        list.performItemClick(null, 2, 2);
        tap(view(coupons, R.id.submit));
        waitText(order, R.id.coupon, "20元");
        // The other address, chosen in the address list.
        tap(view(order, R.id.select_address_layout));
        // The address list comes from the order's activity, and it closes back onto the order
        // after a row is picked.
        AddressList addresses = follow(order.getActivity(), AddressList.class);
        final RecyclerView rows = (RecyclerView) addresses.getView().findViewById(R.id.recycler_view);
        // The rows load from the server asynchronously, so the test waits until both addresses are
        // bound before clicking one.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        });
        // Row 1 is the added address 李明, because the seeded default comes first.
        row(rows, 1).performClick();
        waitText(order, R.id.name, "李明");
        // A check that fails (a toy ran out for a moment) keeps that address for the order.
        stock(101, 0);
        tap(view(order, R.id.select_rent_time_layout));
        ((ListView) order.getView().findViewById(R.id.time_list)).performItemClick(null, 2, 2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "声光早教积木桌 库存不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Stock is put back so that the submit below passes its check.
        stock(101, 5);

        // On success the order activity finishes and OrderPay opens from it; the test waits for
        // the finish before following.
        tap(view(order, R.id.submit));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.getActivity().isFinishing();
            }
        });
        follow(order.getActivity(), OrderPay.class);
        // The user already had one order, so the new one is at index 1. It is placed with status
        // 0, the 3-week period, the post delivery, 李明 and coupon 7002.
        assertEquals(2, server.user(USER).orders.size());
        JsonObject placed = server.user(USER).orders.get(1);
        assertEquals(0, placed.get("status").getAsInt());
        assertEquals(3, placed.get("rentPeriod").getAsInt());
        assertEquals(2, placed.get("deliveryMethod").getAsInt());
        assertEquals("李明", placed.get("userName").getAsString());
        assertEquals(7002, placed.get("couponId").getAsLong());
        // Placing the order empties the server cart.
        assertEquals(0, server.user(USER).cart.size());
    }

    /** An address added from the order's empty address list reaches the order; the list closes. */
    @Test
    public void addsAnAddressOnTheWayToTheOrder() {
        order = checkout(cartWith(101, 104));
        // The test waits for the default address to load before clearing the list, so only the
        // AddressList request sees no addresses.
        waitText(order, R.id.name, "张丽");
        server.user(USER).addresses.clear();
        tap(view(order, R.id.select_address_layout));
        final AddressList addresses = follow(order.getActivity(), AddressList.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty-list view is shown only after the list's request returns.
                return view(addresses, R.id.no_addr).getVisibility() == View.VISIBLE;
            }
        });
        tap(view(addresses, R.id.add_addr));
        AddressDetail form = follow(addresses.getActivity(), AddressDetail.class);
        type(form.getView(), R.id.name_input, "李雷");
        type(form.getView(), R.id.phone_input, "13900000009");
        type(form.getView(), R.id.detail_address_input, "8-101");
        // The form needs a place chosen on the map before it can be saved. The first recommended
        // row is picked once the recommendations have loaded.
        final Activity map = mapPicker(form.getActivity());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) map.findViewById(R.id.recommend_list)).getAdapter().getItemCount() > 0;
            }
        });
        row((RecyclerView) map.findViewById(R.id.recommend_list), 0).performClick();
        tap(view(form, R.id.bth_save));
        // Saving the form brings the new address straight to the order and finishes the address
        // list under it.
        waitText(order, R.id.name, "李雷");
        assertTrue(addresses.getActivity().isFinishing());
    }

    /**
     * Signs in, adds each toy to the server cart, opens the cart and waits until its title shows
     * the total quantity.
     */
    private ShoppingCart cartWith(long... toys) {
        signIn(USER);
        for (long id : toys) {
            // Toy 104 is added with quantity 2 and every other id with 1. Callers pass 101 and
            // 104, which gives the 3 awaited below.
            server.user(USER).cart.add(CartTest.toy(id, id == 104 ? 2 : 1));
        }
        final ShoppingCart cart = open(ShoppingCart.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "购物车(3)".equals(((TextView) cart.getView().findViewById(R.id.title)).getText().toString());
            }
        });
        return cart;
    }

    /**
     * Taps submit on the cart and returns the CreateOrder screen that the tap opened.
     */
    private CreateOrder checkout(ShoppingCart cart) {
        tap(view(cart, R.id.submit));
        return follow(cart.getActivity(), CreateOrder.class);
    }

    /**
     * Builds a server coupon with `name` as its display name, `money` as its value and `limit` as
     * its minimum order amount.
     */
    static JsonObject coupon(long id, String name, long money, long limit) {
        JsonObject c = new JsonObject();
        c.addProperty("couponId", id);
        c.addProperty("couponName", name + "券");
        c.addProperty("displayName", name);
        c.addProperty("couponType", 1);
        c.addProperty("calculationType", 0);
        c.addProperty("couponMoney", money);
        c.addProperty("couponDiscount", 0);
        c.addProperty("couponContent", "");
        c.addProperty("limitMoney", limit);
        // Expires ten days from now (86400000 ms a day) and is marked unused and unexpired, so the
        // app counts it as current.
        c.addProperty("expireTime", System.currentTimeMillis() + 10 * 86400000L);
        c.addProperty("updateTime", System.currentTimeMillis());
        c.addProperty("isUsed", false);
        c.addProperty("isExpire", false);
        return c;
    }
}
