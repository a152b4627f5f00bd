package com.baidu.shucheng91.bookread.cartoon.common;

import com.baidu.netprotocol.MultiGroupBean;

/** What the comic's download pop-up tells the screen that opened it. */
public interface DownloadCallback {

    /** Asked before the picked chapters download; false refuses the download. */
    boolean onConfirm(MultiGroupBean info);

    /** = onConfirm. */
    default boolean canDownload(MultiGroupBean info) {
        return onConfirm(info);
    }

    /** The purchase went through; result describes what to download. */
    void onSuccess(Object result);

    /** The purchase was refused with the service's status (its code as text). */
    default void onError(String status) {
    }

    default void onChapterSelected(String chapterId) {
    }
}
