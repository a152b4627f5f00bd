package com.baidu.shucheng91.zone.ndaction;

import com.baidu.netprotocol.NdActionData;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The book service's answer to a send-gift action: its message is shown.
 */
class GiftCallback implements PullCallback<NdActionData> {

    GiftCallback(ReaduserdoNdAction type) {
    }

    @Override
    public void onPulled(int id, NdActionData data, NetRequest.ResponseInfo info) {
        if (data != null && data.message != null) {
            ToastUtil.show(data.message);
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
    }
}
