package com.alritra.gamecenter.android.third.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click and ignores those that follow within MIN_CLICK_DELAY_TIME,
 * so a double tap does not start a login twice.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = -1;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
