/*
 * Keeps two strings in the private "locationplace" preferences file and returns them wrapped in
 * small holder objects. Each call reads or writes the file afresh.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户所在地（"1"国内，"2"国外）以及登录界面"不再提示"的选择
 */
public class LocationPlace {

    private static final String PREF_NAME = "locationplace";

    public static class LocationData {
        public String locationWhere;
    }

    public static class CheckBoxState {
        public String mCheckBoxState;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static LocationData getLocation(Context context) {
        LocationData ld = new LocationData();
        // Null until setLocation has run once.
        ld.locationWhere = getPreferences(context).getString("location", null);
        return ld;
    }

    public static void setLocation(Context context, String locationWhere) {
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        getPreferences(context).edit().putString("location", locationWhere).commit();
    }

    public static CheckBoxState getCheckBoxState(Context context) {
        CheckBoxState state = new CheckBoxState();
        // Defaults to an empty string, unlike the location, so a caller can compare it without a
        // null check. The login screen stores "checkedds" here.
        state.mCheckBoxState = getPreferences(context).getString("checkbox_state", "");
        return state;
    }

    public static void setCheckBoxState(Context context, String checkBoxState) {
        getPreferences(context).edit().putString("checkbox_state", checkBoxState).commit();
    }
}
