// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. The app's source of the own location,
// which the map activates when its location layer is on.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
