package com.baidu.shucheng91;

/** The answer of a count request: the total and the count asked for. */
public interface ResultCallback {
    void onResult(int total, long count);
}
