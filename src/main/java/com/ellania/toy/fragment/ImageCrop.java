/*
 * Lets the user crop an image whose path comes in the "url" argument and returns the result to the
 * caller. initView loads the image and sizes it to the screen. Saving crops the image and writes a
 * file on a background thread, then either finishes with RESULT_OK and the file path or posts
 * message 0 so handleMessage shows a failure toast. Back, from the key or the back button, logs an
 * event and finishes with RESULT_CANCELED.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.customview.CropImageView;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.BitmapUtils;
import com.ellania.toy.utils.FileUtil;
import com.ellania.toy.utils.ThreadPoolUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.ViewUtil;
import com.ellania.toy.utils.WeakHandler;

public class ImageCrop extends BaseFragment implements ReusingActivity.onBackPressedCallback, WeakHandler.IHandler {
    private String imagePath;
    private CropImageView mCropImage;
    private TextView tv;
    private String cropPath;
    /**
     * Carries the failure message from the worker thread; handleMessage acts only on what 0.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A feature can only be asked for before the window has content; the host's theme has no title.
        if (getActivity().getWindow().peekDecorView() == null)
        getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_cropimage, container, false);
        mCropImage = (CropImageView) parent.findViewById(R.id.cropImg);
        if (getArguments() != null) {
            imagePath = getArguments().getString("url");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Bitmap bitmap = BitmapUtils.loadBitmap(imagePath, true);
        // The float factor keeps the ratio from rounding down. For a 1600x900 bitmap, 900 * 1.0f /
        // 1600 is 0.5625, below 1, so a landscape image gets screenHeight for all three sizes,
        // while a portrait or square one gets screenWidth twice and then screenHeight.
        if (bitmap.getHeight() * 1.0f / bitmap.getWidth() < 1) {
            mCropImage.setDrawable(new BitmapDrawable(bitmap), screenHeight, screenHeight, screenHeight);
        } else {
            mCropImage.setDrawable(new BitmapDrawable(bitmap), screenWidth,
                    screenWidth, screenHeight);
        }
        tv = (TextView) parent.findViewById(R.id.image_crop_notify_text);
        // The hint text hides itself 3 seconds after the view is built.
        tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setVisibility(View.GONE);
            }
        }, 3000);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.back_button, R.id.save_button}, this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                Analytics.onEvent(getActivity(),"info_avatar_cancel_change");
                onBackPressed();
                break;
            case R.id.save_button:
                // Cropping and writing run on the cached pool so the main thread is not blocked; a
                // null crop skips the save and is handled like a failed save.
                ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap mBitmap = mCropImage.getCropImage();
                        cropPath = null == mBitmap ? null : FileUtil.saveImage(mBitmap, false);
                        if (null == cropPath)
                        {
                            handler.sendMessage(handler.obtainMessage(0));
                        }
                        else {
                            Analytics.onEvent(getActivity(),"info_avatar_confirm_change");
                            Intent mIntent = new Intent();
                            mIntent.putExtra("cropImagePath", cropPath);
                            // The caller reads the path from "cropImagePath".
                            ImageCrop.this.finish(Activity.RESULT_OK, mIntent);
                        }
                    }
                });

                break;
        }
        // Runs for every click after the switch, including back and save.
        super.onClick(v);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ToastUtil.toast(this, "剪切失败");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        Analytics.onEvent(getActivity(),"return_pic_choose");
        finish(Activity.RESULT_CANCELED);
        // Returning true tells the host activity that the back key was handled here.
        return true;
    }

}
