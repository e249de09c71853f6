/*
 * Builds one pager page per picture address from pager_image_full and loads the picture into its
 * PhotoView; the inflated page itself is the key that the pager gets back.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.photoview.PhotoView;

import java.util.ArrayList;

/**
 * One zoomable page per picture address (the String twin of FullViewPagerAdapterForToy).
 */
public class FullViewPagerAdapterForSuite extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImageList;

    public FullViewPagerAdapterForSuite(Context context, ArrayList<String> imgList) {
        mContext = context;
        mImageList = imgList;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, because instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.pager_image_full, container, false);
        PhotoView imageView = (PhotoView) page.findViewById(R.id.image_pager);
        ImageHelper.requestImage(imageView, mImageList.get(position), R.mipmap.zhanweitu);
        // Added by hand because inflate was told not to attach it to the container.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem when the pager drops a page.
        container.removeView((View) object);
    }
}
