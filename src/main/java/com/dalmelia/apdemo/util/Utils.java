/*
 * Small helpers: resource lookup by name through reflection on the app's R class, the device's
 * Wi-Fi IPv4 address and its .255 broadcast form, hex dumps, unsigned byte reads, and a packet
 * check that defers to DataProcess.
 */
package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.data.DataProcess;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class Utils {

    /**
     * @param name "R.type.name"
     * @return the id of that field of the app's R
     */
    public static int getResourceIdByName(String name) {
        // "R.layout.main" splits into R, layout and main, and the field main of the nested class
        // R$layout is read. The name needs at least three dot-separated parts, and part 0 is not
        // checked.
        String[] parts = name.split("\\.");
        try {
            return Class.forName(R.class.getName() + "$" + parts[1]).getField(parts[2]).getInt(null);
        } catch (ReflectiveOperationException e) {
            LogMgr.d("#### getResourceIdByName " + name + " " + e);
            return 0;
        }
    }

    /**
     * @return the IPv4 address of the Wi-Fi interface, 0.0.0.0 without one
     */
    public static byte[] getLocalIp() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName(GlobalConfig.WIFI_INTERFACE);
            if (wifi != null) {
                // Takes the first IPv4 address on the interface and skips any IPv6 ones.
                for (InetAddress address : Collections.list(wifi.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogMgr.d("#### getLocalIp " + e);
        }
        // Four zero bytes when the interface is missing or has no IPv4 address, so the caller
        // always gets a 4-byte array.
        return new byte[4];
    }

    public static String getLocalHostIp() {
        try {
            return InetAddress.getByAddress(getLocalIp()).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static String getBroadCastIP(String ip) {
        return ip.substring(0, ip.lastIndexOf('.') + 1) + "255";
    }

    /**
     * Covers only the first length bytes, each as two upper-case hex digits with spaces between
     * and none at the end: {0xAA, 0x55} gives "AA 55".
     */
    public static String bytesToString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString().trim();
    }

    /**
     * Reads the byte as unsigned: (byte) 0xAA is -86 as a byte but gives 170 here.
     */
    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    public static boolean isValidateData(byte[] data) {
        return DataProcess.isValidData(data);
    }
}
