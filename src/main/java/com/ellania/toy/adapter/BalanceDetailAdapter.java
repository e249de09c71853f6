/*
 * Shows a balance screen as one list: position 0 is a header with the current balance and a charge
 * button, and every later position is one account record. Callers feed records through addOrders,
 * which appends, or updateOrders, which replaces. Both keep only records whose detailType is in a
 * fixed set of codes. setUserBalance stores the header value. getItemViewType separates the header
 * from records by position, so every record index is the list position minus one.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.UserAccountDetailType;
import com.ellania.toy.fragment.BalanceOption;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.BalanceDetailBean;
import com.ellania.toy.model.Order;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class BalanceDetailAdapter extends RecyclerView.Adapter {
    /**
     * View types: NORMAL is the header row, LIST a record row.
     */
    private final int NORMAL = 0;
    private final int LIST = 1;

    private Context context;
    private List<BalanceDetailBean> details;
    /**
     * Read only when the header is bound; setting it does not notify, so the header shows a new
     * value only after the next refresh.
     */
    private long userBalance;

    public BalanceDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the existing records and skips null entries. Kept codes are 1, 2, 3, 42, 51, 52,
     * 81, 82 and 99. Example: records typed 2, 7 and 99 add two rows, and the 7 is dropped.
     */
    public void addOrders(List<BalanceDetailBean> details) {
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        for (BalanceDetailBean detail : details) {
            if (detail != null &&
                    (detail.detailType == 2 || detail.detailType == 3 ||
                            detail.detailType == 99 || detail.detailType == 81 || detail.detailType == 42 ||
                            detail.detailType == 1 || detail.detailType == 51 || detail.detailType == 52 || detail.detailType == 82)) {
                this.details.add(detail);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears and then refills with the same filter, so a list with no kept codes leaves only the
     * header.
     */
    public void updateOrders(List<BalanceDetailBean> details) {
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        this.details.clear();
        for (BalanceDetailBean detail : details) {
            if (detail.detailType == 2 || detail.detailType == 3 ||
                    detail.detailType == 99 || detail.detailType == 81 || detail.detailType == 42 ||
                    detail.detailType == 1 || detail.detailType == 51 || detail.detailType == 52 || detail.detailType == 82) {
                this.details.add(detail);
            }
        }
        notifyDataSetChanged();
    }

    public void removeOrder(Order order) {
        details.remove(order);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Stays null for a type other than NORMAL or LIST; getItemViewType returns only those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case NORMAL:
                holder = new NormalHolder(mLayoutInflater.inflate(R.layout.balance_detail_normal, parent, false));
                break;
            case LIST:
                holder = new ListHolder(mLayoutInflater.inflate(R.layout.balance_detail_list_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case NORMAL:
                NormalHolder nh = (NormalHolder) holder;
                nh.user_balance.setText(ResUtil.getString(R.string.price_input, NumberConvertUtils.formatDouble(userBalance)));
                // A new listener is attached on each bind; it opens the BalanceOption fragment
                // through the reusing activity with the charge flag set to true.
                nh.charge_redeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("order_pay_open_balance_charge", true);
                        context.startActivity(ReusingActivityHelper.builder(context)
                                .setFragment(BalanceOption.class, bundle)
                                .build());
                    }
                });
                break;
            case LIST:
                // Shifts by one for the header: position 3 reads details.get(2).
                BalanceDetailBean detail = details.get(position - 1);
                ListHolder lh = (ListHolder) holder;
                lh.balance.setText(ResUtil.getString(R.string.balance_detail_balance, NumberConvertUtils.formatDouble(detail.userBalance)));
                lh.type.setText(detail.detailTypeName);
                lh.time.setText(TimeHelper.formatTime(detail.recordTime, "yyyy/MM/dd"));
                // Credit types show the saved amount with the positive-sign string in orange.
                // Debit types show the drawn amount with the negative-sign string in dark.
                // Withdraw orders show the drawn amount unsigned. Colors are set in every branch
                // because rows are recycled.
                switch (UserAccountDetailType.getUserAccountDetailType(detail.detailType)) {
                    case REDEEM:
                    case CHARGE:
                    case RETURN_OR_PRESENT:
                    case REFUND:
                    case DEPOSIT_CREDIT_REFUND:
                        lh.money.setText(ResUtil.getString(R.string.zheng_RMB_input, NumberConvertUtils.formatDouble(detail.userSave)));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_orange));
                        break;
                    case PAYMENT:
                    case BALANCE_WITHDRAW:
                    case DEDUCT:
                        lh.money.setText(ResUtil.getString(R.string.fu_RMB_input, NumberConvertUtils.formatDouble(detail.userDraw)));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_dark));
                        break;
                    case BALANCE_WITHDRAW_ORDER:
                        lh.money.setText(ResUtil.getString(R.string.RMB_input, NumberConvertUtils.formatDouble(detail.userDraw)));
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_dark));
                        break;
                    default:
                        // Codes that the enum maps to none of the listed cases show no amount.
                        lh.money.setText("");
                        lh.money.setTextColor(ResUtil.getColor(R.color.font_dark));
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, even when there are no records.
        return position == 0 ? NORMAL : LIST;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Adds one for the header: no records yet gives 1, and three records give 4.
        return details == null ? 1 : details.size() + 1;
    }

    public void setUserBalance(long userBalance) {
        this.userBalance = userBalance;
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public TextView user_balance;
        public TextView charge_redeem;

        public NormalHolder(View itemView) {
            super(itemView);
            user_balance = (TextView) itemView.findViewById(R.id.user_balance);
            charge_redeem = (TextView) itemView.findViewById(R.id.charge_redeem);
        }
    }

    public class ListHolder extends RecyclerView.ViewHolder {
        public TextView type, time, money, balance;

        public ListHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            money = (TextView) itemView.findViewById(R.id.money);
            balance = (TextView) itemView.findViewById(R.id.balance);
        }
    }
}
