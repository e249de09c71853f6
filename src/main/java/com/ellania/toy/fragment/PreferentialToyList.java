/*
 * Toy list that loads its items from the preferential-list API call and sets its toolbar title for
 * limited-time offers.
 */
package com.ellania.toy.fragment;

import android.os.Bundle;

import com.ellania.toy.R;
import com.ellania.toy.netapi.ToyApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;

public class PreferentialToyList extends BaseSubToyList {
    @Override
    protected void loadData(ToyNetResponseListener listener) {
        // Creates the ToyApi on the first load and reuses it on later loads.
        if(toyApi==null){
            toyApi=new ToyApi();
        }
        toyApi.preferentialList(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setToolbar("限时优惠", R.drawable.back, 0, 0, 0);
    }
}
