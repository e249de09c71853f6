/*
 * Extends WebFragment with two buttons: the left one calls a fixed service number after a
 * confirmation dialog, and the right one opens BusinessToyList. On Android 6.0 and later, missing
 * permissions are requested with request codes that onRequestPermissionsResult maps back to the
 * pending action, so a grant resumes it without another tap. When the call activity returns,
 * onActivityResult offers to save the number to contacts. The preference keys
 * hasShowSaveServicePhone and ShowSaveServicePhoneCount stop that offer once the number is saved
 * or after repeated declines.
 */
package com.ellania.toy.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellania.toy.R;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.database.ContactEngine;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;

public class PartyWebFragment extends WebFragment {

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain btn_left and btn_right, which initView looks up.
        return inflater.inflate(R.layout.web_party, container, false);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the lookups below, which read parent.
        super.initView(inflater, container, savedInstanceState);
        // Both buttons route their clicks to this fragment's onClick.
        this.parent.findViewById(R.id.btn_left).setOnClickListener(this);
        this.parent.findViewById(R.id.btn_right).setOnClickListener(this);
        Log.e("PartyWebFragment", "PartyWebFragment");
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                //拨打客服电话
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Request code 3 is handled in onRequestPermissionsResult, which places
                        // the call straight away on grant, with no confirmation dialog; returning
                        // here keeps the dialog from showing before the user answers.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                        return;
                    }
                }
                new CustomDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确认拨打电话4000000000?", "", "")
                        .setNegativeButton(ResUtil.getString(R.string.no_call_kefu), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(ResUtil.getString(R.string.call_kefu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result request with REQ_CALL_PHONE makes onActivityResult run when
                        // the call screen returns, which is where the save-to-contacts offer comes
                        // from.
                        startActivityForResult(new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:4000000000")), REQ_CALL_PHONE);
                    }
                }).create().showDialog();
                break;
            case R.id.btn_right:
                // Opens BusinessToyList with no arguments in a host activity built by
                // ReusingActivityHelper.
                startActivity(ReusingActivityHelper.builder(mContext).setFragment(BusinessToyList.class,null).build());
                break;
        }
        // Reached for every click, including the two handled above, so the base class also sees
        // them.
        super.onClick(v);
    }

    /**
     * Request code for WRITE_CONTACTS, raised from the positive button of the save dialog.
     */
    private static final int REQ_WRITE_CONTACTS_PERMISSION = 7;
    public static final int REQ_CALL_PHONE = 1942;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // An empty grantResults array counts as a denial and shows the settings hint.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Rechecks the permission even after a grant; if it is still missing, the
                        // case ends without calling.
                        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                    }
                    startActivityForResult(new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:4000000000")), REQ_CALL_PHONE);
                } else {
                    ToastUtil.toast(this, "请您在设置中打开拨打电话的权限");
                }
                break;
            case REQ_WRITE_CONTACTS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                    }
                    // A grant resumes the save the user chose in the dialog.
                    saveContacts();
                } else {
                    ToastUtil.toast(this, "请您在设置中打开写入联系人的权限");
                }
                break;
        }

    }

    private void saveContacts() {
        // Only a successful save sets hasShowSaveServicePhone, so after a failure the offer
        // returns after the next call.
        if (ContactEngine.saveContact(mContext)) {
            Pref.get().put("hasShowSaveServicePhone", true);
            ToastUtil.toast("保存成功");
        } else {
            ToastUtil.toast("保存失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQ_CALL_PHONE:

                // Once the flag is set, the call returns with no prompt at all.
                boolean hasShow = Pref.get().getBoolean("hasShowSaveServicePhone", false);
                if (!hasShow) {
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("是否要将客服电话保存至手机通讯录?", "", "")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Counts declines starting from 0: the first three cancels
                                    // raise the count to 1, 2 and 3, and the fourth, reading 3,
                                    // sets hasShowSaveServicePhone instead, so the offer stops
                                    // after four declines.
                                    int showCount = Pref.get().getInt("ShowSaveServicePhoneCount", 0);
                                    if (showCount <= 2) {
                                        Pref.get().put("ShowSaveServicePhoneCount", showCount + 1);
                                    } else {
                                        Pref.get().put("hasShowSaveServicePhone", true);
                                    }
                                }
                            }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same gating as the call: without WRITE_CONTACTS the save waits for
                            // onRequestPermissionsResult under REQ_WRITE_CONTACTS_PERMISSION.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, REQ_WRITE_CONTACTS_PERMISSION);
                                    return;
                                }
                            }
                            saveContacts();
                        }
                    }).create().showDialog();
                }

                break;

            default:
                // Other request codes are left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
