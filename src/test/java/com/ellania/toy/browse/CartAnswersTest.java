/*
 * Signs in and opens the home tab, finds the limited-time tiles in the fifth row of the feed, and
 * checks a tile's two price texts. Each case then makes the server answer one way before a tile's
 * cart button is tapped: a city code for 173, zero stock for 128, and a cart item removed between
 * 138 and "continue" for 139. Each add records the newest dialog before the tap, so dialog() waits
 * for the new dialog and checks its message.
 */
package com.ellania.toy.browse;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.ToyMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Add to cart from home's limited-time tiles, with the server's answers 173 (outside
 * the delivery area), 128 (the last one just rented), and 138 then 139 (in the cart, then the cart
 * changed before "continue") shown as the code's dialogs.
 */
public class CartAnswersTest extends JobTest {

    /**
     * Set by the test before tile() is called; tile() reads its rows.
     */
    private RecyclerView tiles;

    @Test
    public void eachAnswerShowsItsDialog() throws Exception {
        signIn(USER);
        ToyMain home = tab(R.id.tab_home, ToyMain.class);
        RecyclerView feed = feed(home);
        // Feed position 4 holds the row that contains the xianshithui list.
        tiles = (RecyclerView) feed.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.xianshithui);
        // A tile shows the special price, with the ordinary rent struck through beside it.
        View first = tiles.findViewHolderForAdapterPosition(0).itemView;
        // rentPrice and specialMoney must show these exact texts.
        assertEquals("¥12.5/天", ((TextView) first.findViewById(R.id.rentPrice)).getText().toString());
        assertEquals("¥16/天", ((TextView) first.findViewById(R.id.specialMoney)).getText().toString());

        // 173: the user's city has no delivery; "continue" asks again, "not now" leaves the cart empty.
        server.user(USER).cityCode = "440300";
        AlertDialog outside = add(0, "您所在的城市暂未开通配送服务");
        assertEquals("该玩具不在配送范围内", ((TextView) outside.findViewById(R.id.alertTitle)).getText().toString());
        outside.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button asks again, so a second dialog with the same message must show.
        AlertDialog again = dialog("您所在的城市暂未开通配送服务", outside);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(server.user(USER).cart.isEmpty());
        server.user(USER).cityCode = "";

        // 128: the tile showed stock, but the last one has just been rented; "book" adds a want.
        stock(108, 0);
        AlertDialog gone = add(1, "该玩具已被租完，可以预约到货后通知您");
        assertEquals("预约", gone.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        gone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.user(USER).wants.size() == 1;
            }
        });
        // "book" records a want for toy 108, the toy behind tile 1.
        assertEquals(108, server.user(USER).wants.get(0).get("toyId").getAsLong());

        // 138 then 139: in the cart already; it leaves the cart (another phone) before "continue".
        tap(tile(2));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "加入购物车成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        AlertDialog inCart = add(2, "该玩具已在购物车中，是否增加数量？");
        // The cart is emptied on the server before "continue", which makes the server answer 139.
        server.user(USER).cart.clear();
        inCart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog changed = dialog("购物车已变化", inCart);
        // The changed-cart dialog has no negative button, and the cart stays empty.
        assertEquals(View.GONE, changed.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(server.user(USER).cart.isEmpty());
    }

    /** Taps the tile's cart button and answers the dialog that then shows this message. */
    private AlertDialog add(int tile, String msg) throws InterruptedException {
        // The dialog shown before the tap is kept so an old dialog is not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(tile(tile));
        return dialog(msg, before);
    }

    private View tile(int i) {
        return tiles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_shopping_cart);
    }

    /**
     * Waits for a showing dialog other than before, then casts it to AlertDialog and asserts its
     * message; any other dialog type makes the cast throw.
     */
    private AlertDialog dialog(String msg, final Dialog before) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(msg, ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        return shown;
    }
}
