/*
 * Shows images full screen in a pager. The launching intent supplies either a header list or a
 * string list under "fullImg", plus a start index. One of two adapters is picked depending on
 * which list holds items. A "current/total" counter is kept in step with the selected page.
 */
package com.ellania.toy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.FullViewPagerAdapterForSuite;
import com.ellania.toy.adapter.FullViewPagerAdapterForToy;
import com.ellania.toy.customview.FixedViewPager;
import com.ellania.toy.model.HeadersBean;

import java.util.ArrayList;

public class FullImageActivity extends BaseActivity {

    Context mContext;
    FixedViewPager mImgViewPager;
    FullViewPagerAdapterForToy mImageViewAdapter;
    public TextView mNumTextView;
    String totalNum;
    private ArrayList<HeadersBean> headersBeenList;
    private int curNum = 1;
    private ArrayList<String> imageList;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        mContext = this;
        mImgViewPager = (FixedViewPager) findViewById(R.id.full_img_pager);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 2 of 5 images shows "3/5".
                mNumTextView.setText(position + 1 + "/" + totalNum);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mImgViewPager.addOnPageChangeListener(pageChangeListener);
        // This view must be found before setCurrentItem below, because that call can fire
        // onPageSelected, which writes to it.
        mNumTextView = (TextView) findViewById(R.id.cur_num);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Both reads use the same key, so only the list whose type matches what the sender
            // stored comes back usable.
            headersBeenList = intent.getExtras().getParcelableArrayList("fullImg");
            imageList = intent.getExtras().getStringArrayList("fullImg");
            curNum = intent.getExtras().getInt("curNum");
            // The string list is used when the header list is null or empty.
            if (headersBeenList == null || headersBeenList.size() == 0) {
                totalNum = String.valueOf(imageList.size());
                FullViewPagerAdapterForSuite mImgViewAdapter2 = new FullViewPagerAdapterForSuite(FullImageActivity.this, imageList);
                mImgViewPager.setAdapter(mImgViewAdapter2);
                mImgViewPager.setCurrentItem(curNum);

            } else {
                totalNum = String.valueOf(headersBeenList.size());
                FullViewPagerAdapterForToy mImageViewAdapter = new FullViewPagerAdapterForToy(FullImageActivity.this, headersBeenList);
                mImgViewPager.setAdapter(mImageViewAdapter);
                mImgViewPager.setCurrentItem(curNum);
            }
        }
        // curNum starts at 1, but it is replaced by the extra (0 if that key is absent) whenever
        // extras exist. With curNum 0 and 4 images this shows "1/4". Without extras, totalNum
        // stays null.
        mNumTextView.setText(String.valueOf(curNum + 1) + "/" + totalNum);
    }
}
