package com.baidu.shucheng91.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * Subscribes the signed-in user to a book's update notices on the book service, and remembers
 * locally which books are subscribed (the "push_subscriptions" preferences file).
 */
public class PushSubscriber {

    /**
     * The answer of a subscription change. Callers override the name they use: onSuccess hands on
     * to onResult.
     */
    public abstract static class PushCallback {

        public void onSuccess(boolean subscribed) {
            onResult(subscribed);
        }

        public void onResult(boolean subscribed) {
        }

        public abstract void onError();
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences("push_subscriptions", Context.MODE_PRIVATE);
    }

    public static boolean isSubscribed(String bookId) {
        return prefs().getBoolean(bookId, false);
    }

    /**
     * Asks the service to subscribe (or unsubscribe) the book; the callback hears the answer on the
     * main thread.
     */
    public static void subscribe(final boolean subscribe, final PushCallback callback, final String bookId) {
        String url = UrlBuilder.getBookSubscribeUrl(bookId, subscribe);
        new NetRequest().request(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {
                    @Override
                    public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                        if (response != null && response.getCode() == 0) {
                            prefs().edit().putBoolean(bookId, subscribe).apply();
                            if (callback != null) {
                                callback.onSuccess(subscribe);
                            }
                        } else if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }, true);
    }
}
