package com.baidu.shucheng91.favorite;

import android.app.Activity;
import android.view.View;

/** The note editor's back button: closes its screen. */
class NoteBackClickListener implements View.OnClickListener {

    private final Activity activity;

    NoteBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
