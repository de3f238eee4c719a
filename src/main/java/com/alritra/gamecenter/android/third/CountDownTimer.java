package com.alritra.gamecenter.android.third;

/**
 * A count-down on the main thread, like android.os.CountDownTimer, whose onTick may be left out
 * (it does nothing unless overridden).
 */
public abstract class CountDownTimer {

    private final android.os.CountDownTimer timer;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        timer = new android.os.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownTimer.this.onFinish();
            }
        };
    }

    public CountDownTimer start() {
        timer.start();
        return this;
    }

    public void cancel() {
        timer.cancel();
    }

    public void onTick(long millisUntilFinished) {
    }

    public abstract void onFinish();
}
