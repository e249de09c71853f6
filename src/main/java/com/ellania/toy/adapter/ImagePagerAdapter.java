/*
 * Feeds a looping header pager by claiming Integer.MAX_VALUE pages and mapping each page back onto
 * the header list by remainder. Each page gets its own picture load and a tap handler fixed to its
 * header index.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.listener.ImagePagerOnItemClickListener;
import com.ellania.toy.model.HeadersBean;

import java.util.ArrayList;

/**
 * The endless header pager of a toy: page n shows header n modulo the count (a video header shows
 * its picture); a tap reports the header's index and the header.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<HeadersBean> mHeaders;
    private ImagePagerOnItemClickListener onItemClickListener;

    public ImagePagerAdapter(Context context, ArrayList<HeadersBean> headers) {
        mContext = context;
        mHeaders = headers;
    }

    public void setOnItemClickListener(ImagePagerOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.pager_image, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.image_pager);
        // With 3 headers, page 7 maps to header 1; an empty list divides by 1 instead, so every
        // page maps to 0 and stays blank.
        final int index = position % (mHeaders.isEmpty() ? 1 : mHeaders.size());
        if (!mHeaders.isEmpty()) {
            ImageHelper.requestImage(imageView, mHeaders.get(index).getImage(), R.mipmap.zhanweitu);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the page was made still gets
                // the tap; an empty list never reports.
                if (onItemClickListener != null && !mHeaders.isEmpty()) {
                    onItemClickListener.onItemClick(index, mHeaders.get(index));
                }
            }
        });
        // Added by hand and returned as the key checked in isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
