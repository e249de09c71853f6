/*
 * Area picker rows for provinces: the base adapter builds the rows, and this class names each one
 * by its provinceName.
 */
package com.ellania.toy.adapter;

import android.content.Context;

import com.ellania.toy.model.ProvinceInfo;

import java.util.List;

/**
 * The province rows of the area picker (Location).
 */
public class ProvinceAdapter extends AreaAdapter<ProvinceInfo> {

    public ProvinceAdapter(Context context, List<ProvinceInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(ProvinceInfo area) {
        return area.provinceName;
    }
}
