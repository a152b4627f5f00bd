package com.baidu.shucheng91.bookread;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Syncs the signed-in user's reading progress with the book service.
 */
public class CloudProgressHelper {

    /**
     * Asks the service to sync the user's progress; nothing is sent when nobody is signed in. A
     * null requester uses a new one.
     */
    public static void sync(NetRequest requester) {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        NetRequest request = requester == null ? new NetRequest() : requester;
        request.request(NetRequest.RequestType.ACT, 0, UrlBuilder.build("/cloud/progress/sync"), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                    }
                }, true);
    }

    public static void cancel(NetRequest requester) {
        if (requester != null) {
            requester.cancel();
        }
    }
}
