/*
 * Lists the pay channels from two parallel arrays of names and icons and marks one row as checked.
 * The checked position is the only state; setChooseItemPosition changes it and redraws every row.
 */
package com.ellania.toy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.utils.ViewUtil;

/**
 * The third-party pay channels, one checked row. A row's position is its pay channel: 0 Alipay,
 * 1 WeChat Pay. A position outside the list (the screens use -100) checks no row.
 */
public class PaymentAdapter extends BaseAdapter {

    /**
     * NAMES and IMAGES must keep the same length and order, because a row reads both at its
     * position.
     */
    private static final int[] NAMES = {R.string.alipay, R.string.weixin_pay};
    private static final int[] IMAGES = {R.mipmap.zhifubao, R.mipmap.weixin_pay};

    /**
     * Starts at 0, so the first channel is checked until a screen sets another.
     */
    private int chooseItemPosition;

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is its own position, which is also its channel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(IMAGES[position]);
        ((TextView) convertView.findViewById(R.id.content)).setText(NAMES[position]);
        // The balance and description lines of the shared row layout are hidden for these rows.
        ViewUtil.goneView(convertView.findViewById(R.id.balance));
        ViewUtil.goneView(convertView.findViewById(R.id.description));
        ((ImageView) convertView.findViewById(R.id.choose)).setImageResource(
                position == chooseItemPosition ? R.mipmap.choose : R.mipmap.not_choose);
        return convertView;
    }

    public int getChooseItemPosition() {
        return chooseItemPosition;
    }

    public void setChooseItemPosition(int chooseItemPosition) {
        this.chooseItemPosition = chooseItemPosition;
        notifyDataSetChanged();
    }
}
