/*
 * Stores the logged-in user's id, name and token in a private SharedPreferences file and reads
 * them back as one LoginData object. setLoginData writes all three together, while clearUserToken
 * blanks only the token, so the id and name stay.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的信息：用户id、用户名和token
 */
public class UserData {

    private static final String PREF_NAME = "userdata";

    public static class LoginData {
        public String strUserId;
        public String strUserName;
        public String strToken;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each field falls back to an empty string when its key holds no value, so callers get empty
     * text rather than null.
     */
    public static LoginData getLoginData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        LoginData ld = new LoginData();
        ld.strUserId = preferences.getString("user_id", "");
        ld.strUserName = preferences.getString("user_name", "");
        ld.strToken = preferences.getString("token", "");
        return ld;
    }

    public static void setLoginData(Context context, String userId, String userName, String token) {
        getPreferences(context).edit()
                .putString("user_id", userId)
                .putString("user_name", userName)
                .putString("token", token)
                .commit();
    }

    public static void clearUserToken(Context context) {
        getPreferences(context).edit().putString("token", "").commit();
    }
}
