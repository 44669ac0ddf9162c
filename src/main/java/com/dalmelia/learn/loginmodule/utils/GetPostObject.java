/*
 * Gathers device details for requests: a map with the device's ANDROID_ID and the fixed type
 * "android", the SHA-1 fingerprint of the app's first signing certificate, and an API_KEY string
 * from the manifest meta-data. The string helpers return an empty string instead of null or a
 * thrown lookup exception when a value cannot be read.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 请求参数中的设备信息
 */
public class GetPostObject {

    private final Context mContext;

    private GetPostObject(Context context) {
        mContext = context;
    }

    /**
     * Builds a new object on every call; the context is kept only for getGeneralMap.
     */
    public static GetPostObject getInstance(Context context) {
        return new GetPostObject(context);
    }

    public HashMap<String, String> getGeneralMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("device_id", getDeviceId(mContext));
        map.put("device_type", "android");
        return map;
    }

    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null, which becomes an empty string, so device_id in the
        // general map is never null.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * @return 应用签名证书的SHA1，格式为AA:BB:...
     */
    public static String getSHA1(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray())) {
                // Each digest byte becomes two uppercase hex digits, with a colon before every
                // byte but the first: bytes 0x0A and 0xFF give "0A:FF".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getBaiduKeyValue(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString("com.baidu.lbsapi.API_KEY");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
