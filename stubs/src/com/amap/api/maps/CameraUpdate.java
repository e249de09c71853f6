// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. A camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
