/*
 * Shows a list of Suite records in a RecyclerView, one item_suite row per entry. setSuiteList
 * swaps in the data and redraws every row. onCreateViewHolder inflates a row, and its
 * SuiteViewHolder looks up the child views once and sizes the picture to the screen width.
 * onBindViewHolder then fills those views from the entry at the given position. A click callback
 * given to setOnItemClickListener is attached to a row only while that row is being bound, so it
 * should be set before data arrives.
 */
package com.ellania.toy.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Suite;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.NumberConvertUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.List;

public class SuiteAdapter extends RecyclerView.Adapter<SuiteAdapter.SuiteViewHolder> {
    private List<Suite> suiteList;
    public SuiteAdapter() {
    }
    /**
     * Keeps the given list by reference and redraws all rows. Passing null shows an empty list,
     * because getItemCount reports 0 for it.
     */
    public void setSuiteList(List<Suite> suiteList) {
        this.suiteList = suiteList;
        notifyDataSetChanged();
    }

    @Override
    public SuiteViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new SuiteViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_suite, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final SuiteViewHolder holder, int position) {
        Suite suite = suiteList.get(position);
        ImageHelper.requestImage(holder.imageView, suite.image);
        holder.titleView.setText(suite.name);
        // The struck-through price is disPrice formatted into the RMB_input string. The rent line
        // below joins unitRent with the unit text for the suite's rent period.
        holder.origPriceView.setText(ResUtil.getString(R.string.RMB_input, NumberConvertUtils.formatDouble(suite.disPrice)));
        holder.rentPriceView.setText(String.format("%s%s", NumberConvertUtils.formatDouble(suite.unitRent), ResUtil.getString(R.string.price_unit_input, RentUnitType.getType(suite.rentPeriodType))));
        holder.tagIconView.setImageResource(R.mipmap.home_label);
        // setFlags replaces the paint's whole flag set, so anti-aliasing has to be listed again
        // next to strike-through.
        holder.origPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        holder.tagView.setText(suite.tag);
        holder.ageName.setText(suite.ageRange);
        // stock state: 0 enough, 1 running low, 2 out of stock
        switch (suite.sw) {
            case 0:
                // Hiding the badge here matters because rows are reused: a row that last showed a
                // low-stock or out-of-stock badge would otherwise keep it.
                ViewUtil.goneView(holder.stockImg, false);
                break;
            case 1:
                ViewUtil.showView(holder.stockImg, false);
                holder.stockImg.setImageResource(R.mipmap.toy_storage_warning_v);
                break;
            case 2:
                ViewUtil.showView(holder.stockImg, false);
                holder.stockImg.setImageResource(R.mipmap.toy_not_storage);
                break;
        }
        // This check runs on every bind, so a listener set after rows are bound reaches only the
        // rows bound later.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured from the bind
                    // argument, so it stays correct if rows have moved since binding.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    public static class SuiteViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView origPriceView;
        public TextView rentPriceView;
        public ImageView tagIconView;
        public TextView tagView;
        public TextView ageName;
        public ImageView stockImg;

        public SuiteViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.packimage);
            // The screen width in pixels comes from the window's display metrics. This cast
            // requires the row's context to be an Activity.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            int width = mScreenWidth - DisplayUtil.dip2px(itemView.getContext(), 20);

            // The picture spans the screen width minus 20dp and keeps a 71:50 ratio. For example,
            // a 1080-pixel screen on which 20dp is 60 pixels gives width 1020 and height
            // 1020*50/71 = 718 after integer division.
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = width * 50 / 71;
            titleView = (TextView) itemView.findViewById(R.id.title);
            origPriceView = (TextView) itemView.findViewById(R.id.origprice);
            rentPriceView = (TextView) itemView.findViewById(R.id.rentprice);
            tagView = (TextView) itemView.findViewById(R.id.tags);
            ageName = (TextView) itemView.findViewById(R.id.ageName);
            tagIconView = (ImageView) itemView.findViewById(R.id.tag_icon);

            stockImg = (ImageView) itemView.findViewById(R.id.stock_img);
        }
    }

    @Override
    public int getItemCount() {
        return suiteList == null ? 0 : suiteList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

}
