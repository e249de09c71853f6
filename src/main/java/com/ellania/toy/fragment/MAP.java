/*
 * Lets the user pick a place on a map. The map centres on an address passed in the arguments or on
 * the device's first location fix, lists nearby places around wherever the camera stops, and
 * offers keyword search in a panel over the map. Both the nearby list and keyword search run
 * through PoiSearch and report to the single onPoiSearched callback, which uses
 * isGetRecommendPoiInfo to choose the adapter that gets the page. Page counters and busy flags are
 * shared fields: code that starts a fresh query resets them, and results advance them.
 * showAddressOrLocation runs only once location permissions are granted, and picking any listed
 * place posts a ChooseLocationEvent on EventBus and closes the screen.
 */
package com.ellania.toy.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ellania.toy.R;
import com.ellania.toy.adapter.POIRecommendAdapter;
import com.ellania.toy.eventbus.ChooseLocationEvent;
import com.ellania.toy.model.AddressBean;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the ReusingActivity back-press hook, the PoiSearch result listener, the camera listener
 * and the LocationSource, so the map's my-location layer calls activate here; the layout-change
 * hook registered in initView has an empty body.
 */
public class MAP extends BaseFragment implements ReusingActivity.onBackPressedCallback, PoiSearch.OnPoiSearchListener, View.OnLayoutChangeListener, AMap.OnCameraChangeListener, LocationSource {
    /**
     * initView checks these one index at a time, so the five entries and their order must stay in
     * step with that check; the whole array goes to requestPermissions with request code 0.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private MapView mapView;
    private AMap aMap;
    private View parent;
    private Marker marker;
    private ImageView clear;
    private EditText editText;
    /**
     * The centre used by getRecommendPoiInfo; it is set from the argument address, from a location
     * fix when the camera moves to it, and from every camera stop.
     */
    private double latitude;
    private double longitude;
    private FrameLayout searchPoiLayout;
    private RecyclerView recommendList, searchList;
    private POIRecommendAdapter recommendAdapter, searchAdapter;
    private AddressBean bean;
    private UiSettings mUiSettings;
    private MyLocationStyle myLocationStyle;
    /**
     * isNeedCheck is cleared after a denial, so a later initView on this fragment skips the
     * permission request. isGetRecommendPoiInfo records which kind of query was started last, the
     * two busy flags hold back scroll paging while a page loads, and hasShowLocationMarks limits
     * the orange marker to the first fix.
     */
    private boolean isNeedCheck = true, isSearchBusy, isGetRecommendPoiInfo, isRecommendBusy, hasShowLocationMarks;
    /**
     * Both mode strings are passed as the category argument of PoiSearch.Query, three categories
     * joined by "|"; searchCityCode limits keyword search and stays empty until a location fix
     * fills it.
     */
    private String searchCityCode = "", searchCity = "",
            searchMode = "商务住宅|道路附属设施|地名地址信息", recommendMode = "商务住宅|道路附属设施|地名地址信息",
            keyWords = "", recommendCityCode = "";
    /**
     * True while a location fix should recentre the map and reload nearby places; false while an
     * address from the arguments is shown, until getLocation sets it again.
     */
    private boolean needMoveToCurrentLocation = true;
    /**
     * Zero-based number of the next page to request. Starting a new query resets it to 0, so that
     * result replaces the list, and each non-empty result increments it, so the next request
     * appends.
     */
    private int currentRecommendPage = 0, currentSearchPage = 0;
    private LinearLayoutManager mRecommendManager, mSearchManager;

