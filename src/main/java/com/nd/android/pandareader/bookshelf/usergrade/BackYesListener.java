package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;

/** "Yes" to leaving with unsaved changes: they are dropped and the screen closes. */
class BackYesListener implements DialogInterface.OnClickListener {

    private final UserEditActivity activity;

    BackYesListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
