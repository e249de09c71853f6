// Stand-in for the AMap search SDK (com.amap.api.services), whose search is the maker's server: one
// place, as read from the POI data file (stubs/pois.json).
package com.amap.api.services.core;

public class PoiItem {
    private String poiId;
    private String title;
    private String snippet;
    private String businessArea;
    private String adCode;
    private String adName;
    private String cityCode;
    private String cityName;
    private String provinceCode;
    private String provinceName;
    private double latitude;
    private double longitude;

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    /**
     * Builds a new point from the stored latitude and longitude on each call, where the AMap SDK
     * returns the point it holds.
     */
    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(latitude, longitude);
    }
}
