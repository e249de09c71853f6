/*
 * Opens the deposit page from Mine and checks its summary row and history for a user whose rented
 * order holds 580, then the breakdown page, then two top-ups of 100: an unpaid one that ends in
 * the failure toast and leaves the server deposit at 580000, and a paid one that raises it to
 * 680000 and adds a history row. The charge helper always goes through the button on the list's
 * first row and sets PayTask's paid flag just before submitting.
 */
package com.ellania.toy.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Deposit;
import com.ellania.toy.fragment.DepositCharge;
import com.ellania.toy.fragment.DepositDetail;
import com.ellania.toy.fragment.Mine;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The deposit from Mine, what is paid in and what orders hold, its
 * breakdown; paying in: unpaid leaves it, paid raises it.
 */
public class DepositTest extends JobTest {

    /**
     * Row 0 is the summary row holding the charge button; PayTask is set before the submit so the
     * payment outcome follows the paid argument.
     */
    private DepositCharge charge(Deposit deposit, RecyclerView list, boolean paid) throws Exception {
        list.getChildAt(0).findViewById(R.id.btn_charge_deposit).performClick();
        DepositCharge charge = follow(deposit.getActivity(), DepositCharge.class);
        ((EditText) charge.getView().findViewById(R.id.pay_input)).setText("100");
        PayTask.setPaid(paid);
        tap(charge.getView().findViewById(R.id.submit));
        return charge;
    }

    @Test
    public void showsWhatIsPaidInAndHeldAndOnlyAPaidChargeRaisesIt() throws Exception {
        signIn(USER);
        Mine mine = tab(R.id.tab_mine, Mine.class);
        mine.getView().findViewById(R.id.deposit_layout).performClick();
        final Deposit deposit = follow(mine.getActivity(), Deposit.class);
        // Two rows: the summary at 0 and one history entry at 1.
        RecyclerView list = shownRows(deposit, R.id.list_view, 2);
        // The order out on rent holds its toys' deposit: nothing is free to use or withdraw.
        assertEquals("¥0", rowText(list, 0, R.id.user_deposit));
        assertEquals("¥580", rowText(list, 0, R.id.deposit_money));
        assertEquals("¥0", rowText(list, 0, R.id.withdraw_money));
        // The single history entry is the credit lock of the order's 580.
        assertEquals("押金信用锁定", rowText(list, 1, R.id.type));
        assertEquals("-580元", rowText(list, 1, R.id.money));

        list.getChildAt(0).findViewById(R.id.goto_detail).performClick();
        View detail = follow(deposit.getActivity(), DepositDetail.class).getView();
        // The breakdown repeats the summary's figures: 580, 0 and 580.
        assertEquals("¥580", ((TextView) detail.findViewById(R.id.money_1)).getText().toString());
        assertEquals("¥0", ((TextView) detail.findViewById(R.id.money_2)).getText().toString());
        assertEquals("¥580", ((TextView) detail.findViewById(R.id.money_3)).getText().toString());

        // An unpaid charge shows only the failure toast, so the wait watches for it; the server
        // deposit stays 580000, shown as ¥580.
        final DepositCharge unpaid = charge(deposit, list, false);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "充值失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(580000, server.user(USER).deposit);

        // The finally puts the flag back to unpaid even if the wait fails, since setPaid outlives
        // this test.
        try {
            final DepositCharge paid = charge(deposit, list, true);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return paid.getActivity().isFinishing();
                }
            });
        } finally {
            PayTask.setPaid(false);
        }
        // 580000 + 100 * 1000 = 680000: the server counts 1000 units per shown yuan.
        assertEquals(680000, server.user(USER).deposit);
        // The list is read again with three rows: the summary and two entries, newest, the top-up,
        // first.
        list = shownRows(deposit, R.id.list_view, 3);
        // Now 100 is free and the total is 680, while the order still holds its 580.
        assertEquals("¥100", rowText(list, 0, R.id.user_deposit));
        assertEquals("¥680", rowText(list, 0, R.id.deposit_money));
        assertEquals("押金充值", rowText(list, 1, R.id.type));
        assertEquals("+100元", rowText(list, 1, R.id.money));
    }
}
