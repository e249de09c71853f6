/*
 * Confirmation screen opened after a successful withdrawal. It shows the account and amount passed
 * in its arguments, and its submit button closes it.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

public class DepositWithdrawDetail extends BaseFragment {

    private View parent;
    private TextView thirdAccount;
    private TextView withdrawMoney;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.deposit_withdraw_detail, container, false);
        thirdAccount = (TextView) parent.findViewById(R.id.third_account);
        withdrawMoney = (TextView) parent.findViewById(R.id.withdraw_money);
        // Only submit is wired to this fragment's onClick; other ids fall through to BaseFragment.
        ViewUtil.setChildOnClickListener(parent, R.id.submit, this);
        // Without arguments, both text views keep their layout defaults.
        if (getArguments() != null) {
            thirdAccount.setText(getArguments().getString("thirdAccount"));
            // getLong gives 0 for a missing key, so an absent amount displays as a formatted zero;
            // the long is widened to double for formatDouble.
            withdrawMoney.setText(ResUtil.getString(R.string.price_input,
                    NumberConvertUtils.formatDouble(getArguments().getLong("withdrawMoney"))));
        }
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(ResUtil.getString(R.string.deposit_withdraw_detail), R.mipmap.back, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit just finishes the screen, returning to whatever is beneath it, since
            // DepositWithdraw finished itself after opening this one.
            case R.id.submit:
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
