/*
 * Shows a banner's web page with a share action. initView copies the share details from the
 * arguments and builds a ShareHelper before handing off to WebFragment.initView. A later tap on
 * the right01 button logs the banner id and opens sharing through that helper.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.helper.ShareHelper;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public class BannerWebFragment extends WebFragment {

    private ShareHelper shareHelper;
    private long bannerId;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    /**
     * Holds one entry, the shareImage argument, which is null if that key is absent.
     */
    private List<String> images;


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web, container, false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            bannerId = getArguments().getLong("id");
            shareUrl = getArguments().getString("shareUrl");
            shareTitle = getArguments().getString("shareTitle");
            shareContent = getArguments().getString("shareContent");
            images = new ArrayList<>();
            images.add(getArguments().getString("shareImage"));
        }
        // The helper is built even when there are no arguments, in which case the share strings
        // are null and images is null.
        shareHelper = new ShareHelper(getActivity(), false, shareContent, shareTitle, shareUrl, images);
        // Joins the title, a full-width exclamation mark, the content, a space and the URL; for
        // example, title "Sale", content "Half off" and url "u" give "Sale！Half off u".
        shareHelper.setContentSuffix(shareTitle + "！" + shareContent + " " +  shareUrl);
        return super.initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right01:
                if(images == null){
                    images = new ArrayList<>();
                }
                Analytics.onEvent(getContext(), "banner_click_share", new StrPair("banner_id", bannerId));
                shareHelper.invite2Share(view);
                break;
        }
        // Every click, including the share button, still reaches WebFragment's handler.
        super.onClick(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar(title, R.mipmap.back, R.mipmap.share, 0,
                0);
    }
}
