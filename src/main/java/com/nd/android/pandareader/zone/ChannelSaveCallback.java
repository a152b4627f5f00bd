/*
 * Handles the reply to the channel-choice upload. Code 0 shows nothing. Any other code shows the
 * server's message, and a missing response shows the save-failed text.
 */
package com.nd.android.pandareader.zone;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/** The answer to the channel choice upload: a refusal or a failed upload is shown to the reader. */
class ChannelSaveCallback implements PullCallback<ApiResponse> {

    private final PyhChannelActivity activity;

    ChannelSaveCallback(PyhChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
        if (response == null || response.getCode() != 0) {
            ToastUtil.show(response != null ? response.getMessage() : activity.getString(com.nd.android.pandareader.R.string.pyh_section_save_failed));
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        // A network error shows the same save-failed text, since there is no server message to
        // show.
        ToastUtil.show(com.nd.android.pandareader.R.string.pyh_section_save_failed);
    }
}
