/*
 * Holds a server reply's result code and message; the fields have no setters.
 */
package com.dalmelia.learn.loginmodule.bean;

public class ChangePasswordBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
