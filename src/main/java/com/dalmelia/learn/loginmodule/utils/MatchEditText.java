/*
 * Checks input with String.matches, which must match the whole string, so any extra leading or
 * trailing character fails; a null argument throws instead of returning false.
 */
package com.dalmelia.learn.loginmodule.utils;

/**
 * 文本输入校验器
 */
public class MatchEditText {

    // 6到16位字母或数字
    public boolean checkPassword(String values) {
        return values.matches("[A-Za-z0-9]{6,16}");
    }

    // 国内手机号：以1开头的11位数字
    public boolean checkMobile(String values) {
        return values.matches("1[0-9]{10}");
    }

    public boolean checkEmail(String values) {
        return values.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    }

    // 外籍手机号：5到15位数字
    public boolean checkMobile_En(String values) {
        return values.matches("[0-9]{5,15}");
    }
}
