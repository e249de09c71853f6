// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. What a marker is to look like; nothing
// is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Every option is dropped and the same builder is returned, while the AMap SDK's MarkerOptions
 * keeps each value.
 */
public class MarkerOptions {
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
