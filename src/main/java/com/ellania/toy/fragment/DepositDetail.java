/*
 * Shows a read-only breakdown of one DepositBean passed in the fragment arguments. initView reads
 * the bean, logs an analytics event with its six amounts, writes the three deposit and three
 * credit amounts into the money_1 to money_6 text views, and sets two ring progress bars to
 * usable-over-total percentages. If there are no arguments or no bean, the fragment finishes.
 * Tapping the message view opens a dialog with the bean's credit description.
 */
package com.ellania.toy.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.customview.RoundProgressBar;
import com.ellania.toy.model.DepositBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

public class DepositDetail extends BaseFragment {

  /**
   * Root of the inflated layout; initView returns it even when the fragment finishes early.
   */
  private View parent;
  /**
   * Set only in initView from the arguments; onClick reads its creditDescription, so clicks rely
   * on initView having found a bean.
   */
  private DepositBean depositBean;

  @Override
  public View initView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.deposit_detail, container, false);
    parent.findViewById(R.id.message).setOnClickListener(this);

    RoundProgressBar roundProgressBar1 = (RoundProgressBar) parent.findViewById(R.id.roundProgressBar1);
    RoundProgressBar roundProgressBar2 = (RoundProgressBar) parent.findViewById(R.id.roundProgressBar2);

    if (getArguments() != null) {
      // A missing key yields null, and the fragment then finishes and returns the layout with its
      // fields unfilled.
      depositBean = (DepositBean) getArguments().getParcelable("depositBean");
      if (depositBean == null) {
        finish();
        return parent;
      }

      //行为统计
      Analytics.onEvent(mContext, "deposit_details_page_enter",
          new StrPair("cash_total", depositBean.getCreditLimit()),
          new StrPair("cash_withdraw", depositBean.getCreditLocked()),
          new StrPair("cash_freeze", depositBean.getCreditUsable()),
          new StrPair("credit_total", depositBean.getDepositBalance()),
          new StrPair("credit_avaliable", depositBean.getDepositUsable()),
          new StrPair("credit_freeze", depositBean.getDepositLocked()));

      // Each amount goes through NumberConvertUtils.formatDouble and then the price_input string:
      // deposit values fill money_1 to money_3 and credit values fill money_4 to money_6.
      ViewUtil.setTextView(parent, R.id.money_1, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getDepositBalance())));
      ViewUtil.setTextView(parent, R.id.money_2, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getDepositUsable())));
      ViewUtil.setTextView(parent, R.id.money_3, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getDepositLocked())));

      ViewUtil.setTextView(parent, R.id.money_4, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getCreditLimit())));
      ViewUtil.setTextView(parent, R.id.money_5, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getCreditUsable())));
      ViewUtil.setTextView(parent, R.id.money_6, ResUtil.getString(R.string.price_input,
          NumberConvertUtils.formatDouble(depositBean.getCreditLocked())));

      // The cast to double makes the division fractional before truncation, so usable 250 of
      // balance 1000 gives 0.25 * 100 = 25. The zero test gives 0 when nothing is usable.
      roundProgressBar1.setProgress(
          depositBean.getDepositUsable() == 0 ? 0 : (int) ((double) depositBean.getDepositUsable()
              / depositBean.getDepositBalance() * 100));
      // Same percentage for credit, guarded on the limit, so a zero limit shows 0 instead of
      // dividing by it.
      roundProgressBar2.setProgress(
          depositBean.getCreditLimit() == 0 ? 0 : (int) ((double) depositBean.getCreditUsable()
              / depositBean.getCreditLimit() * 100));
    } else {
      finish();
    }
    return parent;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbar(ResUtil.getString(R.string.deposit_detail), R.mipmap.back, 0, 0, 0);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Both ids open the same explanation dialog; the positive button's listener is empty, so
      // confirming runs no extra code here.
      case R.id.rent_reuse_name:
      case R.id.message:
        new CustomDialog.Builder(mContext).setTitle("信用押金说明")
            .setMessage(depositBean.creditDescription, "", "")
            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            }).create().showDialog();
        break;
      // Other ids go to BaseFragment's click handling.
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
