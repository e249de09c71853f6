/*
 * Carries one PoiItem from the AMap services library as an event payload; setPoiInfo returns this,
 * so calls can chain.
 */
package com.ellania.toy.eventbus;

import com.amap.api.services.core.PoiItem;

/**
 * Description : 选择位置之后发送事件
 */

public class ChooseLocationEvent {
    private PoiItem poiInfo;

    public PoiItem getPoiInfo() {
        return poiInfo;
    }

    public ChooseLocationEvent setPoiInfo(PoiItem poiInfo) {
        this.poiInfo = poiInfo;
        return this;
    }
}
