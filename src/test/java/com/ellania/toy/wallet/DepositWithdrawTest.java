/*
 * Drives a member's deposit withdrawal from start to finish, then checks the server's books and
 * what the screens show afterwards. Each screen is reached with follow from the activity of the
 * screen before it: Mine, the deposit list, the withdrawal form and then the withdrawal detail. At
 * the end the test reads the same Deposit fragment again to find the new record.
 */
package com.ellania.toy.wallet;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.fragment.Deposit;
import com.ellania.toy.fragment.DepositWithdraw;
import com.ellania.toy.fragment.DepositWithdrawDetail;
import com.ellania.toy.fragment.Mine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Withdraw the deposit from Mine's deposit page: the amount check, the confirmation, the record. */
public class DepositWithdrawTest extends JobTest {

    @Test
    public void checksTheAmountAndAfterTheConfirmationTheServerPaysOut() throws Exception {
        signIn(MEMBER);
        Mine mine = tab(R.id.tab_mine, Mine.class);
        mine.getView().findViewById(R.id.deposit_layout).performClick();
        Deposit deposit = follow(mine.getActivity(), Deposit.class);
        shownRows(deposit, R.id.list_view, 2).getChildAt(0).findViewById(R.id.btn_with_draw).performClick();
        final DepositWithdraw withdraw = follow(deposit.getActivity(), DepositWithdraw.class);
        // The withdrawable amount arrives after the form opens, so nothing is typed until ¥300
        // shows. The 400 and 100 typed below sit on either side of that limit.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) withdraw.getView().findViewById(R.id.can_withdraw_money)).getText().toString().equals("¥300");
            }
        });

        // The payout account is entered through a dialog opened from the account row. The same
        // address is expected later in the confirmation text, on the server and on the detail
        // page.
        withdraw.getView().findViewById(R.id.withdraw_account).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        ((EditText) account.findViewById(R.id.w_dialog_account)).setText("pay@example.com");
        account.findViewById(R.id.w_dialog_positive).performClick();
        // More than can be withdrawn: the submit button refuses; within it, it takes the tap.
        EditText amount = (EditText) withdraw.getView().findViewById(R.id.convert_input);
        amount.setText("400");
        assertFalse(withdraw.getView().findViewById(R.id.submit).isEnabled());
        amount.setText("100");
        assertTrue(withdraw.getView().findViewById(R.id.submit).isEnabled());
        tap(withdraw.getView().findViewById(R.id.submit));
        // Submitting does not send anything yet. It opens a confirmation dialog whose message
        // repeats the amount and the account.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.w_dialog_message)).getText().toString()
                .contains("100元押金提现至支付宝账号: pay@example.com"));
        confirm.findViewById(R.id.w_dialog_positive).performClick();
        // The form's activity finishing is the sign that the confirmed withdrawal went through, so
        // the server checks come only after it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withdraw.getActivity().isFinishing();
            }
        });
        // The server books the ¥100 entered as 100000 withdrawn, so it counts 1000 units per yuan
        // shown. The 200000 left matches the ¥200 shown on the list below.
        assertEquals(200000, server.user(MEMBER).deposit);
        assertEquals(100000, server.user(MEMBER).withdrawn);
        assertEquals("pay@example.com", server.user(MEMBER).aliAccount);

        // The detail page is followed from the form's finishing activity, so it is the screen the
        // form opened after success.
        android.view.View done = follow(withdraw.getActivity(), DepositWithdrawDetail.class).getView();
        assertEquals("pay@example.com", ((TextView) done.findViewById(R.id.third_account)).getText().toString());
        assertEquals("¥100", ((TextView) done.findViewById(R.id.withdraw_money)).getText().toString());

        // The Deposit fragment held two rows before and must now hold three. The withdrawal record
        // sits at row 1, between the top row and the older recharge record at row 2.
        RecyclerView list = shownRows(deposit, R.id.list_view, 3);
        assertEquals("¥200", rowText(list, 0, R.id.withdraw_money));
        assertEquals("押金提现", rowText(list, 1, R.id.type));
        assertEquals("-100元", rowText(list, 1, R.id.money));
        assertEquals("押金充值", rowText(list, 2, R.id.type));
    }
}
