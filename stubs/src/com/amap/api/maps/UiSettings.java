// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. The map's on-screen controls; there
// are none to show.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
