/*
 * Backs a coupon picker list whose first row means "no coupon" and whose later rows each show one
 * coupon, with a choose mark on the one selected row. The selection is kept as a list position in
 * choose. It is set first by matching the preselected coupon and later through setChooseCoupon.
 * getView draws coupon rows through a tagged ViewHolder for reuse and styles them by discount
 * kind, expiry and availability.
 */
package com.ellania.toy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.TimeHelper;
import com.ellania.toy.model.Coupon;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class ChooseCouponAdapter extends BaseAdapter {
    private List<Coupon> coupons;
    /**
     * Selected list position, not coupon index: 0 means the "no coupon" row, and coupon i sits at
     * i + 1.
     */
    private int choose;

    /**
     * The list must not be null here, since its size is read. Each matching coupon overwrites
     * choose, so the last match wins. With no match, choose stays 0 and "no coupon" is selected.
     * Example: a chosedCoupon equal to coupons.get(2) gives choose 3.
     */
    public ChooseCouponAdapter(List<Coupon> coupons, Coupon chosedCoupon) {
        this.coupons = coupons;

        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).equals(chosedCoupon)) {
                choose = i + 1;
            }
        }
    }

    /**
     * Takes a list position as above and redraws so that only that row shows the mark.
     */
    public void setChooseCoupon(int choose) {
        this.choose = choose;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is the "no coupon" row, so a null list still shows that one row.
        return coupons == null ? 1 : coupons.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no coupon and yields null; any other position p maps to coupons.get(p - 1).
        return getItemViewType(position) == 0 ? coupons.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 1: "no coupon" row at the top, 0: coupon row
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView pass getView only a recycled view of the same type, so the tag
        // cast below finds a ViewHolder.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_choose, parent, false);
                holder.couponItemLayout = (LinearLayout) convertView.findViewById(R.id.coupon_item_layout);
                holder.couponDiscount = (TextView) convertView.findViewById(R.id.coupon_discount);
                holder.couponName = (TextView) convertView.findViewById(R.id.coupon_name);
                holder.couponTime = (TextView) convertView.findViewById(R.id.coupon_time);
                holder.couponTime2 = (TextView) convertView.findViewById(R.id.coupon_time2);
                holder.ExpireTime = (TextView) convertView.findViewById(R.id.expire_time);
                holder.couponContent = (TextView) convertView.findViewById(R.id.coupon_content);
                holder.zhe = (TextView) convertView.findViewById(R.id.zhe);
                holder.rmb = (TextView) convertView.findViewById(R.id.rmb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Coupon coupon = coupons.get(position - 1);

            // Type 0 shows a money amount with the currency unit, type 1 shows a discount
            // formatted with 10.0 and the discount unit, and type 2 shows a fixed text with no
            // unit. Other values leave these views as the recycled row had them.
            if (coupon.calculationType ==  0) {
                ViewUtil.goneView(holder.zhe, false);
                ViewUtil.showView(holder.rmb, false);
                holder.couponDiscount.setText(NumberConvertUtils.formatDouble(coupon.couponMoney));
            } else if (coupon.calculationType == 1) {
                ViewUtil.showView(holder.zhe, false);
                ViewUtil.goneView(holder.rmb, false);
                holder.couponDiscount.setText(NumberConvertUtils.formatDouble(coupon.couponDiscount, 10.0));
            } else if (coupon.calculationType == 2) {
                ViewUtil.goneView(holder.zhe, false);
                ViewUtil.goneView(holder.rmb, false);
                holder.couponDiscount.setText("免押金");
            }

            holder.couponName.setText(coupon.couponName);

            holder.couponContent.setText(coupon.couponContent);
            // Expired coupons hide both time views and show the expired text. The discount color
            // set here is replaced by the availability colors below, since those are applied last.
            if (coupon.isExpire) {
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                ViewUtil.goneView(holder.couponTime, false);
                ViewUtil.goneView(holder.couponTime2, false);
                holder.ExpireTime.setText(ResUtil.getString(R.string.already_expired));
            } else {
                ViewUtil.showView(holder.couponTime, false);
                ViewUtil.showView(holder.couponTime2, false);
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.couponTime.setText(TimeHelper.getExpireTime(coupon.expireTime));
                holder.ExpireTime.setText(ResUtil.getString(R.string.expire_time_input, TimeHelper.formatTime(coupon.expireTime, "yyyy-MM-dd")));
            }

            // Availability sets the background and every text color in both branches, so a
            // recycled row does not keep the previous coupon's styling.
            if (coupon.available) {
                holder.couponItemLayout.setBackgroundResource(R.mipmap.coupon_available);
                holder.couponContent.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.ExpireTime.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.couponTime2.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.couponName.setTextColor(ResUtil.getColor(R.color.font_dark));
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.zhe.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.rmb.setTextColor(ResUtil.getColor(R.color.font_orange));
                holder.couponTime.setTextColor(ResUtil.getColor(R.color.font_orange));
            } else {
                holder.couponItemLayout.setBackgroundResource(R.mipmap.coupon_notavailable);
                holder.couponContent.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.ExpireTime.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponTime2.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponName.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponDiscount.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.zhe.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.rmb.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
                holder.couponTime.setTextColor(ResUtil.getColor(R.color.hint_gray_2));
            }
        } else {
            // The "no coupon" row is inflated anew on each call instead of reusing convertView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_choose_coupon, parent, false);
        }

        // Both layouts must contain a view with id choose, since it is looked up here for either
        // row type.
        ImageView choose = (ImageView) convertView.findViewById(R.id.choose);
        // Compared by list position, so on row 0 a choose of 0 marks "no coupon".
        if (this.choose == position) {
            choose.setImageResource(R.mipmap.choose);
        } else {
            choose.setImageResource(R.mipmap.not_choose);
        }

        return convertView;
    }

    final class ViewHolder {
        public LinearLayout couponItemLayout;
        public TextView couponDiscount, couponName;
        public TextView couponTime;
        public TextView couponTime2;
        public TextView ExpireTime;
        public TextView couponContent;
        public TextView zhe;
        public TextView rmb;
    }
}
