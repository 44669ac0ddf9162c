/*
 * Looks up the system WifiManager through the application context, so no activity passed in is
 * held.
 */
package com.dalmelia.apdemo.braind;

import android.content.Context;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

    private final WifiManager mWifiManager;

    public EspWifiAdminSimple(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
