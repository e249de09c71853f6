/*
 * Runs a four-page guide pager. The adapter inflates one page per image/title pair and records its
 * views by position. The page listener fades in the image, slides the title in from the side
 * matching the scroll direction, moves a cursor 20dp per page, and fades in the enter button on
 * the last page. On API 23+, creating the last page requests storage, phone-state and
 * fine-location permissions that are not yet granted. The button opens MainActivity and finishes
 * this screen.
 */
package com.ellania.toy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.ViewUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseActivity {

    /**
     * Both arrays are indexed by page position, so textList needs at least as many entries as
     * imagelist, whose length sets the page count.
     */
    private int[] imagelist = {R.mipmap.guide_img_1, R.mipmap.guide_img_2, R.mipmap.guide_img_3, R.mipmap.guide_img_4};
    private int[] textList = {R.mipmap.guide_title_1, R.mipmap.guide_title_2, R.mipmap.guide_title_3, R.mipmap.guide_title_4};
    private ViewPager vpGuide;
    private TextView cursor;
    private TextView bg;
    /**
     * Filled by instantiateItem and read by onPageSelected. Entries are overwritten when a page is
     * recreated and are not removed in destroyItem.
     */
    private Map<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
    private Map<Integer, ImageView> textViews = new HashMap<Integer, ImageView>();
    /**
     * Each page inflation reassigns this, so it holds the button of the most recently created
     * page.
     */
    private TextView enter_main;
    //这些权限是 读取联系人和写入联系人权限
    private static final String PERMISSIONS_READ_CONTACTS = "android.permission.READ_CONTACTS";
    private static final String PERMISSIONS_WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    private static final String PERMISSIONS_PHONE = "android.permission.READ_PHONE_STATE";
    // 存储的权限
    private static final String PERMISSIONS_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    // 修改系统设置的权限
    private static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

    // 定位权限
    private static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_guide);

        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        cursor = (TextView) findViewById(R.id.select);
        bg = (TextView) findViewById(R.id.bg);
        GuideAdapter adap = new GuideAdapter();
        vpGuide.setAdapter(adap);

        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starting at -1 treats the first selection as forward and makes the cursor animate
            // from 0.
            int preIndex = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                imageViews.get(position).setVisibility(View.VISIBLE);
                textViews.get(position).setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(imageViews.get(position), "alpha", new float[]{0.2f, 1.0f}).setDuration(800).start();
                // A smaller previous index means moving forward: the title enters from 400px
                // right, overshoots to -20 and settles at 0. Backward mirrors this from -400.
                if ((preIndex - position) < 0) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(textViews.get(position), "translationX", new float[]{400, -20, 0}).setDuration(600);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(textViews.get(position), "translationX", new float[]{-400, 20, 0}).setDuration(600);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                }
                // Going from page 1 to page 2 moves the cursor from 20dp to 40dp, each converted
                // to pixels.
                ObjectAnimator.ofFloat(cursor, "translationX", new float[]{(preIndex == -1 ? 0 : preIndex) * DisplayUtil.dip2px(GuideActivity.this, 20), DisplayUtil.dip2px(GuideActivity.this, 20) * position}).setDuration(300).start();
                if (position == imagelist.length - 1) {
                    // Fades in whichever button enter_main holds at that moment.
                    ObjectAnimator.ofFloat(enter_main, "alpha", new float[]{0.f, 1f}).setDuration(800).start();
                }
                preIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagelist.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches page and key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            L.e("position:" + position);
            // Inflating with a null parent means the XML root's layout params are not applied.
            View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_layout, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.image);
            ImageView iv_text = (ImageView) view.findViewById(R.id.image_2);
            enter_main = (TextView) view.findViewById(R.id.enter_main);
            iv_image.setImageResource(imagelist[position]);
            iv_text.setImageResource(textList[position]);
            imageViews.put(position, iv_image);
            textViews.put(position, iv_text);
            // The first page gets no selection event, so it is made visible here. This relies on
            // page 0 already being in the maps, and the pager creates it first because it starts
            // on item 0.
            imageViews.get(0).setVisibility(View.VISIBLE);
            textViews.get(0).setVisibility(View.VISIBLE);
            // Only the last page keeps its enter button; earlier pages hide it with GONE.
            if (position != imagelist.length - 1) {
                enter_main.setVisibility(View.GONE);
            } else {
                ViewUtil.showView(enter_main, true);
                //6.0动态权限申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The request runs when the last page is created, which with the pager's
                    // default offscreen limit of one can happen while the user is still on the
                    // page before it.
                    checkPermissions();
                }
            }
            enter_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing stops the back button from returning to the guide.
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                    finish();
                }
            });

            container.addView(view);
            return view;
        }
    }

    //6.0权限，申请尚未授予的权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissions() {
        // addAllPermissions fills this list in place and returns the same list.
        List<String> mListPermissions = new ArrayList<>();
        mListPermissions = addAllPermissions(mListPermissions);
        List<String> mListNeedRequestPermission = findDeniedPermissions(GuideActivity.this, mListPermissions);
        // Only ungranted permissions are requested, so nothing happens when all are granted. Code
        // 2 is what the permission result callback receives.
        if (mListNeedRequestPermission.size() > 0) {
            String[] arrayPermission = mListNeedRequestPermission.toArray(new String[mListNeedRequestPermission.size()]);
            requestPermissions(arrayPermission, 2);
        }
    }

    // Android 6.0 以上的动态权限管理
    @TargetApi(Build.VERSION_CODES.M)
    public List<String> findDeniedPermissions(Activity activity, List<String> listPermission) {
        List<String> mListDeniedPermission = new ArrayList<String>();
        Iterator<String> it = listPermission.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            // checkSelfPermission needs API 23, which the SDK check before checkPermissions
            // ensures.
            int check = activity.checkSelfPermission(permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                mListDeniedPermission.add(permission);
            }
        }
        return mListDeniedPermission;
    }

    //将权限加入到List
    private List<String> addAllPermissions(List<String> mListPermissions) {
        // Three permissions are listed, and findDeniedPermissions filters them in this order.
        mListPermissions.add(PERMISSIONS_STORAGE);
        mListPermissions.add(PERMISSIONS_PHONE);
        mListPermissions.add(ACCESS_FINE_LOCATION);
        return mListPermissions;
    }
}
