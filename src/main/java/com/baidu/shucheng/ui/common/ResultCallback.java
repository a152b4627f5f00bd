package com.baidu.shucheng.ui.common;

import android.os.Handler;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Hands an answer in the common envelope to a Handler: code 0 sends successCode with the answer's
 * data (text) as obj; any other code, or no answer, sends failCode (obj: the message, if any).
 */
public class ResultCallback implements PullCallback<ApiResponse> {
    private final Handler handler;
    private final int successCode;
    private final int failCode;

    public ResultCallback(Handler handler, int successCode, int failCode) {
        this.handler = handler;
        this.successCode = successCode;
        this.failCode = failCode;
    }

    @Override
    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
        if (response != null && response.getCode() == 0) {
            handler.obtainMessage(successCode, response.getData()).sendToTarget();
        } else {
            handler.obtainMessage(failCode, response == null ? null : response.getMessage()).sendToTarget();
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
        handler.obtainMessage(failCode).sendToTarget();
    }
}
