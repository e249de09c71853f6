/*
 * A pager adapter that endlessly cycles through a list of image URLs. It reports a very large page
 * count and maps each page to a URL by index modulo the list size. Each page inflates a layout,
 * loads its image and reports clicks as the wrapped index to an optional listener. Pages are added
 * to the container when created and removed when destroyed, and the list of live image views
 * follows these two calls.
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
import com.ellania.toy.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapterForSuite extends PagerAdapter {

    private Context mContext;

    /**
     * Replaced in the constructor by the caller's list, so changes to that list change the pages.
     */
    private List<String> mImgUrlList = new ArrayList<>();

    private ArrayList<ImageView> mImgViewList = new ArrayList<>();


    public ImagePagerAdapterForSuite(Context context, List<String> imgUrls) {
        mContext = context;
        mImgUrlList = imgUrls;
    }

    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the user keep swiping in either direction from a middle
        // start. An empty list gives no pages.
        return mImgUrlList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imgContainer = LayoutInflater.from(mContext).inflate(R.layout.pager_image, container, false);
        ImageView mImageView = (ImageView) imgContainer.findViewById(R.id.image_pager);
        // The index wraps around the list: with 3 URLs, page 7 shows URL 1. The size check keeps
        // the modulo from dividing by zero.
        String url = mImgUrlList.get(position % (mImgUrlList.size() == 0 ? 1 : mImgUrlList.size()));
        ImageHelper.requestImage(mImageView, url, R.mipmap.zhanweitu);
        // Every created image view is appended here and removed again when its page is
        // destroyed.
        mImgViewList.add(mImageView);
        container.addView(imgContainer);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener receives the wrapped index in the URL list, not the raw page
                    // number.
                    onItemClickListener.onItemClick(position % (mImgUrlList.size() == 0 ? 1 : mImgUrlList.size()));
                }
            }
        });
        return imgContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        // The page's image view is found again by its id to remove the entry made in
        // instantiateItem.
        mImgViewList.remove(((View) object).findViewById(R.id.image_pager));
        container.removeView((View) object);
    }
}
