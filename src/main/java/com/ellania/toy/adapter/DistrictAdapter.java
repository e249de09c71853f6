/*
 * Area picker rows for districts: the base adapter builds the rows, and this class names each one
 * by its districtName.
 */
package com.ellania.toy.adapter;

import android.content.Context;

import com.ellania.toy.model.DistrictInfo;

import java.util.List;

/**
 * The district rows of the area picker (Location).
 */
public class DistrictAdapter extends AreaAdapter<DistrictInfo> {

    public DistrictAdapter(Context context, List<DistrictInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(DistrictInfo area) {
        return area.districtName;
    }
}
