package com.baidu.shucheng91.common.image;

/** Receives the result of a {@link NetRequest}, on the looper the request was made for. */
public interface PullCallback<T> {

    void onPulled(int id, T result, NetRequest.ResponseInfo info);

    /** errorCode is the HTTP status, or one of NetRequest's ERROR_ codes. */
    void onError(int id, int errorCode, NetRequest.ResponseInfo info);
}
