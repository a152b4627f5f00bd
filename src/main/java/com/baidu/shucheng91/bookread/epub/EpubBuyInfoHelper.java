package com.baidu.shucheng91.bookread.epub;

import android.os.Handler;
import android.os.Looper;

import com.baidu.netprotocol.CommonResponse;
import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.favorite.CacheLoader;

import lib.core.base.net.api.ApiClient;

/**
 * Whether the user bought an EPUB book: the buy info kept for it (CacheLoader); a book with none
 * counts as not bought. A listener hears the service's answer (asked for, then kept) on the main thread.
 */
public class EpubBuyInfoHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onResult(boolean success, EpubBuyInfoBean bean);

        default void onError() {
        }
    }

    /** The kept buy info of the book, or a not-bought one. */
    public static EpubBuyInfoBean query(String bookId, String userId) {
        EpubBuyInfoBean bean = CacheLoader.getEpubBuyInfo(bookId, userId);
        return bean != null ? bean : new EpubBuyInfoBean();
    }

    /**
     * As query; with a listener (and notify) the book's buy info is also asked of the service: the
     * listener hears it (onResult(true, bean)), then it is kept; onError when none came.
     */
    public static EpubBuyInfoBean queryWithCallback(final String bookId, String userId, final Listener listener, boolean notify) {
        final EpubBuyInfoBean bean = query(bookId, userId);
        if (listener != null && notify) {
            ThreadUtils.execute(() -> {
                CommonResponse<EpubBuyInfoBean> answer = ApiClient.get(UrlBuilder.epubBuyInfoUrl(bookId), EpubBuyInfoBean.class);
                final EpubBuyInfoBean fetched = answer != null && answer.getCode() == 0 ? answer.getResult() : null;
                mainHandler.post(() -> {
                    if (fetched == null) {
                        listener.onError();
                        return;
                    }
                    // the listener may still compare it with the kept one, which it replaces afterwards
                    try {
                        listener.onResult(true, fetched);
                    } finally {
                        CacheLoader.saveEpubBuyInfo(bookId, fetched);
                    }
                });
            });
        }
        return bean;
    }

    /** = queryWithCallback. */
    public static EpubBuyInfoBean getBuyInfo(String bookId, String userId, Listener listener, boolean notify) {
        return queryWithCallback(bookId, userId, listener, notify);
    }
}
