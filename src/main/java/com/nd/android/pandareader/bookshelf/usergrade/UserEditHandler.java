package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ToastUtils;
import com.nd.android.pandareader.R;

/**
 * The profile editor's upload answers: SAVED hands the edits back to the caller and closes the
 * screen, AVATAR_SAVED tells the new picture is kept, FAILED shows the service's message. The upload
 * itself (the shared AvatarUploadTask) hands its result back through the result intent and sends none.
 */
class UserEditHandler extends Handler {

    static final int FAILED = 0;
    static final int SAVED = 1;
    static final int AVATAR_SAVED = 2;

    private final UserEditActivity activity;

    UserEditHandler(UserEditActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideWaiting();
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case SAVED:
                activity.setResult(Activity.RESULT_OK, activity.resultIntent);
                activity.finish();
                break;
            case AVATAR_SAVED:
                ToastUtils.show(R.string.usergrade_photo_saved);
                break;
            default:
                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    ToastUtils.show((String) msg.obj);
                } else {
                    ToastUtils.show(R.string.usergrade_save_failed);
                }
                break;
        }
    }
}
