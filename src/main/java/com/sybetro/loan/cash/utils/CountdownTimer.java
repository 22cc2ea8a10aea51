package com.sybetro.loan.cash.utils;

import android.os.CountDownTimer;

/**
 * A countdown whose ticks call a(long) and whose end calls a(); b() cancels it and c() starts it.
 */
public abstract class CountdownTimer {
    private final CountDownTimer timer;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                a(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                a();
            }
        };
    }

    public abstract void a(long millisUntilFinished);

    public abstract void a();

    public void b() {
        timer.cancel();
    }

    public void c() {
        timer.start();
    }
}
