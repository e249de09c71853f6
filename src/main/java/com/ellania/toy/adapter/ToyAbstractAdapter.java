/*
 * Supplies an AdapterView with toy cells, each showing an image, a name and a price. The
 * constructor measures the screen once to fix the picture size of every cell. getView inflates
 * grid_single_toy only when no recycled view is offered, caches its children in a Holder kept as
 * the view's tag, and fills them from the toy at that position. addGridList appends more toys and
 * refreshes the view.
 */
package com.ellania.toy.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.Toy;
import com.ellania.toy.utils.NumberConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ToyAbstractAdapter extends BaseAdapter {
    private Context mContext;
    private List<Toy> mSingleToyList = new ArrayList<>();
    private LayoutInflater mInflater;
    private int mContentWidth;

    /**
     * The list is kept by reference, so later appends change the caller's list. The context must
     * be an Activity, because getContentWidth casts it.
     */
    public ToyAbstractAdapter(Context c, List<Toy>list) {
        mContext = c;
        mSingleToyList = list;
        mInflater = LayoutInflater.from(c);
        mContentWidth = getContentWidth();
    }

    public void addGridList(List<Toy> list) {
        // A null list from the constructor is replaced by an empty one here so that appending
        // still works.
        if (mSingleToyList == null) mSingleToyList = new ArrayList<>();
        mSingleToyList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSingleToyList == null ? 0 : mSingleToyList.size();
    }

    @Override
    public Object getItem(int positon) {
        return mSingleToyList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.grid_single_toy, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.toy_image);
            // Sizing happens only at inflation; recycled views keep the size they were given then.
            adjustView(holder.imageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.priceView = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Toy toy = mSingleToyList.get(position);
        String imgUrl = mSingleToyList.get(position).image;
        ImageHelper.requestImage(holder.imageView, imgUrl, R.mipmap.zhanweitu);
        holder.titleView.setText(toy.toyName);
        holder.priceView.setText(NumberConvertUtils.formatDouble(toy.price) + "元");
        return convertView;
    }


    /**
     * Half of the screen width left after a fixed 50-pixel total margin gives two equal columns,
     * with the margin in raw pixels rather than dp. For example, a 1080-pixel screen gives
     * (1080-50)/2 = 515.
     */
    private int getContentWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int margin = 50;// 两边margin
        int space = 0;
        int width = mScreenWidth - margin - space;
        return width / 2;
    }

    /**
     * The height keeps a 71:50 ratio to the width; a 515-pixel cell gets 515*50/71 = 362 after
     * integer division.
     */
    private void adjustView(View v) {
        v.getLayoutParams().width = mContentWidth;
        v.getLayoutParams().height = mContentWidth * 50 / 71;
    }

    class Holder {
        ImageView imageView;
        TextView titleView;
        TextView priceView;
    }

}
