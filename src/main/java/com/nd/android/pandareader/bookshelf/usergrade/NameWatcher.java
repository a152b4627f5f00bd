package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

/** The save button is on while the name or the gender differs from what the screen opened with. */
class NameWatcher implements TextWatcher {

    private final UserEditActivity activity;

    NameWatcher(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.saveButton.setEnabled(activity.isChanged(activity.getNameText(), activity.originalGender));
    }
}
