package com.ellania.toy.typeserializers;

import com.ellania.toy.model.BannerData;

import java.util.ArrayList;

/**
 * BannerDataList
 */
public class BannerDataList extends ArrayList<BannerData> {
}
