/*
 * A Runnable that may be called from any thread but does its work by posting to the main looper.
 * There it creates a location client and asks for a single fix with address. On the first callback
 * it stops and destroys the client, then turns a successful fix into an AddressBean for the
 * subclass's locationComplete. Each run creates its own client, so runs share nothing but the
 * application context.
 */
package com.ellania.toy.runnable;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ellania.toy.model.AddressBean;

/**
 * Locates the device once and hands the place, as an AddressBean with its coordinates and city,
 * to locationComplete (on the main thread). A failed fix reports nothing.
 */
public abstract class UpdateLocationRunnable implements Runnable {

    private final Context context;

    public UpdateLocationRunnable(Activity activity) {
        // Only the application context is kept, so the activity need not outlive the request.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void run() {
        // The location client reports on the thread that starts it, so it is started on the main
        // thread; the screen may be gone by then, hence the application context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AMapLocationClient client = new AMapLocationClient(context);
                client.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        // The client is stopped and destroyed on its first callback, whether it
                        // succeeded or failed, so each client reports at most once.
                        client.stopLocation();
                        client.onDestroy();
                        // Error code 0 marks success. Any other code, or a null location, leaves
                        // locationComplete uncalled.
                        if (location != null && location.getErrorCode() == 0) {
                            AddressBean bean = new AddressBean();
                            bean.setGdLatitude(location.getLatitude());
                            bean.setGdLongitude(location.getLongitude());
                            bean.setGdCityCode(location.getCityCode());
                            bean.setGdCityName(location.getCity());
                            // The fix's area-of-interest name serves as the title.
                            bean.setGdTitle(location.getAoiName());
                            locationComplete(bean);
                        }
                    }
                });
                AMapLocationClientOption option = new AMapLocationClientOption();
                // Address data is needed for the city code and name. Once-location asks for a
                // single fix.
                option.setNeedAddress(true);
                option.setOnceLocation(true);
                client.setLocationOption(option);
                // The listener and the option are set before starting, so the client reports with
                // both in place.
                client.startLocation();
            }
        });
    }

    /**
     * Called on the main thread, from inside the location callback.
     */
    public abstract void locationComplete(AddressBean bean);
}
