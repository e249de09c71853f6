/*
 * Exercises the shopping cart against the test server's per-user cart, a list of JSON entries that
 * the test seeds and then reads back after each action. The signed-out test only checks the
 * sign-in prompt. The signed-in test seeds three toys, opens the cart, and checks the totals as
 * rows are selected, changed and deleted. The server's entries are checked after every change. The
 * helpers read the cart field, so they work only after that field has been assigned. Each wait
 * polls the page title, whose count is the sum of toyNum over the entries.
 */
package com.ellania.toy.commerce;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Login;
import com.ellania.toy.fragment.ShoppingCart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The cart. */
public class CartTest extends JobTest {

    /**
     * Set in listsSelectsChangesAndDeletes; text, price, row and waitFor all read this field, not
     * a local.
     */
    private ShoppingCart cart;

    @Test
    public void signedOutAsksForSignIn() {
        // A local that hides the field, so the helpers are not usable in this test.
        ShoppingCart cart = open(ShoppingCart.class, null);
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.user_not_login).getVisibility());
        cart.getView().findViewById(R.id.login).performClick();
        follow(cart.getActivity(), Login.class);
    }

    @Test
    public void listsSelectsChangesAndDeletes() {
        signIn(USER);
        final List<JsonObject> held = server.user(USER).cart;
        held.add(toy(101, 1));
        held.add(toy(104, 2));
        held.add(toy(107, 1)); // out of stock: shown below the divider, with its warning
        cart = open(ShoppingCart.class, null);
        // The title counts units, not rows: 1 + 2 + 1 = 4.
        waitFor("购物车(4)");
        RecyclerView list = (RecyclerView) cart.getView().findViewById(R.id.recyclerView);
        // Four adapter rows for three toys: the divider is the fourth, and toy 107 sits below it
        // at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.storageWarning).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.storageWarning).getVisibility()); // 5 left: no warning
        // All in-stock toys start selected: 10 + 12.5 x 2.
        assertEquals("¥35", price());
        // Deselecting row 0 (toy 101, 10 a week) leaves 12.5 x 2 = ¥25, and the submit count
        // becomes the two units of toy 104.
        row(0).findViewById(R.id.choose).performClick();
        assertEquals("¥25", price());
        assertEquals("去结算(2)", text(R.id.submit));
        cart.getView().findViewById(R.id.chooseAll).performClick();
        assertEquals("¥35", price());

        // A plus that the server refuses (only two are left now) leaves the buttons working.
        stock(104, 2);
        // With stock lowered to 2, the plus on toy 104 (already 2 units) is refused and the toast
        // shows the server's remaining count.
        View plus = row(1).findViewById(R.id.add);
        plus.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "仅剩2件".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After stock is raised to 8, the same plus button must work again; the title goes to 5
        // and entry 1's toyNum to 3, and the minus brings both back.
        stock(104, 8);
        plus.performClick();
        waitFor("购物车(5)");
        assertEquals(3, held.get(1).get("toyNum").getAsInt());
        row(1).findViewById(R.id.min).performClick();
        waitFor("购物车(4)");
        assertEquals(2, held.get(1).get("toyNum").getAsInt());

        // Swipe menu on the first row deletes toy 101.
        ((ViewGroup) ((ViewGroup) row(0)).getChildAt(1)).getChildAt(0).performClick();
        // Deleting toy 101 leaves 2 units of 104 plus 1 of 107, so the title reads 3 and two
        // entries remain.
        waitFor("购物车(3)");
        assertEquals(2, held.size());

        // Edit mode starts with every row chosen: leave out the first, delete the rest after confirming.
        cart.getView().findViewById(R.id.right).performClick();
        // Row 0 is now toy 104; deselecting it leaves only 107 for the delete, so one entry, toy
        // 104, survives.
        row(0).findViewById(R.id.choose).performClick();
        cart.getView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("购物车(2)");
        assertEquals(1, held.size());
        assertEquals(104, held.get(0).get("toyId").getAsInt());
    }

    /**
     * Builds a cart entry with the toyId and toyNum keys that the assertions read back;
     * CheckoutTest and ExchangeTest reuse it.
     */
    static JsonObject toy(long id, int num) {
        JsonObject c = new JsonObject();
        c.addProperty("toyId", id);
        c.addProperty("toyNum", num);
        return c;
    }

    private String text(int id) {
        return ((TextView) cart.getView().findViewById(id)).getText().toString();
    }

    private String price() {
        return ((TextView) cart.getView().findViewById(R.id.order_info_layout).findViewById(R.id.rentPrice)).getText().toString();
    }

    /**
     * Lays the list out 4000 tall first, because findViewHolderForAdapterPosition returns null for
     * positions that are not laid out; calling it on every access also picks up rows rebound after
     * a change.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) cart.getView().findViewById(R.id.recyclerView);
        layout(list, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The wait ends when the cart title equals the given text, which is how each test knows the
     * server's answer has been applied.
     */
    private void waitFor(final String title) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(text(R.id.title));
            }
        });
    }
}
