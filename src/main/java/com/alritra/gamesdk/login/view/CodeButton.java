/*
 * Drives the code button's countdown with a main-thread Handler. setState(COUNTING) disables the
 * button, shows "60s" and posts tick every second, and tick counts down until it calls
 * setState(NOMAL), which re-enables the button and restores the label.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * The "get code" button: a tap that passes the conditioner asks for a code (listener code 0) and
 * counts down COUNT seconds, during which it can't be tapped; a tap that doesn't pass gives code 1.
 * setState(NOMAL) ends the countdown (e.g. when the request failed).
 */
public class CodeButton extends TextView implements View.OnClickListener {
    private static final int COUNT = 60;

    public enum State {
        NOMAL, COUNTING
    }

    public interface CodeListener {
        void onGetCode(int errorCode);
    }

    public interface Conditioner {
        boolean condition();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeListener listener;
    private Conditioner conditioner;
    /**
     * Seconds still to show; set to COUNT when counting starts.
     */
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            // Counting from 60, the first tick shows "59s", and the sixtieth brings left to 0 and
            // ends the countdown.
            if (left <= 0) {
                setState(State.NOMAL);
            } else {
                setText(left + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CodeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    public void setConditioner(Conditioner conditioner) {
        this.conditioner = conditioner;
    }

    public void setState(State state) {
        // Removing a pending tick first keeps two countdowns from running at once when setState is
        // called again.
        handler.removeCallbacks(tick);
        if (state == State.COUNTING) {
            left = COUNT;
            setEnabled(false);
            setText(left + "s");
            handler.postDelayed(tick, 1000);
        } else {
            setEnabled(true);
            setText(ResourceUtil.getStringId(getContext(), "sdk_get_code"));
        }
    }

    @Override
    public void onClick(View v) {
        // With no conditioner set, every tap passes.
        if (conditioner != null && !conditioner.condition()) {
            if (listener != null) listener.onGetCode(1);
            return;
        }
        // Counting starts before the listener runs, so a listener whose request fails can reset
        // the button with setState(NOMAL).
        setState(State.COUNTING);
        if (listener != null) listener.onGetCode(0);
    }
}
