package com.nd.android.pandareader.zone;

import android.view.View;

import com.baidu.shucheng91.zone.SearchActivity;

/** The store's search hint bar: opens the app's search. */
class HintClickListener implements View.OnClickListener {

    private final BookStoreActivity activity;

    HintClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.start(activity, "");
    }
}
