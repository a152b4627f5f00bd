package com.baidu.shucheng.ui.cloud.callback;

/**
 * The answer of a cloud disk request, on the main thread: the parsed answer, or on failure one
 * carrying the disk's error_code / error_msg (callers name the failure onFailure, onFail or onError).
 */
public interface CloudCallback<T> {

    void onSuccess(T result);

    default void onFailure(T result) {
        onFail(result);
    }

    default void onFail(T result) {
        onError(result);
    }

    default void onError(T result) {
    }
}
