/*
 * Lets the user pick a province, then a city, then a district from three ListViews, loading each
 * level from AreaApi and sliding the lists horizontally with translationX animations. A province
 * click stores pid and requests cities, a city click stores cid and requests districts, and a
 * district click sends the names and ids of all three levels back with RESULT_OK. mCurrentView
 * records which list is showing and drives both the action-bar back button and the system back
 * key, which slide back one level or close the screen from the province list. isAnimated blocks
 * item clicks for 250 ms after each slide starts.
 */
package com.ellania.toy.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.CityAdapter;
import com.ellania.toy.adapter.DistrictAdapter;
import com.ellania.toy.adapter.ProvinceAdapter;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.CityInfo;
import com.ellania.toy.model.DistrictInfo;
import com.ellania.toy.model.ProvinceInfo;
import com.ellania.toy.netapi.AreaApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.WindowUtils;

import java.util.List;

public class Location extends BaseFragment implements AdapterView.OnItemClickListener, ReusingActivity.onBackPressedCallback {

    /**
     * Static, so the last chosen district can be read through the class after this fragment is
     * gone; it is assigned only when a district row is clicked.
     */
    public static DistrictInfo mDistrictInfo;
    private AreaApi mAreaApi;
    private Context mContext;
    /**
     * ListView用来显示省、市、区
     */
    private ListView mProvinceListView;
    private ListView mCityListView;
    private ListView mDistrictListView;
    /**
     * ListView对应的适配器
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private DistrictAdapter mDistrictAdapter;
    /**
     * 地址的请求信息
     */
    private long cid;
    /**
     * pid and cid are set by onItemClick before getCity or getDistrict sends its request, and they
     * are also returned as provinceId and cityId in the result Intent.
     */
    private long pid;
    private String mProvinceName;
    private String mCityName;
    private List<ProvinceInfo> mProvinceList;
    private List<CityInfo> mCityList;
    private List<DistrictInfo> mDistrictList;

