/*
 * Lets the user pick a device image, grouped by folder, and passes it to a crop screen whose
 * confirmed result becomes this screen's own result. On view creation an ImageLoadTask scans
 * images in the background. Its callback fills a grid with every image and builds a popup list
 * whose first entry is an all-images group, followed by the task's folder groups. Tapping the
 * toolbar's right text opens that popup, and choosing a group swaps the grid's images and relabels
 * the toolbar. Tapping a grid cell opens the crop fragment, or the camera when a capture cell is
 * present, and onActivityResult chains capture into crop and crop into finish.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.adapter.ImageGroupAdapter;
import com.ellania.toy.adapter.ImageListAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.image.ImageLoadTask;
import com.ellania.toy.image.OnTaskResultListener;
import com.ellania.toy.image.TaskUtil;
import com.ellania.toy.model.ImageGroup;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DisplayUtil;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageList extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Root view inflated in initView; the load callback finds the loading and empty views inside
     * it, so it must be set before loadImages runs.
     */
    private View parent;
    /**
     * Created in initImageGropPopView only after a successful load, so it stays null until then;
     * onClick checks for that.
     */
    private PopupWindow popupWindow;

    private GridView mGroupImagesGv;
    private ImageListAdapter mImageListAdapter;

    private ImageLoadTask mLoadTask;
    private List<String> totalImages;
    /**
     * Index 0 is always the all-images group, so a popup row position is used directly as an index
     * into this list.
     */
    private List<ImageGroup> imageGroupList;
    /**
     * Created on the first popup build only; later rebuilds of the popup reuse the same adapter.
     */
    private ImageGroupAdapter mGroupAdapter;
    private LayoutInflater mLayoutInflater;

    //true 是带有拍照
    private boolean hasTakePhoto;

    /**
     * Fixed path in the app's external cache that the camera writes to and the capture result
     * reads from; each capture overwrites it.
     */
    private File takePhotoFile;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Kept because the popup is inflated later, from the async load callback, after initView
        // has returned.
        mLayoutInflater = inflater;

        parent = inflater.inflate(R.layout.image_list, container, false);
        takePhotoFile = new File(App.get().getExternalCacheDir(),"take_photo_image.jpg");
        mGroupImagesGv = (GridView) parent.findViewById(R.id.images_gv);

        // Loading starts before the view is returned; images arrive later through the task
        // callback.
        loadImages();

        return parent;
    }

    /**
     * The empty view is hidden first and shown again only when there is no external storage or the
     * load fails. A new task is started only when there is none or the last one is not RUNNING, so
     * repeated calls during a scan do not start a second scan.
     */
    private void loadImages() {
        showLoadingAnimation();

        View empty = parent.findViewById(R.id.empty);
        ViewUtil.goneView(empty, false);
        if (!SystemUtil.hasExternalStorage()) { //判断是否有存储
            ViewUtil.showView(empty, false);
            hiddenLoadingAnimation();
        } else if (mLoadTask == null ||
                mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new ImageLoadTask(getActivity(),
                    new OnTaskResultListener() {
                        @Override
                        public void onResult(boolean success, String error, Object result) {
                            ViewUtil.goneView(parent.findViewById(R.id.loading), false);

                            // The result is read as a Map from a group holding all images to the
                            // list of folder groups. Each entry rebuilds both lists and the
                            // adapter, so with several entries the last one wins.
                            if (success && result != null && result instanceof Map) {
                                Set<Map.Entry<ImageGroup, List<ImageGroup>>> set = ((Map) result).entrySet();
                                for (Map.Entry<ImageGroup, List<ImageGroup>> entry : set) {
                                    totalImages = entry.getKey().getImages();
                                    imageGroupList = new ArrayList<>();
                                    // For folders A and B the list becomes [all-images, A, B], so
                                    // popup position 1 selects A.
                                    imageGroupList.add(new ImageGroup(ResUtil.getString(R.string.all_img), totalImages));
                                    imageGroupList.addAll(entry.getValue());
                                    setImageAdapter(totalImages);

                                }
                            } else {
                                // On failure or a non-Map result the empty view is shown, and the
                                // grid keeps whatever adapter it already had.
                                View empty = parent.findViewById(R.id.empty);
                                ViewUtil.showView(empty, false);
                            }

                            hiddenLoadingAnimation();
                        }
                    });
            TaskUtil.execute(mLoadTask);
        }
    }

    /**
     * A fresh adapter is made on each call. Clearing hasTakePhoto here makes grid positions match
     * image indices one to one, and the popup is rebuilt so that it reflects the new group list.
     */
    private void setImageAdapter(List<String> imgs) {
        mImageListAdapter = new ImageListAdapter(getActivity(), imgs, mGroupImagesGv);
        hasTakePhoto = false;
        mGroupImagesGv.setAdapter(mImageListAdapter);
        mGroupImagesGv.setOnItemClickListener(this);
        initImageGropPopView();
    }

    private void initImageGropPopView() {
        View popupView = mLayoutInflater.inflate(R.layout.popupwindow_imagelist, null);
        DisplayMetrics displayMetrics = App.get().getResources().getDisplayMetrics();
        int h = displayMetrics.heightPixels;
        // Full-screen popup with a transparent background. The background plus outside touch let
        // taps outside dismiss it, and focus lets the back key dismiss it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ListView imageGroupListView = (ListView) popupView.findViewById(R.id.department_listview);
        View empty = popupView.findViewById(R.id.empty_img);
        ViewGroup.LayoutParams layoutParams = imageGroupListView.getLayoutParams();
        // List height is 85% of the screen height minus 54dp. For example, on a 1920 px screen at
        // density 3 this is 1920*85/100 = 1632, minus 162, giving 1470 px. Multiplying before
        // dividing keeps the integer math from truncating early.
        layoutParams.height = h * 85 / 100 - DisplayUtil.dip2px(App.get(), 54f);
        imageGroupListView.setLayoutParams(layoutParams);
        if (mGroupAdapter == null) {
            mGroupAdapter = new ImageGroupAdapter(mLayoutInflater, imageGroupList);
        }
        imageGroupListView.setAdapter(mGroupAdapter);
        imageGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGroupAdapter.onItemClick(parent, view, position, id);
                Analytics.onEvent(getActivity(), "pic_switch_gallery");
                //装新的数据
                if (imageGroupList == null || imageGroupList.isEmpty()) {
                    // Guards the get below when no groups have loaded.
                    return;
                }
                ImageGroup imageGroup = imageGroupList.get(position);
                // Groups with no name or no images are ignored, and the popup stays open.
                if (imageGroup != null && imageGroup.getDirName() != null && imageGroup.getImageCount() != 0) {
                    Analytics.onEvent(getActivity(), "pic_choose_gallery",
                            new StrPair("gallery_name", imageGroup.getDirName()),
                            new StrPair("gallery_scale", String.valueOf(imageGroup.getImageCount())));
                    // The empty title falls back to the app name, and the folder name goes into
                    // the right text that reopens the popup.
                    setToolbar("", R.drawable.back, 0, 0, imageGroup.getDirName());
                    // The existing grid adapter is updated in place rather than replaced.
                    mImageListAdapter.updateImage(imageGroup.getImages());
                    hasTakePhoto = false;
                    hiddenPopWindow();
                }
            }
        });
        // The area below the list closes the popup when tapped.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenPopWindow();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1907 is the camera capture and 1908 is the crop screen. A confirmed crop result is
        // passed straight back to this screen's caller.
        switch (requestCode) {
            case 1907:
                // A capture counts only if the camera returned OK and the file exists; otherwise
                // nothing happens.
                if (resultCode ==Activity.RESULT_OK && takePhotoFile.exists()) {
                    Analytics.onEvent(getActivity(), "pic_choose_pic",
                            new StrPair("type", "take_photo"));

                    // The cached capture path is passed as "url", the same way a picked gallery
                    // image is.
                    String img=takePhotoFile.getAbsolutePath();;

                    Bundle args = new Bundle();
                    args.putString("url", img);
                    startActivityForResult(ReusingActivityHelper.builder(this)
                            .setFragment(ImageCrop.class, args)
                            .build(), 1908);
                }
                break;
            case 1908:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop screen's result intent is forwarded unchanged.
                    finish(Activity.RESULT_OK, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the crop screen for the tapped image. When a capture cell is present, position 0 opens
     * the camera and every other position is shifted down by one, so tapping position 3 crops the
     * item at position 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        //统计
        Analytics.onEvent(getActivity(), "info_avatar_confirm_change");

        if (hasTakePhoto) {
            if (pos == 0) {
                //统计
                Analytics.onEvent(getActivity(), "pic_click_camera");

                //拍照
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file Uri in EXTRA_OUTPUT makes the camera write its full image to
                // takePhotoFile, which the 1907 result then checks.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                startActivityForResult(takePhotoIntent, 1907);
            } else {
                //统计
                Analytics.onEvent(getActivity(), "pic_choose_pic",
                        new StrPair("type", "pick_image"));

                //进入裁剪
                Bundle args = new Bundle();
                args.putString("url", (String) parent.getItemAtPosition(pos - 1));
                startActivityForResult(ReusingActivityHelper.builder(this)
                        .setFragment(ImageCrop.class, args)
                        .build(), 1908);
            }
        } else {
            //统计
            Analytics.onEvent(getActivity(), "pic_choose_pic",
                    new StrPair("type", "pick_image"));

            //进入裁剪
            Bundle args = new Bundle();
            args.putString("url", (String) parent.getItemAtPosition(pos));
            startActivityForResult(ReusingActivityHelper.builder(this)
                    .setFragment(ImageCrop.class, args)
                    .build(), 1908);
        }
    }

    /**
     * Looks up the toolbar views under rootView. title and rightUmner must be non-null because
     * isEmpty is called on both. A zero icon id hides the matching left view.
     */
    protected void setToolbar(String title, int iconLeft,
                              int iconRight_01, int iconRight_02, String rightUmner) {

        ImageView left = (ImageView) rootView.findViewById(R.id.left);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);

        ImageView right_image_01 = (ImageView) rootView.findViewById(R.id.right01);
        ImageView right_image_02 = (ImageView) rootView.findViewById(R.id.right02);
        TextView right_text = (TextView) rootView.findViewById(R.id.right);

        if (title.isEmpty()) {
            titleTextView.setText(R.string.app_name);
        } else {
            titleTextView.setText(title);
        }


        //设置数字显示
        if (rightUmner.isEmpty()) {
            right_text.setVisibility(View.GONE);
        } else {
            right_text.setVisibility(View.VISIBLE);
            right_text.setText(rightUmner);
        }


        //设置左边icon显示
        if (iconLeft != 0) {
            left.setVisibility(View.VISIBLE);
            left.setImageResource(iconLeft);
        } else {
            left.setVisibility(View.GONE);
        }

        //设置右边第一个icon显示
        if (iconLeft != 0) {
            right_image_01.setVisibility(View.VISIBLE);
            right_image_01.setImageResource(iconRight_01);
        } else {
            right_image_01.setVisibility(View.GONE);
        }

        //设置右边第二个icon显示
        if (iconLeft != 0) {
            right_image_02.setVisibility(View.VISIBLE);
            right_image_02.setImageResource(iconRight_02);
        } else {
            right_image_02.setVisibility(View.GONE);
        }


        // Registers this fragment as the click handler for all five toolbar views, so their taps
        // reach onClick below.
        ViewUtil.setChildOnClickListener(rootView, new int[]{R.id.left, R.id.title,
                R.id.right, R.id.right01, R.id.right02}, this);
    }


    /**
     * Assumes popupWindow is set. It is only called from the popup's own listeners, which exist
     * only after the popup is built.
     */
    private void hiddenPopWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial toolbar: a back icon and the right text labelled as all images, shown before any
        // folder is chosen.
        setToolbar("", R.drawable.back, 0, 0, R.string.all_img);
    }

    @Override
    public void onClick(View v) {
        // The left view hides the keyboard and closes the screen. The right view opens the group
        // popup below the action bar's custom view only when the popup and every view in that
        // chain exist, so a tap before the images load does nothing. Other ids go to the base
        // class.
        switch (v.getId()) {
            case R.id.left:
                ViewUtil.hideKeyboard(v);
                //统计
                Analytics.onEvent(getActivity(), "info_avatar_cancel_change");
                finish();
                break;
            case R.id.right:
                if (popupWindow != null &&
                        getActivity() != null &&
                        getActivity().getActionBar() != null &&
                        getActivity().getActionBar().getCustomView() != null) {
                    popupWindow.showAsDropDown(getActivity().getActionBar().getCustomView());
                }
                break;
            default:
                super.onClick(v);
                break;

        }
    }
}
