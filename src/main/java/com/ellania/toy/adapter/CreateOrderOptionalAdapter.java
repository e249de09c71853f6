/*
 * Binds the toys offered while an order is created to rows showing image, name, age range, price
 * per rent period, piece count and a size tag. An optional map from toy id to a count, given
 * through the two-argument constructor, swaps a row's plain in-rent badge for a text showing how
 * many are already rented. The adapter holds the caller's list itself rather than a copy.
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
import java.util.Map;

/**
 * 创建订单 加载可选玩具列表
 */
public class CreateOrderOptionalAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    private List<Toy> toyList;
    /**
     * Null when the one-argument constructor is used; a toy with no entry shows no in-rent count.
     */
    private Map<Long, Integer> inRentToyMap;

    public CreateOrderOptionalAdapter(List<Toy> toyList) {
        this.toyList = toyList;
    }

    /**
     * 已租数量
     *
     * @param toyList
     * @param inRentToyMap
     */
    public CreateOrderOptionalAdapter(List<Toy> toyList, Map<Long, Integer> inRentToyMap) {
        this.toyList = toyList;
        this.inRentToyMap = inRentToyMap;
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
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_optional_toy_item, parent, false);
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

        // Falls back to the first of toy.images when image is null, so that list then needs at
        // least one entry.
        if (toy.image != null) {
            ImageHelper.requestImage(holder.image, toy.image);
        } else {
            ImageHelper.requestImage(holder.image, toy.images.get(0));
        }
        holder.toyName.setText(toy.toyName);
        // The price uses specialMoney when isSpecialMoney is set, with a unit suffix built from
        // RentUnitType.getType of the rent period type.
        holder.rentMoney.setText(NumberConvertUtils.formatDouble(toy.isSpecialMoney ? toy.specialMoney : toy.rentMoney, ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(toy.rentPeriodType))));
        holder.ageRange.setText(toy.ageRange);
        // A toyNum of 0 is shown as 1.
        holder.toyNum.setText(ResUtil.getString(R.string.rent_period_x, toy.toyNum == 0 ? 1 : toy.toyNum));

        // Visibility is set on both branches, so a recycled row never keeps an old badge.
        if (toy.isInRent) {
            ViewUtil.showView(holder.isInRent, false);
        } else {
            ViewUtil.goneView(holder.isInRent, false);
        }

        DataHandleUtil.setToyLable(toy.toySize, holder.toySize);

        // When the map has an entry for this toy, the count text replaces the in-rent badge and
        // hides it even if isInRent is true.
        if (inRentToyMap == null || inRentToyMap.isEmpty() || (inRentToyMap.get(toy.toyId) == null)) {
            ViewUtil.goneView(holder.inRentCount, false);
        } else {
            ViewUtil.goneView(holder.isInRent, false);
            ViewUtil.showView(holder.inRentCount, false);
            // Capped at toyNum: 3 rented of a 2-piece toy shows 2, and a toyNum of 0 shows 0.
            holder.inRentCount.setText(ResUtil.getString(R.string.inrent_count_input, Math.min(inRentToyMap.get(toy.toyId), toy.toyNum)));
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    final class ViewHolder {
        public ImageView image;//图片
        public ImageView toySize;//规格标签
        public ImageView isInRent;//租用标签
        public TextView toyName;//标题
        public TextView ageRange;//年龄
        public TextView rentMoney;//租金
        public TextView toyNum;//包含数量
        public TextView inRentCount;
    }
}
