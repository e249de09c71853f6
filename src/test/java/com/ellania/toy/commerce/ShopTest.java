/*
 * Helpers shared by the commerce tests, on top of JobTest's server and waiting. They look up a
 * view or its text in a fragment's root view, wait until a label shows given text, seed an unpaid
 * order, and fetch a laid-out list row.
 */
package com.ellania.toy.commerce;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

/** What the commerce job tests share: reading what a screen shows, and an unpaid order. */
public abstract class ShopTest extends JobTest {

    protected static View view(Fragment screen, int id) {
        // getView is null until the fragment has created its view, so these helpers need a
        // fragment already on screen.
        return screen.getView().findViewById(id);
    }

    protected static String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected void waitText(final Fragment screen, final int id, final String shown) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.equals(text(screen, id));
            }
        });
    }

    /** An order waiting for payment, as a submit leaves it on the server; answers its id. */
    protected String unpaidOrder(String phone, long payOrder) {
        // Copies the user's first order so the new one keeps its toys and other fields, then
        // overwrites the id, status, time and money.
        JsonObject o = server.user(phone).orders.get(0).deepCopy();
        // Ids follow the list size: with only the seeded order held, the first copy is 29000001
        // and the next 29000002.
        String id = String.valueOf(29000000 + server.user(phone).orders.size());
        o.addProperty("orderId", id);
        o.addProperty("status", 0);
        o.addProperty("createTime", System.currentTimeMillis());
        o.addProperty("payOrder", payOrder);
        o.addProperty("totalMoney", payOrder);
        // Deposit and realPayMoney are zeroed, leaving payOrder and totalMoney as the whole
        // amount.
        o.addProperty("deposit", 0);
        o.addProperty("realPayMoney", 0);
        server.user(phone).orders.add(o);
        return id;
    }

    /** The row at the position, after laying the list out at a phone's width. */
    protected static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition answers only for rows laid out; the itemView read then
        // fails on any other row.
        layout(list, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
