/*
 * Tops up the balance from Mine twice: with the payment left unpaid the server balance stays put
 * and the page stays open, then with PayTask set to paid the page finishes and both the server and
 * Mine show the new amount. The server keeps 1000 units per shown yuan, so 160000 shows as 160.
 */
package com.ellania.toy.wallet;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.fragment.ChargeBalance;
import com.ellania.toy.fragment.Mine;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Top up the balance from Mine; unpaid leaves it, paid raises it. */
public class ChargeBalanceTest extends JobTest {

    /**
     * Opens BalanceOption from Mine and returns its visible ChargeBalance child once its grid
     * holds the three amounts; if no visible one is found, the test fails with an AssertionError.
     */
    private ChargeBalance chargePage(Mine mine) {
        mine.getView().findViewById(R.id.remaining_balance).performClick();
        BalanceOption option = follow(mine.getActivity(), BalanceOption.class);
        for (Fragment page : option.getChildFragmentManager().getFragments()) {
            // Several child fragments can be attached; only the one on screen is the charge page
            // to use.
            if (page instanceof ChargeBalance && page.isVisible()) {
                final GridView cards = (GridView) page.getView().findViewById(R.id.gv);
                waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return cards.getAdapter() != null && cards.getAdapter().getCount() == 3;
                    }
                });
                return (ChargeBalance) page;
            }
        }
        throw new AssertionError("no charge page");
    }

    @Test
    public void offersTheServersAmountsAndOnlyAPaidChargeRaisesTheBalance() throws Exception {
        signIn(USER);
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        final ChargeBalance unpaid = chargePage(mine);
        // The amount input starts at 100.
        assertEquals("100", ((TextView) unpaid.getView().findViewById(R.id.pay_input)).getText().toString());
        unpaid.getView().findViewById(R.id.submit).performClick();
        // An unpaid charge gives no event to wait on, so the test idles 50 times with 20 ms
        // sleeps, about a second, before checking that nothing changed.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(50000, server.user(USER).balance);
        assertFalse(unpaid.getActivity().isFinishing());

        // setPaid is global; the finally restores unpaid so later tests are unaffected even if
        // this part fails.
        PayTask.setPaid(true);
        try {
            final ChargeBalance paid = chargePage(mine);
            paid.getView().findViewById(R.id.submit).performClick();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return paid.getActivity().isFinishing();
                }
            });
        } finally {
            PayTask.setPaid(false);
        }
        // 100 paid in and the card's 10 back.
        assertEquals(160000, server.user(USER).balance);
        // 50000 before, plus 100000 paid and 10000 back, gives 160000, shown on Mine as 160 once
        // it refreshes.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mine.getView().findViewById(R.id.balance)).getText().toString().equals("160");
            }
        });
    }
}
