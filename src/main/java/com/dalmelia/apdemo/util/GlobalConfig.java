package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.enums.RobotEnum;

public class GlobalConfig {

    // The brain family that the scan looks for.
    public static int BRAIN_TYPE = RobotEnum.C.getValue();

    // The Wi-Fi interface whose address and broadcast address the scan uses.
    public static String WIFI_INTERFACE = "wlan0";
}
