/*
 * Shows the hot toy list. The base list calls loadData, which creates toyApi on first use and asks
 * it for the hot list into the given listener; the toolbar gets a title and a back icon.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;

import com.ellania.toy.R;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;

public class HotToyList extends BaseSubToyList {

    @Override
    protected void loadData(ToyNetResponseListener listener) {
        if (toyApi == null)
        {
            toyApi = new ToyApi();
        }
        toyApi.hotList(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar("热门玩具", R.drawable.back, 0, 0, 0);
    }
}
