/*
 * Bound service that locates the device each time setMapData is called and reports the place to
 * the callback given there. locate takes the last known fix from the first enabled provider that
 * has one; otherwise it asks the first enabled provider for a single update. Geocoder turns the
 * fix into an address on a new thread, and both callbacks then run on the main thread with the
 * address fields and the 1-or-2 place code. Missing permission, a geocoder error or no address
 * ends the attempt with at most a log line.
 */
package com.dalmelia.learn.loginmodule.service;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * 定位服务：取得设备的位置和地址，告诉绑定者用户在国内（1）还是国外（2）
 */
public class MapLocationService extends Service {

    private static final String TAG = "MapLocationService";

    /**
     * Replaced on each setMapData call. A result goes to whichever callback is set when it reaches
     * the main thread.
     */
    private MapData mMapData;

    public interface MapData {
        void getMapData(double latitude, double longitude, String province, String district,
                        String countryCode, String country, String cityCode, String city);

        void getInOrForeign(int localPlace);
    }

    public class MapDataBinder extends Binder {
        public void setMapData(MapData mapData) {
            mMapData = mapData;
            locate();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder writes the same mMapData field.
        return new MapDataBinder();
    }

    /**
     * 先取最近一次的位置，没有的话请求一次定位
     */
    private void locate() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // true limits the list to enabled providers. With none enabled, nothing is requested and
        // no callback ever runs.
        List<String> providers = manager.getProviders(true);
        try {
            // Providers are tried in the order getProviders gives them, and the first cached fix
            // wins however old it is.
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    lookUpAddress(location);
                    return;
                }
            }
            // Reached only when no enabled provider has a cached fix.
            if (!providers.isEmpty()) {
                // The update is delivered on the main looper, so the listener needs no handler of
                // its own.
                manager.requestSingleUpdate(providers.get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        lookUpAddress(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // getLastKnownLocation and requestSingleUpdate throw SecurityException without
            // location permission, and the attempt then ends with no callback.
            Log.d(TAG, "no location permission");
        }
    }

    /**
     * 地址查询可能要访问网络，在子线程中进行，结果回到主线程
     */
    private void lookUpAddress(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses;
                try {
                    // At most one address is asked for, and only the first one is used.
                    addresses = new Geocoder(MapLocationService.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    // A geocoder failure ends the attempt with only this log line.
                    Log.d(TAG, "no address: " + e);
                    return;
                }
                // A null or empty result ends the attempt with no callback.
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                final Address address = addresses.get(0);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The postal code fills the cityCode slot and the sub-locality fills the
                        // district slot.
                        mMapData.getMapData(location.getLatitude(), location.getLongitude(), address.getAdminArea(),
                                address.getSubLocality(), address.getCountryCode(), address.getCountryName(),
                                address.getPostalCode(), address.getLocality());
                        // Country code "CN" gives 1; any other code, null included, gives 2.
                        mMapData.getInOrForeign("CN".equals(address.getCountryCode()) ? 1 : 2);
                    }
                });
            }
        }).start();
    }
}
