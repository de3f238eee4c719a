/*
 * Stand-in for the YiDun QuickLogin SDK's agreement page (not served): shows the title and the
 * address it is given ("title", "url"); it fetches nothing.
 */
package com.netease.nis.quicklogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ProtocolDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("url"));
        setContentView(text);
    }
}
