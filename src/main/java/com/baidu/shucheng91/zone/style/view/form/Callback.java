package com.baidu.shucheng91.zone.style.view.form;

/**
 * Told the result of a widget's data load (readcomment, readbyte links), or that it was cancelled.
 */
public interface Callback<T> {

    void complete(T result, boolean cancel);
}
