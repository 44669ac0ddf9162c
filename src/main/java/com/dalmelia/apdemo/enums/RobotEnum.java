/*
 * Robot families, each with a fixed numeric type code from 1 to 6 in declaration order.
 */
package com.dalmelia.apdemo.enums;

public enum RobotEnum {
    C(1), M(2), S(3), H0(4), H1(5), H2(6);

    private final int value;

    RobotEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
