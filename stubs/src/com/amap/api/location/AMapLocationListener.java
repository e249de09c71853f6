// Stand-in for the AMap location SDK (com.amap.api.location), since location is a device: told of
// each location fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
