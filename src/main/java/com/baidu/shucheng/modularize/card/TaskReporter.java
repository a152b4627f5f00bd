/*
 * Sends one report request per call for a task, named by its id and taskuniq, and shows the answer
 * as a toast; nothing else is kept or returned.
 */
package com.baidu.shucheng.modularize.card;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Receives the reward of a task level the user has reached, and tells the user what came of it.
 */
public final class TaskReporter {

    private TaskReporter() {
    }

    public static void report(Context context, int taskId, String taskUniq) {
        new NetRequest().request(NetRequest.RequestType.ACT, 0, UrlBuilder.getTaskReportUrl(taskId, taskUniq),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        // Any non-empty server message is shown as it is, whether it reports
                        // success or refusal; a null response or empty message falls back to the
                        // generic failure text.
                        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                            ToastUtil.show(response.getMessage());
                        } else {
                            ToastUtil.show(R.string.welfare_request_failed);
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        // Network errors show the same failure text.
                        ToastUtil.show(R.string.welfare_request_failed);
                    }
                }, true);
    }
}
