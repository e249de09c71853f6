/*
 * Shows a list of Toy records, one row each, with image, name, age range, rent per period,
 * quantity, an in-rent badge and a size label. The list is set once in the constructor and read
 * directly, so getCount needs it to be non-null.
 */
package com.ellania.toy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.DataHandleUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class OrderOptionalAdapter extends BaseAdapter {
    private List<Toy> toyList;

    public OrderOptionalAdapter(List<Toy> toyList) {
        this.toyList = toyList;
    }

    @Override
    public int getCount() {
        return toyList.size();
    }

    @Override
    public Object getItem(int position) {
        return toyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .order_optional_toy_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.toySize = (ImageView) convertView.findViewById(R.id.toySize);
            holder.isInRent = (ImageView) convertView.findViewById(R.id.isInRent);
            holder.toyName = (TextView) convertView.findViewById(R.id.toyName);
            holder.ageRange = (TextView) convertView.findViewById(R.id.ageRange);
            holder.rentMoney = (TextView) convertView.findViewById(R.id.rentMoney);
            holder.toyNum = (TextView) convertView.findViewById(R.id.toyNum);
            holder.inRentCount = (TextView) convertView.findViewById(R.id.inrent_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Toy toy = toyList.get(position);
        // When toy.image is null, the first entry of toy.images is loaded instead, so that list
        // needs at least one element in that case.
        if (toy.image != null) {
            ImageHelper.requestImage(holder.image, toy.image);
        } else {
            ImageHelper.requestImage(holder.image, toy.images.get(0));
        }
        holder.toyName.setText(toy.toyName);
        // A nonzero realRentMoney wins. Otherwise specialMoney is used when isSpecialMoney is set,
        // else rentMoney. For example, realRentMoney 0, isSpecialMoney true and specialMoney 8
        // show 8, formatted with the rent unit label.
        holder.rentMoney.setText(NumberConvertUtils.formatDouble(
                toy.realRentMoney == 0 ? (toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney)
                        : toy.realRentMoney, ResUtil.getString(R.string
                        .price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
        holder.ageRange.setText(toy.ageRange);
        // A toyNum of 0 is shown as 1 in the rent_period_x text.
        holder.toyNum.setText(ResUtil.getString(R.string.rent_period_x, toy.toyNum == 0 ? 1 : toy
                .toyNum));
        if (toy.isInRent) {
            ViewUtil.showView(holder.isInRent, false);
        } else {
            ViewUtil.goneView(holder.isInRent, false);
        }
        // DataHandleUtil.setToyLable sets the size label view from toy.toySize.
        DataHandleUtil.setToyLable(toy.toySize, holder.toySize);
        // The in-rent count view is hidden on every bind, whatever the toy's data.
        ViewUtil.goneView(holder.inRentCount, false);
        return convertView;
    }

    final class ViewHolder {
        public ImageView image;
        public ImageView toySize;
        public TextView toyName;
        public TextView ageRange;
        public TextView rentMoney;
        public TextView toyNum;
        public ImageView isInRent;
        public TextView inRentCount;

    }
}
