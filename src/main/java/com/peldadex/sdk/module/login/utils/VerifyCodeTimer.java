/*
 * Counts down the wait before a verification code can be resent and reports whole seconds to one
 * optional listener. The constants give the expected setup of 60 seconds with one tick per second.
 */
package com.peldadex.sdk.module.login.utils;

import android.os.CountDownTimer;

public class VerifyCodeTimer extends CountDownTimer {

    public interface OnVerifyCodeTimerListener{
        void onTick(int secondsLeft);
        void onFinish();
    }

    // 倒计时周期
    public static final int COUNT_LENGTH = 60 * 1000;
    // 倒计时更新间隔
    public static final int COUNT_INTERVAL = 1000;

    private OnVerifyCodeTimerListener mListener;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounding, then subtracting one, makes the display reach 0: a tick at 59990 ms gives
        // round(59.99) = 60, minus 1 = 59, and a tick at 1000 ms gives 0.
        int secondsLeft = (int) (Math.round(millisUntilFinished/1000.0)-1);
        if (mListener != null) {
            mListener.onTick(secondsLeft);
        }
    }

    @Override
    public void onFinish() {
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    /**
     * Set before start to receive the first tick; passing null silences both callbacks.
     */
    public void setVerifyCodeTimerListener(OnVerifyCodeTimerListener listener){
        this.mListener = listener;
    }
}
