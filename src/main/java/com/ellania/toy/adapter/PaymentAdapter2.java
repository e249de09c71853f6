/*
 * Supplies the rows of a payment method picker for a ListView-style widget. The constructor builds
 * the method list once and orders it by whether the balance covers the payment. Channel 1 is added
 * only when a certain app package is installed, and the first entry starts checked. getView fills
 * each row and greys out the balance entry when the balance falls short. setPayChannel moves the
 * check mark to one list position, and getPayChannel reads back the channel of the checked entry.
 */
package com.ellania.toy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.model.PaymentBean;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.PackageUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter2 extends BaseAdapter {

    private final List<PaymentBean> list;
    /**
     * Last channel read by getPayChannel; it starts at 0 and keeps its old value if no entry is
     * checked.
     */
    private int payChannel;
    private boolean hasWeChat;
    /**
     * True when the balance is enough; it decides both the list order and the balance row colours.
     */
    private boolean isenough;
    /**
     * Balance amount shown in the balance row through can_use_balance.
     */
    private long money;

    public PaymentAdapter2(boolean isenough, long money) {
        hasWeChat = PackageUtil.appInstalledOrNot("com.tencent.mm");
        this.isenough = isenough;
        this.money = money;
        list = new ArrayList<>();
        // 支付渠道：0 支付宝，1 微信，2 余额
        if (isenough) {
            list.add(new PaymentBean(ResUtil.getString(R.string.balance_pay), R.mipmap.balance_pay, 2, true));
            list.add(new PaymentBean(ResUtil.getString(R.string.alipay), R.mipmap.zhifubao, 0, false));
            if (hasWeChat) {
                list.add(new PaymentBean(ResUtil.getString(R.string.weixin_pay), R.mipmap.weixin_pay, 1, false));
            }
        } else {
            list.add(new PaymentBean(ResUtil.getString(R.string.alipay), R.mipmap.zhifubao, 0, true));
            if (hasWeChat) {
                list.add(new PaymentBean(ResUtil.getString(R.string.weixin_pay), R.mipmap.weixin_pay, 1, false));
            }
            list.add(new PaymentBean(ResUtil.getString(R.string.balance_pay), R.mipmap.balance_pay, 2, false));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PaymentBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so views are looked up only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.content);
            holder.choose = (ImageView) convertView.findViewById(R.id.choose);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PaymentBean paymentBean = list.get(position);
        holder.image.setImageResource(paymentBean.imageRes);
        holder.name.setText(paymentBean.payName);
        // Only the balance row shows its balance text. Colours are set again for every row because
        // recycled views keep the colours from their earlier binding.
        if (paymentBean.payChannel == 2) {
            if (!isenough) {
                holder.balance.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.name.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
            } else {
                holder.balance.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
            }
            holder.balance.setText(ResUtil.getString(R.string.can_use_balance, NumberConvertUtils.formatDouble(money)));
            // The description view is hidden in both branches.
            ViewUtil.goneView(holder.description);
            ViewUtil.showView(holder.balance);
        } else {
            ViewUtil.goneView(holder.description);
            ViewUtil.goneView(holder.balance);
            holder.name.setTextColor(ResUtil.getColor(R.color.font_dark));
        }
        // The check mark is visible only on the checked entry.
        if (paymentBean.isChecked) {
            ViewUtil.showView(holder.choose, false);
        } else {
            ViewUtil.goneView(holder.choose, false);
        }
        return convertView;
    }

    public int getPayChannel() {
        // Loops over the whole list, so if several entries were checked the last one wins; the
        // result is a channel code, not a list position.
        for (PaymentBean paymentBean : list) {
            if (paymentBean.isChecked) {
                payChannel = paymentBean.payChannel;
            }
        }
        return payChannel;
    }

    /**
     * Takes a list position, not a channel code: e.g. with enough balance, position 0 selects
     * balance channel 2. Every other entry is unchecked, so only one stays checked.
     */
    public void setPayChannel(int position) {
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(i).isChecked = true;
            } else {
                list.get(i).isChecked = false;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Views of one row, kept in the row view's tag.
     */
    private static final class ViewHolder {
        public ImageView image;
        public TextView name;
        public ImageView choose;
        public TextView balance;
        public TextView description;
    }
}
