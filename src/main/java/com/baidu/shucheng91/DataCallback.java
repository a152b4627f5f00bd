package com.baidu.shucheng91;

import java.util.List;

/**
 * The rows of an asynchronous query, on the main thread, with the caller's tag. Callers override
 * the name they use: onResult hands on to onData.
 */
public interface DataCallback<T> {

    default void onResult(int tag, List<T> data) {
        onData(tag, data);
    }

    default void onData(int tag, List<T> data) {
    }
}
