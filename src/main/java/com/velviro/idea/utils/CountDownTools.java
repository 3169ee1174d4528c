/*
 * Wraps an Android CountDownTimer and forwards its ticks and its end to one listener, announcing
 * the start through TimeCount() before the timer runs. The timer is built once in the constructor
 * and shared by start, cancel and the finish path, and cancel stops the ticks without a finish
 * callback.
 */
package com.velviro.idea.utils;

import android.os.CountDownTimer;

/**
 * 倒计时，基于 CountDownTimer。start() 时先回调 TimeCount()，之后每个间隔回调 onTick(剩余毫秒)，
 * 结束时回调 onFinish()。
 */
public class CountDownTools {

    /**
     * 默认 60 秒，每秒一次（获取验证码按钮）
     */
    private static final long DEFAULT_TOTAL = 60 * 1000L;
    private static final long DEFAULT_INTERVAL = 1000L;

    private final OnTimeCountListener mListener;
    private final CountDownTimer mTimer;

    public CountDownTools(OnTimeCountListener listener) {
        this(DEFAULT_TOTAL, DEFAULT_INTERVAL, listener);
    }

    public CountDownTools(long millisInFuture, long countDownInterval, OnTimeCountListener listener) {
        mListener = listener;
        // The anonymous timer sends its finish through the outer onFinish, so calling onFinish
        // directly gives the listener the same callback.
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                mListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownTools.this.onFinish();
            }
        };
    }

    public void start() {
        // The start callback comes first, so a listener can set up its UI before the first onTick
        // arrives.
        mListener.TimeCount();
        mTimer.start();
    }

    public void cancel() {
        mTimer.cancel();
    }

    public void onFinish() {
        mListener.onFinish();
    }

    public interface OnTimeCountListener {
        /**
         * 倒计时开始
         */
        void TimeCount();

        void onFinish();

        void onTick(long millisUntilFinished);
    }
}
