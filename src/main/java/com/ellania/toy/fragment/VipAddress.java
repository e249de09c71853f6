/*
 * Collects a consignee name, phone number, region and detailed address, checks them, sends them to
 * the server and returns them to the caller. The region is picked on a Location screen started for
 * result, and onActivityResult stores its three ids for insertAddress to send later. commitAddress
 * checks the fields in order and shows the first failing message. Only when all checks pass does
 * insertAddress send the request. On success the caller gets RESULT_OK with an Intent holding
 * phone, name, full address text and the delivery fee values from the response.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.AddrInfo;
import com.ellania.toy.netapi.AddressApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VipAddress extends BaseFragment {
    private Context mContext;
    private RelativeLayout mLoadingLayout;
    private ImageView mClearView;
    private EditText mPhoneEdit;
    private EditText mDetailEdit;
    private EditText mNameEdit;
    private TextView mLocationView;
    /**
     * Region ids from the Location result. They stay 0 until a region is picked and are sent
     * unchanged.
     */
    private long mProvinceId;
    private long mCityId;
    private long mDistrictId;
    private AddressApi mAddressApi;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.vip_add_address, container, false);
        rootView = view;
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        mNameEdit = (EditText) view.findViewById(R.id.name_input);

        mPhoneEdit = (EditText) view.findViewById(R.id.phone_input);
        mClearView = (ImageView) view.findViewById(R.id.phone_clean);
        mClearView.setOnClickListener(this);
        // Shows the clear button and 17sp text while the phone field has text; with an empty field
        // it hides the button and uses 16sp.
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    mClearView.setVisibility(View.VISIBLE);
                    mPhoneEdit.setTextSize(17);
                } else {
                    mClearView.setVisibility(View.GONE);
                    mPhoneEdit.setTextSize(16);
                }
            }
        });

        mDetailEdit = (EditText) view.findViewById(R.id.detail_address);
        mLocationView = (TextView) view.findViewById(R.id.location_input);
        mLocationView.setOnClickListener(this);
        initView();
        hideKeyboardAtStart();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.left:
            // The left button closes the screen with RESULT_CANCELED and no data.
            finish(Activity.RESULT_CANCELED, null);
            break;
        case R.id.right:
            commitAddress();
            break;
        case R.id.phone_clean:
            // Focuses the field first so the cursor stays there after clearing; the watcher then
            // hides the clear button.
            mPhoneEdit.requestFocus();
            mPhoneEdit.setText("");
            break;

        case R.id.location_input:
            // 8 is the request code matched in onActivityResult.
            startActivityForResult(ReusingActivityHelper.builder(mContext)
                    .setFragment(Location.class, null).build(), 8);
            break;

        default:
            break;
        }
    }

    private void initView() {
        // Whenever the host activity has an intent, getArguments must be non-null or this throws;
        // the bundle's contents are not read.
        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                throw new NullPointerException("Addr Info bundle is null!");
            }
            setCustomActionBarText(ResUtil.getString(R.string.new_address), R.drawable.back,
                    R.string.save);
            // Nothing is loaded here, so the loading overlay is hidden at once.
            mLoadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 8:
            switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    // The location text joins the three names with no separator; each id defaults
                    // to 0 when its extra is absent.
                    String mProvinceName = data.getStringExtra("provinceName");
                    mProvinceId = data.getLongExtra("provinceId", 0);

                    String mCityName = data.getStringExtra("cityName");
                    mCityId = data.getLongExtra("cityId", 0);

                    String mDistrictName = data.getStringExtra("districtName");
                    mDistrictId = data.getLongExtra("districtId", 0);
                    mLocationView.setText(mProvinceName + mCityName + mDistrictName);
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    private void commitAddress() {
        String phone = mPhoneEdit.getText().toString();
        String name = mNameEdit.getText().toString();
        // address is the location text followed directly by the detail text; only the detail part
        // is length-checked.
        String address = mLocationView.getText().toString() + mDetailEdit.getText().toString();
        String detail = mDetailEdit.getText().toString();

        // Checks run in order and stop at the first failure: empty name, a phone that fails
        // isPhoneNumber, detail under 5 characters, then detail over 36. A detail of exactly 5 or
        // 36 characters passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.name_error));
        } else if (!isPhoneNumber(phone)) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.phone_error));
        } else if (detail.length() < 5) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.addr_low));
        } else if (detail.length() > 36) {
            ToastUtil.toast(mContext, ResUtil.getString(R.string.adrr_max));
        } else {
            // Created on first submit, so onDestroyView cancels only when a request was made.
            if (mAddressApi == null) {
                mAddressApi = new AddressApi();
            }
            final Intent intent = new Intent();
            intent.putExtra("consigneePhone", phone);
            intent.putExtra("addressConsignee", name);
            intent.putExtra("address", address);

            // The intent already holds the typed values; insertAddress adds the fee fields once
            // the server replies.
            insertAddress(intent);
        }
    }

    private void insertAddress(final Intent intent) {
        // Reads the edit texts again and sends the stored region ids, which are 0 if no region was
        // picked.
        mAddressApi.memberAdd(mProvinceId, mCityId, mDistrictId, mDetailEdit.getText().toString(),
                mNameEdit.getText().toString(), mPhoneEdit.getText().toString(),
                new ToyNetResponseListener() {

                    @Override
                    public void onRequestSucceed(Request<ToyResponse> request,
                            ToyResponse response) {
                        super.onRequestSucceed(request, response);
                        // The fee fields come from the response data parsed as AddrInfo and are
                        // returned along with the typed values.
                        AddrInfo addrInfo = GsonHelper.fromJson(response.data, AddrInfo.class);
                        intent.putExtra("deliverMoney", addrInfo.deliverMoney);
                        intent.putExtra("freeDeliverMoneyLimit",
                                addrInfo.freeDeliverMoneyLimit);
                        VipAddress.this.finish(Activity.RESULT_OK, intent);
                    }

                    @Override
                    public void onRequestFailed(Request<ToyResponse> request,
                            ToyResponse response) {
                        super.onRequestFailed(request, response);
                        // A failed request and an error both show the no-network toast and leave
                        // the form open for another try.
                        ToastUtil.toast(mContext, R.string.no_network);
                    }

                    @Override
                    public void onError(Request<ToyResponse> request, DescribableException e) {
                        super.onError(request, e);
                        ToastUtil.toast(mContext, R.string.no_network);
                    }
                });
    }

    /**
     * Accepts exactly 11 digits starting with 1: a 1 followed by ten digits passes, while a
     * 10-digit number, a leading 2, spaces or a plus sign fail.
     */
    private boolean isPhoneNumber(String phone) {
        Pattern pattern = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    public void onDestroyView() {
        // Cancels pending address requests before the view is destroyed.
        if (mAddressApi != null) {
            mAddressApi.cancelAll();
        }
        super.onDestroyView();
    }
}
