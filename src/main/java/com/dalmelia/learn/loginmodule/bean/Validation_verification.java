/*
 * Verification reply: code, message and a data object whose only field is the integer is_expire.
 */
package com.dalmelia.learn.loginmodule.bean;

public class Validation_verification {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int is_expire;

        public int getIs_expire() {
            return is_expire;
        }
    }
}
