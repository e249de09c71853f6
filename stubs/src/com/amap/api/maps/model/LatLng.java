// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. A latitude and longitude.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
