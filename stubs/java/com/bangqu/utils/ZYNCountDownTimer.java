// Stand-in for the bangqu library's ZYNCountDownTimer: a CountDownTimer that reports to a listener.
package com.bangqu.utils;

import android.os.CountDownTimer;

public class ZYNCountDownTimer extends CountDownTimer {
    private OnCountDownTimerListener listener;

    public ZYNCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) listener.OnCountDownTimer();
    }

    @Override
    public void onFinish() {
        if (listener != null) listener.OnCountDownTimerFinish();
    }

    public interface OnCountDownTimerListener {
        void OnCountDownTimer();

        void OnCountDownTimerFinish();
    }
}
