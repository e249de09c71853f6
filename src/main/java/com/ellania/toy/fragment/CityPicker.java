/*
 * initView builds the list and starts the city request. onRequestSucceed keeps the JSON array and
 * shows its names, so list positions match array indexes. A tap saves that city, posts its name
 * sticky and finishes. onDestroyView cancels any request still pending.
 */
package com.ellania.toy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.ellania.toy.R;
import com.ellania.toy.netapi.CItyLIstApi;
import com.ellania.toy.netapi.request.ToyResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the home city from the server's list. The choice is kept in the "City" prefs
 * {cityName, cityCode} and posted as a sticky String (the city name) for ToyMain.
 */
public class CityPicker extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private JsonArray cities;
    /**
     * Kept as a field so onDestroyView can cancel what it started.
     */
    private CItyLIstApi cityListApi = new CItyLIstApi();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.city_picker, container, false);
        listView = (ListView) parent.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The request starts as the view is built, and this fragment receives the result in
        // onRequestSucceed.
        cityListApi.list(this);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbar("选择城市", R.mipmap.back, 0, 0, 0);
    }

    @Override
    public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
        // Expects data.data to be an array of objects, each with string fields cityName and
        // cityCode.
        cities = data.data.getAsJsonArray();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            names.add(cities.get(i).getAsJsonObject().get("cityName").getAsString());
        }
        // Adapter positions equal the indexes in cities, which onItemClick relies on.
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject city = cities.get(position).getAsJsonObject();
        String cityName = city.get("cityName").getAsString();
        // apply returns at once and writes in the background; the prefs hold the name and the code
        // together.
        getActivity().getSharedPreferences("City", Context.MODE_PRIVATE).edit()
                .putString("cityName", cityName)
                .putString("cityCode", city.get("cityCode").getAsString())
                .apply();
        // Sticky, so a subscriber that registers later still receives the most recent city name.
        EventBus.getDefault().postSticky(cityName);
        finish();
    }

    @Override
    public void onDestroyView() {
        // Pending list requests are cancelled as the view goes, because onRequestSucceed writes
        // into listView.
        cityListApi.cancelAll();
        super.onDestroyView();
    }
}
