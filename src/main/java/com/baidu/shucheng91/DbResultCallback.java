package com.baidu.shucheng91;

/**
 * The result of an asynchronous store operation (a row id or a number of rows), on the main
 * thread, with the caller's tag. Callers override the name they use: onResult hands on to
 * onComplete.
 */
public abstract class DbResultCallback {

    public void onResult(int tag, long result) {
        onComplete(tag, result);
    }

    public void onComplete(int tag, long result) {
    }
}