    /**
     * Screen width in pixels is the unit of every slide target: 0 for the province level, -width
     * for the city level, -2 × width for the district level.
     */
    private int mScreenWidth;
    private View mCurrentView;
    /**
     * True from the start of any slide until a delayed Runnable clears it 250 ms later; item
     * clicks and the action-bar back button do nothing while it is set.
     */
    private boolean isAnimated;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_address_resuing, container, false);
        rootView = view;

        mContext = this.getActivity();
        mProvinceListView = (ListView) view.findViewById(R.id.province_list);
        mProvinceListView.setOnItemClickListener(this);
        mCityListView = (ListView) view.findViewById(R.id.city_list);
        mCityListView.setOnItemClickListener(this);
        mDistrictListView = (ListView) view.findViewById(R.id.district_list);
        mDistrictListView.setOnItemClickListener(this);
        mScreenWidth = WindowUtils.getWindowWidth(getActivity());
        // The province list is the starting level, so a back press before any selection takes the
        // province branch and closes the screen.
        mCurrentView = mProvinceListView;
        setCustomActionBar("选择省/直辖市", R.drawable.back, 0);
        // Provinces are requested right away; the province list stays empty until the response
        // arrives.
        getProvince();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if (!isAnimated)
                    switch (mCurrentView.getId()) {
                        case R.id.province_list:
                            finish(0);
                            break;
                        case R.id.city_list:
                            animateView(mProvinceListView, 0);
                            animateView(mCityListView, 0);
                            setCustomActionBar("选择省/直辖市", R.drawable.back, 0);
                            mCurrentView = mProvinceListView;
                            break;
                        case R.id.district_list:
                            animateView(mDistrictListView, 0);
                            setCustomActionBar("选择城市", R.drawable.back, 0);
                            mCurrentView = mCityListView;
                            animateView(mCityListView, -mScreenWidth);
                            break;
                        default:
                            break;
                    }
                break;
            default:
                break;
        }

    }

    private void getProvince() {
        // The toast is only a warning; the request below is still sent, so a failure can add a
        // second no_network toast from onRequestFailed.
        if (!SystemUtil.isNetworkAvailable())
            ToastUtil.toast(mContext, R.string.no_network);
        // AreaApi is created lazily and shared with getCity and getDistrict, so onDestroyView can
        // cancel every request through one instance.
        if (mAreaApi == null)
            mAreaApi = new AreaApi();
        mAreaApi.province(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                // response.data must be a JSON array, or Gson's getAsJsonArray throws
                // IllegalStateException; the anonymous TypeToken keeps the generic
                // List<ProvinceInfo> type so GsonHelper can build typed elements.
                JsonArray result = response.data.getAsJsonArray();
                mProvinceList = GsonHelper.fromJson(result, new TypeToken<List<ProvinceInfo>>() {
                }.getType());
                mProvinceAdapter = new ProvinceAdapter(mContext,
                        mProvinceList);
                mProvinceListView.setAdapter(mProvinceAdapter);
                mCurrentView = mProvinceListView;


            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestFailed(request, response);
                ToastUtil.toast(mContext, R.string.no_network);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException exception) {
                super.onError(request, exception);
            }
        });
    }

    /**
     * function: 根据省id获取市
     */
    private void getCity() {
        if (!SystemUtil.isNetworkAvailable())
            ToastUtil.toast(mContext, R.string.no_network);
        if (mAreaApi == null)
            mAreaApi = new AreaApi();

        mAreaApi.city(pid, new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                JsonArray result = response.data.getAsJsonArray();
                mCityList = GsonHelper.fromJson(result, new TypeToken<List<CityInfo>>() {
                }.getType());
                mCityAdapter = new CityAdapter(mContext, mCityList);
                mCityListView.setAdapter(mCityAdapter);
                // The city list is made one screen wide before it slides in.
                mCityListView.getLayoutParams().width = mScreenWidth;
                // Both lists shift left together by one screen width, e.g. to translationX -1080
                // on a 1080-pixel screen; the slide happens only after cities arrive, so a failed
                // request leaves the province list in place.
                animateView(mProvinceListView, -mScreenWidth);
                animateView(mCityListView, -mScreenWidth);
                setCustomActionBar("选择城市", R.drawable.back, 0);
                mCurrentView = mCityListView;
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestFailed(request, response);
                ToastUtil.toast(mContext, R.string.no_network);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException exception) {
                super.onError(request, exception);
            }
        });
    }

    /**
     * function:  根据市id获取区
     */
    private void getDistrict() {
        if (!SystemUtil.isNetworkAvailable())
            ToastUtil.toast(mContext, R.string.no_network);
        if (mAreaApi == null)
            mAreaApi = new AreaApi();

        mAreaApi.district(cid, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                JsonArray result = response.data.getAsJsonArray();
                mDistrictList = GsonHelper.fromJson(result, new TypeToken<List<DistrictInfo>>() {
                }.getType());
                mDistrictAdapter = new DistrictAdapter(mContext, mDistrictList);
                mDistrictListView.setAdapter(mDistrictAdapter);
                mDistrictListView.getLayoutParams().width = mScreenWidth;
                // Unary minus binds tighter than the shift, so -mScreenWidth << 1 equals
                // (-mScreenWidth) << 1, twice the width negated: 1080 gives -2160. The province
                // list is not moved here and stays at -width from the previous step.
                animateView(mCityListView, -mScreenWidth << 1);
                animateView(mDistrictListView, (-mScreenWidth) << 1);
                setCustomActionBar("选择城区", R.drawable.back, 0);
                mCurrentView = mDistrictListView;
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestFailed(request, response);
                ToastUtil.toast(mContext, R.string.no_network);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException exception) {
                super.onError(request, exception);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks that arrive during a slide are dropped, so no level can be chosen while the lists
        // are still moving.
        if (isAnimated) {
            return;
        }
        switch (parent.getId()) {
            case R.id.province_list:
                // position indexes the list from the last successful request for that level, which
                // is the same list the adapter was built from.
                ProvinceInfo info = mProvinceList.get(position);
                pid = info.provinceId;
                mProvinceName = info.provinceName;
                getCity();
                break;
            case R.id.city_list:
                CityInfo cityInfo = mCityList.get(position);
                cid = cityInfo.cityId;
                mCityName = cityInfo.cityName;
                getDistrict();
                break;
            case R.id.district_list:
                // The chosen district is stored statically, and its name and id go back together
                // with the province and city names and ids collected on the earlier clicks.
                mDistrictInfo = mDistrictList.get(position);
                Intent disIntent = new Intent();

                disIntent.putExtra("cityName", mCityName);
                disIntent.putExtra("provinceName", mProvinceName);
                disIntent.putExtra("cityId", cid);
                disIntent.putExtra("provinceId", pid);
                disIntent.putExtra("districtName", mDistrictInfo.districtName);
                disIntent.putExtra("districtId", mDistrictInfo.districtId);
                finish(Activity.RESULT_OK, disIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 给ListView添加动画
     */
    private void animateView(View view, int to) {
        // Each call sets the flag and turns off clicking on all three lists; the flag is cleared
        // by a Handler Runnable posted for 250 ms, the animator's duration, so a two-list slide
        // posts two such Runnables.
        isAnimated = true;
        // With a single value, ofFloat animates from the view's current translationX to the
        // absolute target, so each target is a position, not a distance.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", to);
        mProvinceListView.setClickable(false);
        mCityListView.setClickable(false);
        mDistrictListView.setClickable(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimated = false;
            }
        }, 250);
        objectAnimator.setDuration(250);
        objectAnimator.start();
    }


    @Override
    public boolean onBackPressed() {
        // Mirrors the action-bar back button but has no isAnimated check, and it returns true for
        // every level.
        switch (mCurrentView.getId()) {
            case R.id.province_list:
                finish(0);
                break;
            case R.id.city_list:
                animateView(mProvinceListView, 0);
                animateView(mCityListView, 0);
                setCustomActionBar("选择省/直辖市", R.drawable.back, 0);
                mCurrentView = mProvinceListView;
                break;
            case R.id.district_list:
                animateView(mCityListView, -mScreenWidth);
                animateView(mDistrictListView, 0);
                setCustomActionBar("选择城市", R.drawable.back, 0);
                mCurrentView = mCityListView;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pending area requests are cancelled before the views are released, since each success
        // callback writes to the list views and the action bar.
        if (mAreaApi != null) {
            mAreaApi.cancelAll();
        }

        super.onDestroyView();
    }
}
