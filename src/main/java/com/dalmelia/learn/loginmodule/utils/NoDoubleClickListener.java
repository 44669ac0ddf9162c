/*
 * Passes a click on only when 1000 ms of elapsed real time have gone by since the last click that
 * was passed on; ignored clicks do not restart the wait.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：一秒内的第二次点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starting one delay in the past lets the first click through even when elapsedRealtime is
     * still below 1000.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
