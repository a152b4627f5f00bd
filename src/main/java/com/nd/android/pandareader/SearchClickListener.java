package com.nd.android.pandareader;

import android.content.Intent;
import android.view.View;

/**
 * The search button: opens the older zone search for a result (request 4269; it answers 1000 with
 * "search_string"), which the screen then loads as a search page.
 */
class SearchClickListener implements View.OnClickListener {

    private final BrowserBaseActivity activity;

    SearchClickListener(BrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.nd.android.pandareader.zone.search.SearchActivity");
        activity.startActivityForResult(intent, 4269);
    }
}
