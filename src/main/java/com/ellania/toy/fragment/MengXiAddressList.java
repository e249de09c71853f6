/*
 * Shows the user's saved addresses and returns the chosen one's addressId as extra aid with
 * RESULT_OK. The list starts empty and loadData fills it from AddressApi. The action-bar right
 * button opens the AddressList manager under request 11 and reloads on return; the add button
 * opens AddressDetail under request 0 and passes whatever it returns straight to this screen's
 * caller. Each user action also logs an Analytics event.
 */
package com.ellania.toy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.adapter.AddrAdapter;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.AddrInfo;
import com.ellania.toy.model.StrPair;
import com.ellania.toy.netapi.AddressApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.reuse.ReusingActivityHelper;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MengXiAddressList extends BaseFragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private AddressApi mAddressApi;

    /**
     * Created empty in the constructor, so the adapter built in initView has zero rows until
     * loadData replaces this field with the server list.
     */
    private List<AddrInfo> mAddrList;
    private ListView mListView;
    private AddrAdapter mAdapter;

    public MengXiAddressList() {
        this.mAddrList = new ArrayList<>();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_address_mengxi, container, false);
        rootView = view;
        mListView = (ListView) view.findViewById(R.id.address_list);
        Button mButton = (Button) view.findViewById(R.id.add_addr);
        mButton.setOnClickListener(this);

        // First adapter over the empty list; loadData later installs a new adapter instead of
        // updating this one.
        mAdapter = new AddrAdapter(mContext, mAddrList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadData();
        setCustomActionBarText(ResUtil.getString(R.string.select_address_action), R.drawable.back, R.string.manage);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                Analytics.onEvent(getActivity(), "choose_address_return");
                ViewUtil.hideKeyboard(v);
                finish();
                break;
            case R.id.right:
                Analytics.onEvent(getActivity(), "choose_address_manage");
                // Request code 11 marks the manager screen; onActivityResult reloads the list for
                // it whatever the result code, so changes made there show up here.
                startActivityForResult(ReusingActivityHelper.builder(mContext)
                        .setFragment(AddressList.class, null).build(), 11);

                break;
            case R.id.add_addr:
                Analytics.onEvent(getActivity(), "choose_address_add_new");
                Bundle bundle = new Bundle();
                bundle.putInt("actionCode", 0);
                bundle.putInt("from", 1917);
                startActivityForResult(ReusingActivityHelper.builder(mContext)
                        .setFragment(AddressDetail.class, bundle).build(), 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAddrList is the same list the current adapter shows, because loadData replaces both
        // together, so position maps to the clicked row.
        AddrInfo addrInfo = mAddrList.get(position);
        Analytics.onEvent(getActivity(), "choose_address_choose", new StrPair("customer_name", addrInfo.addressConsignee),
                new StrPair("customer_phone", addrInfo.consigneePhone),
                new StrPair("address_detail", addrInfo.addressTotal));
        Intent intent = new Intent();
        intent.putExtra("aid", addrInfo.addressId);
        finish(Activity.RESULT_OK, intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. For request 0, the data Intent is passed on with RESULT_OK
        // and this screen closes too; data is null if AddressDetail set none.
        switch (requestCode) {
            case 0:
                finish(Activity.RESULT_OK, data);
                break;
            case 11:
                loadData();
                break;

        }
    }

    private void loadData() {

        if (mAddressApi == null)
            mAddressApi = new AddressApi();
        // Only success is handled here, so a failed request leaves the previous rows on screen; on
        // success the field and the adapter are swapped together so onItemClick indexes the rows
        // shown.
        mAddressApi.list(new ToyNetResponseListener() {
            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse response) {
                super.onRequestSucceed(request, response);
                JsonArray array = response.data.getAsJsonArray();
                mAddrList = GsonHelper.fromJson(array, new TypeToken<List<AddrInfo>>() {
                }.getType());
                mAdapter = new AddrAdapter(mContext, mAddrList);
                mListView.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Outstanding list requests are cancelled before the views go away, since the success
        // callback sets an adapter on mListView.
        if (mAddressApi != null) {
            mAddressApi.cancelAll();
        }
        super.onDestroyView();
    }

}
