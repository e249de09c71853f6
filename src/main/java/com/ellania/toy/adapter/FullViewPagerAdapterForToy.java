/*
 * Pages full-screen through a toy's header media in a ViewPager, one page per HeadersBean. A VIDEO
 * header becomes an image that opens VideoActivity with the bean's video URL, and any other type
 * becomes a PhotoView showing the image. Each page is inflated in instantiateItem, added to the
 * container and returned as its own key. That is why isViewFromObject compares by identity and
 * destroyItem removes the same view.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellania.toy.R;
import com.ellania.toy.activity.VideoActivity;
import com.ellania.toy.enumHome.ToyHeaderType;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.HeadersBean;
import com.ellania.toy.photoview.PhotoView;

import java.util.ArrayList;

public class FullViewPagerAdapterForToy extends PagerAdapter {

  /**
   * Public and read directly by getCount, so any change to it must be followed by
   * notifyDataSetChanged on the pager.
   */
  public ArrayList<HeadersBean> mImageList;
  private Context mContext;

  public FullViewPagerAdapterForToy(Context context,ArrayList<HeadersBean> imgList) {
    mContext = context;
    mImageList = imgList;
  }

  @Override public int getCount() {
    return mImageList.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public Object instantiateItem(ViewGroup container, final int position) {
    View imgContainer;
    // Only the VIDEO type gets the video layout and the tap handler; every other type returned by
    // getType falls to the image branch.
    if(ToyHeaderType.VIDEO == ToyHeaderType.getType(mImageList.get(position).getType())){
      imgContainer = LayoutInflater.from(mContext).inflate(R.layout.pager_video_full, container, false);
      final ImageView imageView = (ImageView) imgContainer.findViewById(R.id.image_pager);

      String url = mImageList.get(position).getImage();
        ImageHelper.requestImage(imageView, url, R.mipmap.zhanweitu);

      imageView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // The video URL is read from the list by position when the tap happens, not when the
          // page is built.
          Intent intent = new Intent(imageView.getContext(), VideoActivity.class);
          intent.putExtra("videoUrl", mImageList.get(position).getVideo());
          imageView.getContext().startActivity(intent);
        }
      });
      container.addView(imgContainer);
    }else{
      imgContainer = LayoutInflater.from(mContext).inflate(R.layout.pager_image_full, container, false);
        PhotoView imageView = (PhotoView) imgContainer.findViewById(R.id.image_pager);

        String url = mImageList.get(position).getImage();
        ImageHelper.requestImage(imageView, url, R.mipmap.zhanweitu);

      container.addView(imgContainer);
    }

    // The page view itself serves as the pager's key for this position.
    return imgContainer;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
