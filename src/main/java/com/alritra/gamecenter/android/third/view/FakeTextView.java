/*
 * Every constructor turns on fake bold in the paint, so text is drawn bold even without a bold
 * font or text style.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于实现伪粗体的TextView
 *
 * 使用方法:
 * <com.alritra.gamecenter.android.third.view.FakeTextView
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"/>
 */
public class FakeTextView extends TextView {
    public FakeTextView(Context context) {
        super(context);
        init();
    }

    public FakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FakeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Because the flag is set on the view's own paint, it stays on when the text is changed
        // later.
        getPaint().setFakeBoldText(true);
    }
}
