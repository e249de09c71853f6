/*
 * Shows the signed-in user's nickname, avatar and the first baby's birthday and sex, and lets the
 * user edit and submit them. The view is built from fragment arguments, then the profile is
 * fetched from the server and copied into both the widgets and the fields babyId, babyBD, babySex
 * and avatarUrl. A new avatar goes through the camera or a local picker, optionally a crop screen,
 * and is then uploaded; only the returned remote URL is kept. Submit validates these fields, logs
 * one analytics event and sends the update. Back press asks for confirmation when changes are
 * detected.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.helper.UpYunHelper;
import com.ellania.toy.model.Baby;
import com.ellania.toy.model.ProfileInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.UserApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.ViewUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Also acts as the date picker's listener and as the back-press callback of the hosting activity.
 * The TextWatcher methods are all empty.
 */
public class Profile extends BaseFragment implements DatePickerDialog.OnDateSetListener, ReusingActivity.onBackPressedCallback, TextWatcher {

    public static final int MAX_BYTE_LENGTH = 30;
    private static final String DATE_PICKER_TAG = "date_picker";
    /**
     * Unpadded pattern, so a date like 5 March 2016 renders as single-digit month and day;
     * formatter can still parse it because SimpleDateFormat ignores the letter count when parsing
     * fields separated by literals.
     */
    private static final String DATA_FORMAT = "%d年%d月%d日";
    private View parent;
    private ImageView avatar;
    private EditText name;
    private ImageView isBoy;
    private ImageView isGirl;
    private TextView babyBirthday;
    private long babyId;
    private String avatarUrl;
    private boolean avatarChanged;
    /**
     * Birthday in epoch milliseconds at local midnight; 0 means no birthday chosen, which submit
     * rejects.
     */
    private long babyBD;
    /**
     * 0 is boy, 1 is girl, -1 means not chosen yet, which submit rejects.
     */
    private int babySex = -1;
    private DatePickerDialog datePickerDialog;
    private File takePhotoFile;
    private UserApi userApi;
    /**
     * Entry mode taken from the "editProfile" argument (0 if absent): 4, 1900 and 1902 are tagged
     * "profile", "main" and "register" in analytics, and mode 4 hides the skip button.
     */
    private int actionCode;
    /**
     * Set only by the sex buttons, and only when the tapped sex differs from the current one;
     * onBackPressed uses it to decide whether to confirm.
     */
    private boolean isModify;
    private boolean nameChanged;
    private View empty;
    private ProfileInfo profileInfo;
    /**
     * Used both to display a loaded birthday and to parse the picker's text back into babyBD, so
     * the two must keep matching patterns.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.profile, container, false);
        if (getArguments() != null) {
            // A profileInfo passed in the arguments is replaced as soon as the network load in
            // initProfile succeeds.
            actionCode = getArguments().getInt("editProfile", 0);
            profileInfo = (ProfileInfo) getArguments().getSerializable("profileInfo");
        }
        avatar         = (ImageView) parent.findViewById(R.id.avatar);
        name           = (EditText) parent.findViewById(R.id.name);
        isBoy          = (ImageView) parent.findViewById(R.id.is_boy);
        isGirl         = (ImageView) parent.findViewById(R.id.is_girl);
        TextView jump = (TextView) parent.findViewById(R.id.jump);
        if (actionCode == 4) {
            jump.setVisibility(View.GONE);
        }
        babyBirthday   = (TextView) parent.findViewById(R.id.baby_birthday);
        // This fragment is the click listener for all of these ids and handles them in onClick.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.avatar, R.id.clear_input, R.id.birthday_layout, R.id.baby_birthday, R.id.boy, R.id.girl, R.id.jump}, this);
        // Fixed name in the external cache directory, so every camera capture overwrites the
        // previous one.
        takePhotoFile       = new File(App.get().getExternalCacheDir(), "take_photo_image.jpg");
        // Starts the network load before the date picker exists; the picker is only needed after
        // user taps, so the order is harmless.
        initProfile();

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date; the year range is set each time it is shown.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        name.addTextChangedListener(this);

        return parent;
    }

    private void initProfile() {
        // Without a network the request is never made and the retry view is shown instead.
        if (!SystemUtil.isNetworkAvailable()) {
            showLoadFailed();
        } else {
            // Created lazily and shared with submit, so onDestroyView can cancel both kinds of
            // request through one object.
            if (userApi == null) {
                userApi = new UserApi();
            }
            userApi.profile(new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    super.onRequestSucceed(request, data);
                    // The response payload is parsed into ProfileInfo and then copied into the
                    // widgets and editable fields by fillProfile.
                    profileInfo = GsonHelper.fromJson(data.data, ProfileInfo.class);
                    fillProfile();
                    hiddenLoadingAnimation();
                    // Hides the retry view in case this call came from its retry tap.
                    ViewUtil.goneView(empty, false);
                }

                @Override
                public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                    // Failures are only reported while a cookie is stored; with an empty cookie
                    // the callback does nothing.
                    if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                        super.onRequestFailed(request, data);
                        hiddenLoadingAnimation();
                    }
                }

                @Override
                public void onError(Request<ToyResponse> request, DescribableException error) {
                    if (!TextUtils.isEmpty(UserUtil.getCookie())) {
                        super.onError(request, error);
                        hiddenLoadingAnimation();
                    }
                }
            });
        }
    }

    /**
     * Only the first baby in the list is used. If the list is null or empty, babyId and babyBD
     * stay 0 and babySex stays -1, so submit will demand a birthday and sex.
     */
    private void fillProfile() {
        avatarUrl = profileInfo.avatar;
        ImageHelper.requestCircleImage(avatar, profileInfo.avatar, R.mipmap.morentouxiang);
        name.setText(profileInfo.nickname);
        // Puts the cursor after the last character of the loaded nickname.
        name.setSelection(name.getText().toString().length());
        if (profileInfo.babys != null && !profileInfo.babys.isEmpty()) {
            Baby baby = profileInfo.babys.get(0);
            babyId = baby.babyId;
            babyBD = baby.birthDate;
            babySex = baby.babySex;
            babyBirthday.setText(formatter.format(new Date(baby.birthDate)));
            // Any sex value other than 0 is shown as girl.
            if (baby.babySex == 0) {
                ViewUtil.showView(isBoy, false);
                ViewUtil.goneView(isGirl, false);
            } else {
                ViewUtil.showView(isGirl, false);
                ViewUtil.goneView(isBoy, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 belongs to the camera permission and 2 to the storage permission, both
        // asked for in the avatar dialog; a grant repeats the launch that dialog would have made.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checks the permission itself rather than trusting only the first grant
                    // result before launching.
                    if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    Intent take = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes the full image to takePhotoFile, and onActivityResult
                    // reads it back from there for request 1907.
                    take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                    startActivityForResult(take, 1907);
                } else {
                    ToastUtil.toast(this, "请您在设置中打开相机的权限");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    // Opens the local image list, which answers on request 1906 with a
                    // cropImagePath extra.
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ImageList.class, null).build(), 1906);
                } else {
                    ToastUtil.toast(this, "请您在设置中打开存储空间的权限");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar's right button, set to the submit label in onActivityCreated.
            case R.id.right:
                submit();
                break;
            case R.id.avatar:
                String[] items = new String[]{ResUtil.getString(R.string.take_photo), ResUtil.getString(R.string.select_photo)};
                DialogUtils.showItemsDialog(getActivity(), null, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 the local image list, matching the order
                        // of items above.
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // The launch then happens in onRequestPermissionsResult if the
                                    // user grants it.
                                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
                                    break;
                                }
                                Analytics.onEvent(getActivity(), "info_click_camera"); //modify info "拍照"
                                Intent take = new Intent("android.media.action.IMAGE_CAPTURE");
                                take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                                startActivityForResult(take, 1907);
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                    break;
                                }
                                Analytics.onEvent(getActivity(), "info_click_picture"); //modify info "本地照片"
                                startActivityForResult(ReusingActivityHelper.builder(Profile.this).setFragment(ImageList.class, null).build(), 1906);
                                break;
                        }
                    }
                });
                break;
            case R.id.clear_input:
                name.getText().clear();
                break;
            case R.id.baby_birthday:
            case R.id.birthday_layout:
                Analytics.onEvent(getActivity(), "info_modify_baby_birth");
                // Years run from 2000 through the current year; a future day inside this year is
                // rejected later in onDateSet.
                datePickerDialog.setYearRange(2000, Calendar.getInstance().get(Calendar.YEAR));
                datePickerDialog.setCloseOnSingleTapDay(false);
                // Skips showing when the dialog fragment is already added, so a double tap does
                // not add it twice.
                if (!datePickerDialog.isAdded()) {
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG);
                }
                break;
            case R.id.boy:
                Analytics.onEvent(getActivity(), "info_select_baby_gender");
                ViewUtil.showView(isBoy, false);
                ViewUtil.goneView(isGirl, false);
                // Example: loaded sex 1 and boy tapped gives isModify true; tapping boy again
                // gives false, so only the latest tap counts.
                isModify = babySex != 0;
                babySex = 0;
                break;
            case R.id.girl:
                Analytics.onEvent(getActivity(), "info_select_baby_gender");
                ViewUtil.showView(isGirl, false);
                ViewUtil.goneView(isBoy, false);
                isModify = babySex != 1;
                babySex = 1;
                break;
            case R.id.left:
                // The toolbar's left button goes through the same path as a hardware back press,
                // including the confirmation.
                onBackPressed();
                break;
            case R.id.jump: {
                // Mode 4 hides this button in initView and also ignores the click here.
                if (actionCode != 4) {
                    if (actionCode == 1902) {
                        Analytics.onEvent(getActivity(), "info_skip", new StrPair("original_page", "register"));
                    } else {
                        Analytics.onEvent(getActivity(), "info_skip", new StrPair("original_page", "main"));
                    }
                    Intent args = new Intent();
                    // Skipping ends the screen with RESULT_OK without sending anything.
                    finish(Activity.RESULT_OK, args);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar flow uses three request codes: 1907 after the camera, 1908 after the crop
        // screen, and 1906 after the local image list, which already returns a cropped path.
        switch (requestCode) {
            case 1906:
            case 1908: {
                // Both crop results are uploaded only if they come back OK with a cropImagePath
                // extra; a cancel leaves the avatar unchanged.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("cropImagePath")) {
                    String file = data.getStringExtra("cropImagePath");
                    uploadImage(file);
                }
            }
            break;
            case 1907: {
                // The captured file is handed to the crop screen as "url", whose result returns on
                // 1908 and is then uploaded.
                if (resultCode == Activity.RESULT_OK && takePhotoFile.exists()) {
                    String img = takePhotoFile.getAbsolutePath();
                    Bundle args = new Bundle();
                    args.putString("url", img);
                    startActivityForResult(ReusingActivityHelper.builder(this).setFragment(ImageCrop.class, args).build(), 1908);
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A progress dialog stays up until one of the three callbacks runs.
     */
    private void uploadImage(final String path) {
        showProgress(null, R.string.avatar_uploading);
        UpYunHelper.uploadImageFile(path, 0, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                // Only the remote URL from the upload response is kept for submit; avatarChanged
                // marks that a new avatar is pending.
                avatarUrl = data.data.getAsJsonObject().get("url").getAsString();
                avatarChanged = true;
                L.i("upyun image file : ", avatarUrl);
                dismissProgressDialog();
                // Shows the local cropped file rather than downloading the uploaded copy.
                ImageHelper.requestCircleImage(avatar, "file://" + path, R.mipmap.morentouxiang);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                // Failures are passed to the fragment's own handlers for reporting.
                Profile.this.onRequestFailed(request, data);
                dismissProgressDialog();
                ViewUtil.hideKeyboard(name);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                Profile.this.onError(request, error);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
        L.e("******" + i + "***" + i1 + "*****" + i2);
        try {
            // Example: 2016, 2, 5 becomes "2016/3/5 00:00:00", midnight of 5 March 2016 in the
            // default time zone.
            String time = i + "/" + (i1 + 1) + "/" + i2 + " 00:00:00";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date nowDate = new Date();
            Date date = sdf.parse(time);
            L.e(date.getTime() + ":::::" + System.currentTimeMillis());
            // A date after now is refused with a toast and leaves the displayed text and babyBD
            // unchanged.
            if (date.getTime() > System.currentTimeMillis()) {
                ToastUtil.toast(mContext, "所选的日期不能大于当前时间");
                return;
            }
        } catch (ParseException e) {
            // On a parse failure the selection is dropped.
            return;
        }
        // Same example gives "2016年3月5日", which formatter then parses back into babyBD.
        String birth = String.format(Locale.CHINA, DATA_FORMAT, i, i1 + 1, i2);
        babyBirthday.setText(birth);
        babyBirthday.setTextColor(ResUtil.getColor(R.color.text_black));
        try {
            babyBD = formatter.parse(birth).getTime();
        } catch (ParseException e) {
            L.e(e);
        }
    }

    /**
     * Checks are made in order: network, empty nickname, babyBD 0, babySex -1; only the first
     * failure is toasted and nothing is sent.
     */
    private void submit() {
        if (!SystemUtil.isNetworkAvailable()) {
            ToastUtil.toast(this, ResUtil.getString(R.string.no_network));
            return;
        }
        final String nickName = name.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.toastError(this, R.string.name_empty);
        } else if (babyBD == 0) {
            ToastUtil.toastError(this, R.string.baby_birth_date_empty);
        } else if (babySex == -1) {
            ToastUtil.toastError(this, R.string.baby_sex_empty);
        } else {
            // Compares with the locally stored nickname; this only ever sets the flag, while
            // onBackPressed recomputes it both ways.
            if (!nickName.equals(UserUtil.getUserNickName())) {
                nameChanged = true;
            }
            // For modes 4, 1900 and 1902 exactly one info_click_submit event is logged:
            // all_changed when both flags are set, otherwise nickname_changed, avatar_changed or
            // nothing_changed. Any other mode logs nothing here.
            switch (actionCode) {
                case 4:
                    if (nameChanged && avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "all_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "profile"));
                        break;
                    }
                    if (nameChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nickname_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "profile"));
                    }
                    if (avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "avatar_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "profile"));
                    }
                   if (!nameChanged && !avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nothing_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "profile"));
                    }
                    break;
                case 1900:
                    if (nameChanged && avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "all_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "main"));
                        break;
                    }
                    if (nameChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nickname_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "main"));
                    }
                    if (avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "avatar_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "main"));
                    }
                    if (!nameChanged && !avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nothing_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "main"));
                    }
                    break;
                case 1902:
                    if (nameChanged && avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "all_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "register"));
                        break;
                    }
                    if (nameChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nickname_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "register"));
                    }
                    if (avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "avatar_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "register"));
                    }
                    if (!nameChanged && !avatarChanged) {
                        Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nothing_changed"), new StrPair("baby_birth", babyBirthday.getText().toString()), new StrPair("baby_gender", babySex == 1 ? "girl" : "boy"), new StrPair("original_page", "register"));
                    }
                    break;
            }
            if (userApi == null) {
                userApi = new UserApi();
            }
            // babyId is 0 when no baby was loaded; avatarUrl is the loaded URL unless an upload
            // replaced it.
            userApi.profileUpdate(nickName, avatarUrl, babyId, babyBD, babySex, new ToyNetResponseListener() {
                @Override
                public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                    // Only success is handled here; failures and errors use the listener's default
                    // handling.
                    super.onRequestSucceed(request, data);
                    ToastUtil.toast(getActivity(), R.string.modify_succeed);
                    // Updates the stored nickname and avatar while carrying over the other stored
                    // values unchanged.
                    UserUtil.saveProfile(nickName, avatarUrl, UserUtil.getRedeemDes(), UserUtil.getChargeDes(), UserUtil.getUserId());
                    UserUtil.setComplete(true);
                    Intent args = new Intent();
                    finish(Activity.RESULT_OK, args);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back icon on the left and the submit label on the right, which reach onClick as left and
        // right.
        setToolbar(ResUtil.getString(R.string.profile), R.drawable.back, 0, 0, R.string.submit);
        hiddenLoadingAnimation();
    }

    /**
     * Finds the empty view lazily; empty stays null until the first failed load.
     */
    private void showLoadFailed() {
        empty = parent.findViewById(R.id.empty);
        ImageView emptyImage = (ImageView) empty.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.mipmap.without_wifi);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image retries the whole load, which may show this view again if
                // there is still no network.
                initProfile();
            }
        });
        hiddenLoadingAnimation();
        ViewUtil.showView(empty, false);
    }

    @Override
    public boolean onBackPressed() {
        // Logs the entry mode as the page the user returns to.
        switch (actionCode) {
            case 4:
                Analytics.onEvent(getActivity(), "info_modify_return", new StrPair("original_page", "profile"));
                break;
            case 1900:
                Analytics.onEvent(getActivity(), "info_modify_return", new StrPair("original_page", "main"));
                break;
            case 1902:
                Analytics.onEvent(getActivity(), "info_modify_return", new StrPair("original_page", "register"));
                break;
        }
        // Recomputed from the current text, so typing back the stored nickname counts as
        // unchanged.
        nameChanged = !name.getText().toString().equals(UserUtil.getUserNickName());
        // A confirmation is shown only for a different sex, a different nickname or a new avatar;
        // a birthday change sets none of these flags.
        if (isModify || nameChanged || avatarChanged) {
            DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    super.onPositive(dialog);
                    // Confirming closes the screen without saving, still with RESULT_OK.
                    finish(Activity.RESULT_OK);
                }
            };
            DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.profile_close_sure), callback);
        } else {
            finish(Activity.RESULT_OK);
        }
        // Returns true in every case, including while the confirmation is still open.
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancels this api's pending profile and update requests before the views are released.
        if (userApi != null) {
            userApi.cancelAll();
        }
        super.onDestroyView();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
