/*
 * Builds and fills one page of a banner carousel. createView makes a full-size stretched image
 * inside a layout, and UpdateUI loads the banner image into it and wires its click. The image view
 * is kept in a field, so createView must run before UpdateUI on the same holder. When the device
 * is online, a click logs an analytics event and hands the banner's type, content and share fields
 * to the landing-page handler.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.model.BannerData;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.HandleLandPageUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;

public class BannerImageHolderView implements CBPageAdapter.Holder<BannerData> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout linearLayout = new LinearLayout(context);
        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        linearLayout.addView(imageView, params);
        return linearLayout;
    }

    @Override
    public void UpdateUI(final Context context, int position, final BannerData data) {
        // The placeholder image shows until the banner image loads.
        ImageHelper.requestImage(imageView, data.bannerImage, R.mipmap.banner_zhanwei);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SystemUtil.isNetworkAvailable()) {
                    ToastUtil.toast(view.getContext(), ResUtil.getString(R.string.no_network));
                } else {
                    Analytics.onEvent(context, "main_click_banner", new StrPair("banner_id", String.valueOf(data.bannerId)), new StrPair("banner_sequence", String.valueOf(data.bannerType)));
                    // The context is cast to MainActivity, so this holder works only on pages
                    // created from that activity.
                    HandleLandPageUtils.handleLandPage((MainActivity) context, data.bannerType, data.bannerContent, data.bannerTitle, data.bannerContent,
                            data.shareTitle, data.shareContent, data.shareImage, data.shareUrl, data.bannerId);
                }
            }
        });
    }

}
