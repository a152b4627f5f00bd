package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Gets a paid resource of the book service (a font ...) for the user before it is fetched: a free
 * or already bought entity (price state other than 1) goes on at once; a priced one is bought with
 * the signed-in user's coins (/api/resource/buy); the service refuses it without a session or
 * enough coins, and the user is told why. The subclass fetches the resource into the destination
 * folder (onPaid).
 */
public abstract class PaymentTask {

    /** Price state of an entity that is priced and not bought yet. */
    public static final int PRICE_STATE_UNPAID = 1;

    protected final Activity activity;
    protected final PaymentEntity entity;
    private String destineRelativeDirectory;

    public PaymentTask(Activity activity, PaymentEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    public void setDestineRelativeDirectory(String directory) {
        this.destineRelativeDirectory = directory;
    }

    public String getDestineRelativeDirectory() {
        return destineRelativeDirectory;
    }

    public void start() {
        if (!(entity instanceof SuperPaymentEntity) || ((SuperPaymentEntity) entity).getPriceState() != PRICE_STATE_UNPAID) {
            onPaid(entity);
            return;
        }
        String url = UrlBuilder.build("/api/resource/buy?id=" + UrlBuilder.encode(entity.getId()));
        new NetRequest().pull(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                if (response != null && response.getCode() == 0) {
                    ((SuperPaymentEntity) entity).setPriceState(0);
                    onPaid(entity);
                } else {
                    onPayFailed(response != null ? response.getMessage() : null);
                }
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                onPayFailed(null);
            }
        }, true);
    }

    /** The entity may be fetched now (free, bought before, or just bought). */
    protected abstract void onPaid(PaymentEntity entity);

    protected void onPayFailed(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(message);
        }
    }
}