    /**
     * Attached to editText only in onPoiSearched, after the first non-empty nearby result; typing
     * before that starts no search.
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible only while the field holds text.
            if (s.length() > 0) {
                ViewUtil.showView(clear, false);
            } else {
                ViewUtil.goneView(clear, false);
            }
            // Each edit starts a fresh keyword search from page 0 with the trimmed text; blank
            // input gives empty keyWords, which search() turns into an empty list.
            keyWords = editText.getText().toString().trim();
            currentSearchPage = 0;
            search();
            L.e("getRecommendPoi    textChange");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds the view, wires the search lists and configures the map. It then either requests any
     * missing permission, leaving the rest to onRequestPermissionsResult, or goes straight to
     * showAddressOrLocation.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.map, container, false);
        parent.getRootView().addOnLayoutChangeListener(this);
        setSearchLayout();
        mapView = (MapView) parent.findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap; the lifecycle overrides
        // below forward onResume, onPause, onSaveInstanceState and onDestroy to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setUpMap();
        // Runtime checks apply only from API 23; below that the map is shown at once. One missing
        // permission of the five is enough to request all of them.
        if (isNeedCheck && Build.VERSION.SDK_INT >= 23
                && (getActivity().checkSelfPermission(needPermissions[0]) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(needPermissions[1]) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(needPermissions[2]) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(needPermissions[3]) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(needPermissions[4]) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(needPermissions, 0);
        } else {
            showAddressOrLocation();
        }
        return parent;
    }

    /**
     * Centres the map on the addressBean argument when it has a position, else on the device's
     * location, and from then on re-queries nearby places at every camera stop.
     */
    private void showAddressOrLocation() {
        if (getArguments() != null) {
            bean = getArguments().getParcelable("addressBean");
        }
        // A zero in either coordinate counts as no position. For example, a bean with latitude
        // 31.2 and longitude 0 falls through to getLocation.
        if (bean != null && bean.getGdLatitude() != 0 && bean.getGdLongitude() != 0) {
            needMoveToCurrentLocation = false;
            LatLng latLng = new LatLng(bean.getGdLatitude(), bean.getGdLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            showBlueCurrentMarks(latLng, bean.getGdTitle());
            latitude = bean.getGdLatitude();
            longitude = bean.getGdLongitude();
            recommendCityCode = bean.getGdCityCode();
            currentRecommendPage = 0;
            getRecommendPoiInfo();
        } else {
            needMoveToCurrentLocation = true;
            getLocation();
        }
        // Registered after the initial move, so every later camera stop, including a user's pan,
        // calls onCameraChangeFinish and reloads nearby places.
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Wires the two lists. searchList shows keyword results inside searchPoiLayout, recommendList
     * shows nearby places, and a tap on either goes to setResult with the matching isSearch value.
     */
    private void setSearchLayout() {
        searchPoiLayout = (FrameLayout) parent.findViewById(R.id.search_poi);
        searchList = (RecyclerView) parent.findViewById(R.id.search_list);
        recommendList = (RecyclerView) parent.findViewById(R.id.recommend_list);
        mSearchManager = new LinearLayoutManager(getActivity());
        mRecommendManager = new LinearLayoutManager(getActivity());
        searchList.setLayoutManager(mSearchManager);
        searchList.setItemAnimator(new DefaultItemAnimator());
        recommendList.setLayoutManager(mRecommendManager);
        recommendList.setItemAnimator(new DefaultItemAnimator());
        recommendAdapter = new POIRecommendAdapter(true);
        searchAdapter = new POIRecommendAdapter(false);
        searchList.setAdapter(searchAdapter);
        recommendList.setAdapter(recommendAdapter);
        searchAdapter.setOnItemClickListener(new POIRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setResult(searchAdapter, position, true);
            }
        });
        recommendAdapter.setOnItemClickListener(new POIRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setResult(recommendAdapter, position, false);
            }
        });
        // Loads the next keyword page when a downward scroll comes to rest with the last item
        // visible.
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The last vertical delta seen by onScrolled; a positive value means the list moved
            // toward its end.
            private int dy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.dy = dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state closes an open keyboard.
                if (KeyBoardUtil.isKeyBoardShow(getActivity())) {
                    ViewUtil.hideKeyboard(editText);
                }
                // newState 0 is the idle state. Example: with 30 items loaded and position 29 the
                // last visible one, 30 - 1 == 29, so page currentSearchPage is requested and
                // appended.
                if (newState == 0 && !isSearchBusy && dy > 0) {
                    int lastVisibleItemPosition = mSearchManager.findLastVisibleItemPosition();
                    if (searchAdapter.getItemCount() - 1 == lastVisibleItemPosition) {
                        search();
                    }
                }
            }
        });
        // Same paging rule for the nearby list, driven by isRecommendBusy and
        // currentRecommendPage, without the keyboard handling.
        recommendList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int dy;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.dy = dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0 && !isRecommendBusy && dy > 0) {
                    int lastVisibleItemPosition = mRecommendManager.findLastVisibleItemPosition();
                    if (recommendAdapter.getItemCount() - 1 == lastVisibleItemPosition) {
                        getRecommendPoiInfo();
                    }
                }
            }
        });
    }

    /**
     * Logs an analytics event and reports the tapped place. For keyword results the event carries
     * the query text and the place title joined as "query/poi".
     */
    private void setResult(POIRecommendAdapter adapter, int position, Boolean isSearch) {
        PoiItem itemData = adapter.getItemData(position);
        if (isSearch) {
            Analytics.onEvent(mContext, "location_search_choose_poi", new StrPair("query/poi", editText.getText().toString() + "/" + itemData.getTitle()));
        } else {
            Analytics.onEvent(mContext, "location_nearby_choose_poi");
        }
        // The chosen PoiItem goes out to ChooseLocationEvent subscribers before the screen closes.
        EventBus.getDefault().post(new ChooseLocationEvent().setPoiInfo(itemData));
        finish();
        ViewUtil.hideKeyboard(editText);
    }

    /**
     * Replaced by each getLocation call; onDestroy stops and destroys only the client held here
     * last.
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * Receives fixes from the client built in getLocation; error code 0 counts as success, and any
     * other code is only logged.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // City code and name are stored on every successful fix, even while the map
                    // stays on the argument address, so keyword search is scoped to the device's
                    // city.
                    searchCityCode = amapLocation.getCityCode();
                    recommendCityCode = amapLocation.getCityCode();
                    searchCity = amapLocation.getCity();
                    // Recentres and reloads nearby places only while needMoveToCurrentLocation is
                    // set, so an address from the arguments is not replaced by the device
                    // position.
                    if (needMoveToCurrentLocation) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 18));
                        latitude = amapLocation.getLatitude();
                        longitude = amapLocation.getLongitude();
                        currentRecommendPage = 0;
                        getRecommendPoiInfo();
                    }
                    // The orange marker is added once per fragment; later fixes, such as those
                    // started from the my-location button, add no more.
                    if (!hasShowLocationMarks) {
                        showOrangeCurrentMarks(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), amapLocation.getAoiName());
                        hasShowLocationMarks = true;
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    public AMapLocationClientOption mLocationOption;

    /**
     * Starts one high-accuracy fix that includes address data, using a new client on each call,
     * and delivers the result to mLocationListener. Setting needMoveToCurrentLocation here means
     * any call, including from activate, recentres the map on that fix.
     */
    public void getLocation() {
        // Records in Pref that location has been requested.
        Pref.get().put("hasAllowGetLocation", true);
        needMoveToCurrentLocation = true;
        mLocationClient = new AMapLocationClient(this.getActivity().getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // 设置只定位一次
        mLocationOption.setOnceLocation(true);
        if (mLocationOption.isOnceLocationLatest()) {
            mLocationOption.setOnceLocationLatest(true);
        }
        // 设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }


    /**
     * Sets up the map UI with no zoom buttons, a scale bar, and the my-location button and layer;
     * the layer's location requests come to activate because this fragment is its LocationSource.
     */
    private void setUpMap() {
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
        aMap.setLocationSource(this);//设置定位监听
        mUiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.icon_more));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        //自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        // The accuracy circle gets a 1-pixel black border around a fill of alpha 100 out of 255,
        // roughly 39% opaque.
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Keeps the soft keyboard hidden when the screen opens, then binds the search bar; editText is
     * first assigned there, after initView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setSearchToolBar();
    }

    /**
     * Binds the search field. Gaining focus opens the keyboard and the search panel, losing focus
     * closes both, and clicks on the listed child ids go to onClick.
     */
    protected void setSearchToolBar() {
        editText = (EditText) parent.findViewById(R.id.content);
        parent.findViewById(R.id.toolbar_search).setVisibility(View.GONE);
        editText.setHint("搜索小区/大厦等");
        clear = (ImageView) parent.findViewById(R.id.clear);
        clear.setVisibility(View.GONE);
        // Sends taps on these child views to onClick; toolbar_search was just hidden and has no
        // case there.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.input_view, R.id.clear, R.id.toolbar_search, R.id.search_left}, this);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewUtil.showKeyboard(editText);
                    ViewUtil.showView(searchPoiLayout, true);
                } else {
                    ViewUtil.hideKeyboard(editText);
                    ViewUtil.goneView(searchPoiLayout, true);
                }
            }
        });

        // Enter is consumed and only logged, and the search key runs search() with the current
        // keyWords and page. Any other key returns false, so the EditText handles it normally.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        L.e("getRecommendPoi    onKeyDownSearch");
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        search();
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }
        });

        // The screen starts with no focus and the panel gone, so the map and the nearby list show
        // first.
        editText.clearFocus();
        searchPoiLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the child views wired in setSearchToolBar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_view:
                editText.requestFocus();
                Analytics.onEvent(mContext, "location_click_search");
                break;
            case R.id.clear:
                // Once attached, the watcher also reacts to the cleared text. The explicit
                // setData(null) empties the list even before that, and requestFocus keeps the
                // panel open.
                editText.setText("");
                searchAdapter.setData(null);
                editText.requestFocus();
                break;
            case R.id.search_left:
                // The back arrow runs the same logic as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * Starts a keyword query for page currentSearchPage with 30 results per page, limited to
     * searchCityCode. Callers reset the page to 0 for a new keyword and leave it unchanged to
     * fetch the next page.
     */
    private void search() {
        // Marks the pending result as a keyword search, so onPoiSearched writes it into
        // searchAdapter.
        isGetRecommendPoiInfo = false;
        isSearchBusy = true;
        if (TextUtils.isEmpty(keyWords)) {
            searchAdapter.setData(null);
        } else {
            PoiSearch.Query query = new PoiSearch.Query(keyWords, searchMode, searchCityCode);
            query.setPageSize(30);
            query.setPageNum(currentSearchPage);
            PoiSearch poiSearch = new PoiSearch(getContext(), query);
            poiSearch.setQuery(query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
            ViewUtil.showView(searchPoiLayout, false);
        }
    }

    /**
     * Lists places within 2000 metres of the stored latitude and longitude, 30 per page, using an
     * empty keyword and the recommendMode categories; the result lands in recommendAdapter.
     */
    private void getRecommendPoiInfo() {
        isGetRecommendPoiInfo = true;
        isRecommendBusy = true;
        // No keyword and no city are given; the circular bound set below limits the area.
        PoiSearch.Query query = new PoiSearch.Query("", recommendMode, "");
        query.setPageSize(30);
        query.setPageNum(currentRecommendPage);
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
        poiSearch.searchPOIAsyn();
        L.e("getRecommendPoiInfo   latitude:" + latitude + "  longitude" + longitude);
    }

    /**
     * Shared handler for both kinds of query. Only rCode 1000 clears the busy flags and reads the
     * result; any other code, a null result or an empty page empties one adapter. The adapter is
     * chosen by isGetRecommendPoiInfo as it stands when the result arrives, which reflects the
     * query started most recently.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            isSearchBusy = false;
            isRecommendBusy = false;
            if (result != null && result.getQuery() != null) {
                ArrayList<PoiItem> poiItems = result.getPois();
                // An empty page clears the matching adapter, even when it is a later page reached
                // by scrolling.
                if (poiItems != null && poiItems.size() > 0) {
                    if (isGetRecommendPoiInfo) {
                        // Page 0 replaces the list and later pages append to it; either way the
                        // counter then moves to the next page.
                        if (currentRecommendPage == 0) {
                            recommendAdapter.setData(poiItems);
                        } else {
                            recommendAdapter.updateData(poiItems);
                        }
                        currentRecommendPage++;
                        L.e("getRecommendPoiAdapter refresh poiItems:" + poiItems.size());
                        // Removing before adding keeps the watcher attached exactly once however
                        // many nearby pages arrive; from here on, typing triggers keyword search.
                        editText.removeTextChangedListener(textChangeListener);
                        editText.addTextChangedListener(textChangeListener);
                        L.e("getRecommendPoiInfo     " + isGetRecommendPoiInfo);
                        L.e("getRecommendPoiHasResult :" + poiItems.size());
                    }
                    // Only keyword search results are written into searchAdapter and advance
                    // currentSearchPage.
                    else {
                        if (currentSearchPage == 0) {
                            searchAdapter.setData(poiItems);
                        } else {
                            searchAdapter.updateData(poiItems);
                        }
                        currentSearchPage++;
                    }
                } else {
                    if (isGetRecommendPoiInfo) {
                        recommendAdapter.setData(null);
                    } else {
                        searchAdapter.setData(null);
                    }
                    L.e("no_result");
                }
            } else {
                if (isGetRecommendPoiInfo) {
                    recommendAdapter.setData(null);
                } else {
                    searchAdapter.setData(null);
                }
                L.e("result is null ");
            }
        } else {
            if (isGetRecommendPoiInfo) {
                recommendAdapter.setData(null);
            } else {
                searchAdapter.setData(null);
            }
            L.e(Integer.valueOf(rCode));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Releases the map, then stops and destroys the location client that getLocation created last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Receives the result of the request made in initView. If every permission is granted, setup
     * continues as if they were already present; any denial shows the settings dialog and clears
     * isNeedCheck.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 判断权限是否全部授予
        if (!verifyPermissions(grantResults)) {
            showMissingPermissionDialog();
            Analytics.onEvent(mContext, "location_permission", new StrPair("state", "deny"));
            isNeedCheck = false;
        } else {
            Analytics.onEvent(mContext, "location_permission", new StrPair("state", "allow"));
            showAddressOrLocation();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. Cancel closes the screen; the
     * settings button opens this app's system details page and leaves the screen open.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少定位所需要的权限。\n\n请点击\"设置\"-\"权限\"-打开定位所需权限。");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name selects its own details page.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * Returns true only when no entry differs from PERMISSION_GRANTED; an empty array also returns
     * true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Each time the camera settles, the nearby list restarts at page 0 around the new centre. For
     * example, panning a few streets away reloads the places within 2000 m of the new target.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        latitude = position.target.latitude;
        longitude = position.target.longitude;
        currentRecommendPage = 0;
        getRecommendPoiInfo();
    }

    /**
     * The map's my-location layer enabled in setUpMap calls this, for instance from its button. It
     * requests a fresh fix, which recentres the map because getLocation sets
     * needMoveToCurrentLocation, and resets both page counters.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        getLocation();
        currentRecommendPage = 0;
        currentSearchPage = 0;
    }

    @Override
    public void deactivate() {
    }

    /**
     * With the search panel open, back only clears focus, and the focus listener then closes the
     * panel and the keyboard; otherwise it closes the screen. It always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (searchPoiLayout.getVisibility() == View.VISIBLE) {
            editText.clearFocus();
        } else {
            finish();
        }
        ViewUtil.hideKeyboard(editText);
        return true;
    }


    /**
     * Adds a flat, animated, non-draggable marker that cycles through 15 frames, used for an
     * address passed in the arguments. Anchor 0.5, 0.2 centres the icon horizontally on the point
     * and puts the point a fifth of the way down the icon.
     */
    private void showBlueCurrentMarks(LatLng latLng, String aoiName) {
        MarkerOptions markerOptions = new MarkerOptions();
        ArrayList<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_1));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_2));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_3));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_4));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_5));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_6));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_7));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_8));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_9));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_10));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_11));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_12));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_13));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_14));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.poi_location_15));
        markerOptions.icons(list);
        //设置Marker的平贴地图效果
        markerOptions.setFlat(true);
        markerOptions.period(4);
        markerOptions.anchor(0.5f, 0.2f);
        markerOptions.title(aoiName);
        markerOptions.draggable(false);
        markerOptions.visible(true);
        markerOptions.position(latLng);
        aMap.addMarker(markerOptions);
    }

    /**
     * Builds the same kind of marker from the current_location frames, placed at the first device
     * fix with the area name from that fix as its title.
     */
    private void showOrangeCurrentMarks(LatLng latLng, String aoiName) {
        MarkerOptions markerOptions = new MarkerOptions();
        ArrayList<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_1));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_2));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_3));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_4));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_5));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_6));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_7));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_8));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_9));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_10));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_11));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_12));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_13));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_14));
        list.add(BitmapDescriptorFactory.fromResource(R.mipmap.current_location_15));
        markerOptions.icons(list);
        //设置Marker的平贴地图效果
        markerOptions.setFlat(true);
        markerOptions.period(4);
        markerOptions.anchor(0.5f, 0.2f);
        markerOptions.title(aoiName);
        markerOptions.draggable(false);
        markerOptions.visible(true);
        markerOptions.position(latLng);
        aMap.addMarker(markerOptions);
    }
}
