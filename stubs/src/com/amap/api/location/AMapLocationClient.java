// Stand-in for the AMap location SDK (com.amap.api.location), since location is a device: starting
// it reports, on the main thread, the place that the system property "amap.location" gives as
// "latitude,longitude,city,cityCode,aoiName"; without it, a fixed place in Beijing.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    static final String DEFAULT_PLACE = "39.9087,116.4605,北京市,010,国贸";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String[] p = System.getProperty("amap.location", DEFAULT_PLACE).split(",");
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p[2], p[3], p[4]));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Posts a single report whatever the options. The real client keeps reporting at its interval
     * unless set to locate once.
     */
    public void startLocation() {
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
