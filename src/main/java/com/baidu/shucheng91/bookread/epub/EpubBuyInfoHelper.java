package com.baidu.shucheng91.bookread.epub;

import android.os.Handler;
import android.os.Looper;

import com.baidu.netprotocol.EpubBuyInfoBean;
import com.baidu.shucheng91.favorite.CacheLoader;

/**
 * Whether the user bought an EPUB book: the buy info kept for it (CacheLoader); a book with none
 * counts as not bought. A listener hears the answer on the main thread.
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

    /** As query; the listener (if any) hears the same answer afterwards on the main thread. */
    public static EpubBuyInfoBean queryWithCallback(String bookId, String userId, final Listener listener, boolean notify) {
        final EpubBuyInfoBean bean = query(bookId, userId);
        if (listener != null && notify) {
            mainHandler.post(() -> listener.onResult(true, bean));
        }
        return bean;
    }

    /** = queryWithCallback. */
    public static EpubBuyInfoBean getBuyInfo(String bookId, String userId, Listener listener, boolean notify) {
        return queryWithCallback(bookId, userId, listener, notify);
    }
}
