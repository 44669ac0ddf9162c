/*
 * Tests a numeric robot type code against the RobotEnum values, one family per check. The three H
 * codes, 4 to 6, count as one family.
 */
package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.enums.RobotEnum;

public class RobotClass {

    public static boolean isCBranDRobot(int type) {
        return type == RobotEnum.C.getValue();
    }

    public static boolean isMBranDRobot(int type) {
        return type == RobotEnum.M.getValue();
    }

    public static boolean isSBranDRobot(int type) {
        return type == RobotEnum.S.getValue();
    }

    public static boolean isHBranDRobot(int type) {
        return type == RobotEnum.H0.getValue() || type == RobotEnum.H1.getValue() || type == RobotEnum.H2.getValue();
    }

    // The common brains are the H family.
    public static boolean isCOMMBranDRobot(int type) {
        return isHBranDRobot(type);
    }

    /**
     * Maps a code back to its constant by a linear search over values(). A code outside 1 to 6
     * gives null, which the caller has to check.
     */
    public static RobotEnum getSendRobotType(int type) {
        for (RobotEnum robot : RobotEnum.values()) {
            if (robot.getValue() == type) {
                return robot;
            }
        }
        return null;
    }
}
