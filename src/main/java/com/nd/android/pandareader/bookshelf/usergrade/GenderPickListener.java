package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;

import com.nd.android.pandareader.R;

/** A picked gender (0 to 2, the index in R.array.gender) is shown and may turn the save button on. */
class GenderPickListener implements DialogInterface.OnClickListener {

    private final UserEditActivity activity;

    GenderPickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.gender = which;
        activity.genderText.setText(activity.getResources().getStringArray(R.array.gender)[which]);
        activity.saveButton.setEnabled(activity.isChanged(activity.getNameText(), activity.originalGender));
    }
}
