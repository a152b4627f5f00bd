package com.baidu.shucheng.ui.cloud.upload;

/** A step of an upload, run on the upload thread. */
public interface Executable<T> {

    T execute(UploadTask task) throws Exception;
}
