package com.alritra.gamesdk.login.activity;

import android.text.TextWatcher;

/**
 * A TextWatcher that only takes the text after each change.
 */
abstract class AfterTextChanged implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
