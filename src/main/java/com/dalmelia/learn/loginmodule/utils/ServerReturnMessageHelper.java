/*
 * Shows the server's message text as a short toast on the given context.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.widget.Toast;

public class ServerReturnMessageHelper {

    public static void showServerMessage(Context context, int code, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
