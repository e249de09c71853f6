/*
 * Area picker rows for cities: the base adapter builds the rows, and this class names each one by
 * its cityName.
 */
package com.ellania.toy.adapter;

import android.content.Context;

import com.ellania.toy.model.CityInfo;

import java.util.List;

/**
 * The city rows of the area picker (Location).
 */
public class CityAdapter extends AreaAdapter<CityInfo> {

    public CityAdapter(Context context, List<CityInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(CityInfo area) {
        return area.cityName;
    }
}
