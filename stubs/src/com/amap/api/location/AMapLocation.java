// Stand-in for the AMap location SDK (com.amap.api.location), since location is a device: one
// location fix (error code 0 means it succeeded).
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;
    private final String aoiName;

    AMapLocation(double latitude, double longitude, String city, String cityCode, String aoiName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.aoiName = aoiName;
    }

    /**
     * Always 0 here, so every fix counts as successful. The real SDK reports failed fixes with
     * nonzero codes.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAoiName() {
        return aoiName;
    }
}
