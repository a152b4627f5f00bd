package com.nd.android.pandareader.zone.novelzone;

import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.R;

/** Shows the page typed into the jump field, when it is a page of the list. */
class JumpClickListener implements View.OnClickListener {

    private final CommonBookChapterActivity activity;

    JumpClickListener(CommonBookChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int page;
        try {
            page = Integer.parseInt(((EditText) activity.findViewById(R.id.jumpedittext)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (page >= 1 && page <= activity.pageCount && page != activity.pageIndex) {
            ChapterUpdateHandler.loadPage(activity, page);
        }
    }
}
