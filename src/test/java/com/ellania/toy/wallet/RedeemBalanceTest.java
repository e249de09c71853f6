/*
 * Drives balance-card redemption from Mine's balance entry, first with a code the server refuses
 * and then with one it accepts. Both tries use the same RedeemBalance page, so a refusal must
 * leave the page open and the balance untouched. Only the accepted code closes the screen and
 * changes the balance shown on Mine.
 */
package com.ellania.toy.wallet;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.RedeemBalance;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Redeem a balance card; a bad code gets the server's message, a good one raises the balance. */
public class RedeemBalanceTest extends JobTest {

    /**
     * Each try types the code, taps submit and confirms the dialog that submit opens. The caller
     * then waits for the outcome, because the server's answer does not arrive synchronously.
     */
    private void redeem(RedeemBalance page, String code) {
        ((EditText) page.getView().findViewById(R.id.convert_input)).setText(code);
        page.getView().findViewById(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
    }

    @Test
    public void aBadCodeIsRefusedAndAGoodOneRaisesTheBalance() {
        signIn(USER);
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        mine.getView().findViewById(R.id.remaining_balance).performClick();
        BalanceOption option = follow(mine.getActivity(), BalanceOption.class);
        option.getView().findViewById(R.id.pay).performClick();
        // The pay button shows RedeemBalance as a child fragment of the option screen. idle lets
        // that transaction run before the child fragments are searched; if several children match,
        // the last one wins.
        idle();
        RedeemBalance page = null;
        for (Fragment f : option.getChildFragmentManager().getFragments()) {
            if (f instanceof RedeemBalance) {
                page = (RedeemBalance) f;
            }
        }

        // The refused code is answered only by the server's toast message. The screen must stay
        // open and the balance must stay at 50000.
        redeem(page, "NOSUCHCODE12");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "兑换码无效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(option.getActivity().isFinishing());
        assertEquals(50000, server.user(USER).balance);

        // The accepted code raises the server balance from 50000 to 150000 and closes the option
        // screen.
        redeem(page, "BAL1 00AB CDEF");
        final BalanceOption screen = option;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getActivity().isFinishing();
            }
        });
        assertEquals(150000, server.user(USER).balance);
        // Mine shows the new balance only after the screen closes. The server's 150000 appears
        // there as 150, which is 1000 units per yuan.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mine.getView().findViewById(R.id.balance)).getText().toString().equals("150");
            }
        });
    }
}
