/*
 * Shows a deposit account screen in a RecyclerView. Row 0 is a summary card with the usable
 * deposit, the balance and the withdrawable amount, plus buttons that open the charge, withdraw
 * and detail screens. Each later row is one record from the bean's deposit detail list. The
 * constructor filters that list down to a fixed set of detailType codes and writes the filtered
 * list back into the bean, so getItemCount, the summary card's empty check and every list row read
 * the same filtered list. getItemViewType splits the header from the records, and both
 * onCreateViewHolder and onBindViewHolder switch on its result.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.UserAccountDetailType;
import com.ellania.toy.fragment.DepositCharge;
import com.ellania.toy.fragment.DepositDetail;
import com.ellania.toy.fragment.DepositWithdraw;
import com.ellania.toy.fragment.OrderDetail;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.DepositBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class DepositAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType: NORMAL is used only for position 0 and LIST for
     * every later position.
     */
    private final int NORMAL = 0;
    private final int LIST = 1;

    private Context context;
    /**
     * Holds the bean after its detail list has been replaced by the filtered list; the detail
     * screen receives this whole bean.
     */
    private DepositBean depositBean;

    public DepositAdapter(Context context,DepositBean depositBean){
        this.context = context;
        // Keeps only non-null records whose detailType is one of the twelve codes listed below.
        // Any other code, for example 31, is dropped, so it is never counted or shown.
        List<DepositBean.DepositDetailList> depositDetailList = depositBean.getDepositDetailList();
        List<DepositBean.DepositDetailList> handleDetailList = new ArrayList<>();
        for (DepositBean.DepositDetailList detail : depositDetailList) {
            if (detail != null && (detail.detailType == 11 || detail.detailType == 12 || detail.detailType == 21
                || detail.detailType == 22 || detail.detailType ==23 || detail.detailType == 24  || detail.detailType == 25
            || detail.detailType == 41 || detail.detailType == 42 || detail.detailType == 43 || detail.detailType ==81
                || detail.detailType == 82)) {
                handleDetailList.add(detail);
            }
        }
        // The bean is changed in place, so the caller's DepositBean also sees the filtered list,
        // and the Parcelable later passed to DepositDetail carries only these records.
        depositBean.setDepositDetailList(handleDetailList);
        this.depositBean = depositBean;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two codes, but getItemViewType only ever
        // yields those two.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        switch (viewType){
            case NORMAL:
                // Inflating with attachToRoot false gives the row its layout params from parent
                // while leaving RecyclerView to attach it.
                holder = new NormalHolder(mLayoutInflater.inflate(R.layout.deposit_normal, parent, false));
                break;
            case LIST:
                holder = new ListHolder(mLayoutInflater.inflate(R.layout.deposit_detail_list_item, parent, false));

        }
        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)){
            case NORMAL:
                NormalHolder nh = (NormalHolder) holder;
                // Each of the three amounts is formatted by NumberConvertUtils.formatDouble and
                // placed into the price_input string template.
                nh.user_deposit.setText(ResUtil
                    .getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(depositBean.getAllDepositUsable())));   //可用押金
                nh.deposit_money.setText(ResUtil
                    .getString(R.string.price_input,
                        NumberConvertUtils.formatDouble(depositBean.getAllDepositBalance())));    //用户押金余额
                nh.withdraw_money.setText(ResUtil.getString(R.string.price_input,
                    NumberConvertUtils.formatDouble(depositBean.getDepositWithdraw())));  //可提现金额

                // Hides the detail_des block when the filtered list is empty, that is, when the
                // summary card is the only row.
                if(depositBean.getDepositDetailList().size()==0){
                    nh.detail_des.setVisibility(View.GONE);
                }else{
                    nh.detail_des.setVisibility(View.VISIBLE);
                }

                // Listeners are set again on every bind; each call replaces the view's previous
                // listener, so a rebound header never keeps an old handler.
                nh.btn_charge_deposit.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        Analytics.onEvent(context,"deposit_click_charge");
                        // build() yields the Intent passed to startActivity. The charge screen is
                        // opened with a null argument Bundle, and the withdraw screen below is
                        // opened the same way.
                        context.startActivity(ReusingActivityHelper
                                .builder(context)
                                .setFragment(DepositCharge.class,null)
                                .build());

                    }
                });

                nh.btn_with_draw.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        Analytics.onEvent(context,"deposit_click_withdraw");
                        context.startActivity(ReusingActivityHelper
                                .builder(context)
                                .setFragment(DepositWithdraw.class,null)
                                .build());

                    }
                });

                nh.gotoDetail.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        Analytics.onEvent(context, "deposit_click_deposit_details");
                        // The whole bean, including its filtered list, is passed to DepositDetail
                        // under the key depositBean.
                        Bundle gotoDetailBundle = new Bundle();
                        gotoDetailBundle.putParcelable("depositBean",depositBean);
                        context.startActivity(ReusingActivityHelper
                                .builder(context)
                                .setFragment(DepositDetail.class,gotoDetailBundle)
                                .build());
                    }
                });
                break;
            case LIST:
                // Positions are offset by one because position 0 is the summary card; for example,
                // position 3 binds record index 2.
                final DepositBean.DepositDetailList detail = depositBean.getDepositDetailList().get(position - 1);
                ListHolder lh = (ListHolder) holder;
                lh.balance.setText(ResUtil
                    .getString(R.string.withdraw_monty,
                        NumberConvertUtils.formatDouble(detail.getBalanceMoney()) ));
                lh.type.setText(detail.getDetailTypeName());
                // recordTime is rendered with the pattern yyyy/MM/dd.
                lh.time.setText(TimeHelper.formatTime(detail.getRecordTime(),"yyyy/MM/dd"));

                // The record type decides the amount's template and colour. The first group uses
                // zheng_RMB_input in orange, the second uses fu_RMB_input in dark, and
                // DEPOSIT_WITHDRAW_ORDER uses plain RMB_input in dark.
                switch (UserAccountDetailType.getUserAccountDetailType(detail.getDetailType())){
                    // The cases in this group fall through to one shared body, so adding a type
                    // here gives it the zheng_RMB_input orange style.
                    case CREDIT_LIMIT_INCREASED:
                        //商家增加
                    case DEPOSIT_CHARGE:
                        //充值
                    case DEPOSIT_RENT_WITH_CHARGE:
                        //充租
                    case DEPOSIT_CREDIT_REFUND:
                        //退信用押金金额
                    case DEPOSIT_CREDIT_REUSE:
                        //重复使用凭证
                    case REFUND:
                        //退押金
                        lh.money.setText(ResUtil
                                .getString(R.string.zheng_RMB_input,
                                        NumberConvertUtils.formatDouble(detail.getChangeMoney()) ));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_orange));
                        break;
                    // The cases in this group share the fu_RMB_input template and the dark colour.
                    case  CREDIT_LIMIT_DECREASED:
                        //商家减少
                    case DEPOSIT_WITHDRAW:
                        //能提现
                    case DEPOSIT_COMPENSATION:
                        //支付赔偿
                    case DEPOSIT_CREDIT_CONSUMED:
                        //消耗信用押金
                    case DEDUCT:
                        //逾期之后费用
                        lh.money.setText(ResUtil
                                .getString(R.string.fu_RMB_input,
                                        NumberConvertUtils.formatDouble(detail.getChangeMoney()) ));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_dark));
                        break;
                    // Withdraw orders have a case of their own: they use RMB_input with no sign
                    // template, in dark.
                    case  DEPOSIT_WITHDRAW_ORDER:
                        //提现
                        lh.money.setText(ResUtil
                                .getString(R.string.RMB_input,
                                        NumberConvertUtils.formatDouble(detail.getChangeMoney()) ));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_dark));
                        break;
                }


                // Only these five order-linked types make the row clickable and show the arrow; a
                // tap opens OrderDetail for the record's orderId.
                switch (UserAccountDetailType.getUserAccountDetailType(detail.getDetailType())){
                    case DEPOSIT_CREDIT_REFUND:
                        //退信用押金金额
                    case DEPOSIT_CREDIT_REUSE:
                        //重复使用凭证
                    case REFUND:
                        //退押金
                    case DEPOSIT_COMPENSATION:
                        //支付赔偿
                    case DEPOSIT_CREDIT_CONSUMED:
                        //消耗信用押金
                    lh.itemView.setOnClickListener(new OnClickListener() /** goto order detail**/ {
                        @Override
                        public void onClick(View v) {
                            // The Bundle carries the record's orderId plus from=1937; the
                            // analytics event tags the tap with the record's detailType under
                            // details_type.
                            Bundle args = new Bundle();
                            args.putString("orderId",detail.getOrderId());
                            Analytics.onEvent(context,"deposit_click_details", new StrPair("details_type",detail.getDetailType()));
                            args.putInt("from", 1937);
                            context.startActivity(ReusingActivityHelper.builder(context)
                                    .setFragment(OrderDetail.class,args)
                                    .build());
                        }
                    });
                        // The arrow is shown only for the order-linked types that have a working
                        // click handler.
                        lh.rightJiantou.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // The other types get an empty listener rather than none, which replaces
                        // any order-detail listener a recycled row still carries from an earlier
                        // bind.
                        lh.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // INVISIBLE, unlike GONE, keeps the arrow's layout space in the row.
                        lh.rightJiantou.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }


    @Override public int getItemViewType(int position) {
        // Position 0 is always the summary card, whatever the list holds.
        return position == 0 ? NORMAL : LIST;
    }

    @Override public long getItemId(int position) {
        // The position itself is used as the id, so an item's id shifts whenever rows above it are
        // added or removed.
        return position;
    }

    @Override public int getItemCount() {
        // Adds one row for the summary card. With a null bean this returns 1, and with three
        // filtered records it returns 4.
        return (depositBean==null)?1:depositBean.getDepositDetailList().size()+1;
    }


    /**
     * Holds the summary card's views, which are looked up once when the row is inflated and reused
     * on every bind.
     */
    public class NormalHolder extends RecyclerView.ViewHolder{
        public TextView user_deposit,deposit_money,withdraw_money,btn_charge_deposit,btn_with_draw;
        public LinearLayout detail_des;
        public FrameLayout gotoDetail;

        public NormalHolder(View itemView) {
            super(itemView);
            gotoDetail = (FrameLayout) itemView.findViewById(R.id.goto_detail);
            user_deposit = (TextView)itemView.findViewById(R.id.user_deposit);
            deposit_money = (TextView)itemView.findViewById(R.id.deposit_money);
            withdraw_money = (TextView)itemView.findViewById(R.id.withdraw_money);
            btn_charge_deposit = (TextView) itemView.findViewById(R.id.btn_charge_deposit);
            btn_with_draw = (TextView) itemView.findViewById(R.id.btn_with_draw);
            detail_des = (LinearLayout) itemView.findViewById(R.id.detail_des);
        }
    }

    /**
     * Holds one record row's views; rightJiantou is the arrow toggled by the order-linked check in
     * onBindViewHolder.
     */
    public class ListHolder extends RecyclerView.ViewHolder{
        public TextView type,time,money,balance;
        public ImageView rightJiantou;

        public ListHolder(View itemView) {
            super(itemView);
            type = (TextView)itemView.findViewById(R.id.type);
            time = (TextView)itemView.findViewById(R.id.time);
            money = (TextView)itemView.findViewById(R.id.money);
            balance = (TextView)itemView.findViewById(R.id.balance);
            rightJiantou = (ImageView)itemView.findViewById(R.id.right_jiantou);
        }
    }
}
