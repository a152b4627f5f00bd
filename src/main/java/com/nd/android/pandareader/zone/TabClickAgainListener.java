package com.nd.android.pandareader.zone;

import com.baidu.shucheng91.common.view.TabGroup;

/** The shown store tab tapped again: back to its page's start (an open panel closes first). */
class TabClickAgainListener implements com.baidu.shucheng91.common.view.TabClickAgainListener {

    private final BookStoreActivity activity;

    TabClickAgainListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickAgain(int tabIndex, TabGroup tabGroup) {
        activity.goBack();
    }
}
