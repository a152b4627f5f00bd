package com.baidu.shucheng91.common.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input at most maxLength characters long: what is typed or pasted beyond is cut off.
 * (TextLimitWatcher callers point here.)
 */
public class LengthLimitWatcher implements TextWatcher {

    private final EditText input;
    private final int maxLength;

    public LengthLimitWatcher(EditText input, int maxLength) {
        this.input = input;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            input.setSelection(s.length());
        }
    }
}
