// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the real map is a native renderer that
// cannot run here, so this is a plain view and plain values. A marker added to the map.
package com.amap.api.maps.model;

public class Marker {
}
