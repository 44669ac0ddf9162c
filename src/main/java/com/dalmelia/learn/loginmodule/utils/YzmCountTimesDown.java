/*
 * Counts down on a text view: each tick shows the remaining whole seconds and keeps the view
 * unclickable, and the finish restores the get-code text and makes the view clickable again.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.R;

/**
 * 获取验证码的倒数计时，计时中不能再次点击
 */
public class YzmCountTimesDown extends CountDownTimer {

    private final TextView mView;
    private final Context mContext;

    public YzmCountTimesDown(TextView view, long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        mView = view;
        mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setClickable(false);
        // Integer division truncates, so 59500 ms left shows as 59.
        mView.setText(mContext.getString(R.string.lm_count_down_seconds, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        mView.setText(R.string.lm_get_verification_code);
        mView.setClickable(true);
    }
}
