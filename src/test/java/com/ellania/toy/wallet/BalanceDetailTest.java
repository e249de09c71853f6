/*
 * Redeems two codes through UserApi one after another, waits for Mine to show the raised balance,
 * then opens the balance history and checks its rows against the server's log. Each redeem waits
 * for its own success callback before the next starts, so the server records them in a known order
 * and the newest-first list can be checked by position.
 */
package com.ellania.toy.wallet;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.BalanceDetail;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The balance history that the server holds for the user. */
public class BalanceDetailTest extends JobTest {

    @Test
    public void listsTheEntriesTheServerHolds() {
        signIn(USER);
        // A one-element array lets the anonymous listener count successes, since captured locals
        // must be final.
        final int[] done = new int[1];
        for (String code : new String[]{"BAL100ABCDEF", "BAL050GHIJKL"}) {
            new UserApi().redeem(2, code, new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    done[0]++;
                }
            });
            // wanted is fixed before waiting: 1 after the first code, 2 after the second, so the
            // loop moves on only when this code's callback has run.
            final int wanted = done[0] + 1;
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0] == wanted;
                }
            });
        }
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for 200 means both redemptions are on screen before the row is tapped.
                return ((TextView) mine.getView().findViewById(R.id.balance)).getText().toString().equals("200");
            }
        });
        // Once the balance has a history, its row opens the history.
        mine.getView().findViewById(R.id.remaining_balance).performClick();
        BalanceDetail detail = follow(mine.getActivity(), BalanceDetail.class);
        final RecyclerView list = (RecyclerView) detail.getView().findViewById(R.id.list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three items and three laid-out children: the adapter is filled and the
                // RecyclerView has drawn them, so rows can be read by position.
                return list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3;
            }
        });
        // One item more than the server's log: position 0 is not a log entry, so the two entries
        // sit at 1 and 2.
        assertEquals(server.user(USER).balanceLog.size() + 1, list.getAdapter().getItemCount());
        // Newest first: the 50 card, then the 100 card.
        assertEquals("+50元", rowText(list, 1, R.id.money));
        assertEquals("+100元", rowText(list, 2, R.id.money));
        assertEquals("兑码", rowText(list, 2, R.id.type));
    }
}
