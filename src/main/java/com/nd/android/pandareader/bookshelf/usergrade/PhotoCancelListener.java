package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;

/** Cancel: the dialog closes and the screen stays as it is. */
class PhotoCancelListener implements DialogInterface.OnClickListener {

    private final UserEditActivity activity;

    PhotoCancelListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
