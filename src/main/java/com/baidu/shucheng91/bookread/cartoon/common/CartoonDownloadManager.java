package com.baidu.shucheng91.bookread.cartoon.common;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * Opens the comic's batch download pop-up (cartoon.ui.DownloadPopup) over a screen. The pop-up is
 * not in the build yet: it is made by class name until it compiles (then call it directly).
 */
public class CartoonDownloadManager {

    static final String POPUP_CLASS = "com.baidu.shucheng91.bookread.cartoon.ui.DownloadPopup";

    private static final CartoonDownloadManager INSTANCE = new CartoonDownloadManager();

    public static CartoonDownloadManager getInstance() {
        return INSTANCE;
    }

    public void showDownloadDialog(Activity activity, String bookId, String bookName, String chapterId,
                                   DownloadCallback callback, View anchor) {
        try {
            Class<?> popupClass = Class.forName(POPUP_CLASS);
            Class<?> dismissible = Class.forName("com.baidu.shucheng91.bookread.cartoon.common.CartoonDialog$Dismissible");
            Object popup = popupClass.getConstructor(android.content.Context.class, dismissible).newInstance(activity, null);
            popupClass.getMethod("setBookInfo", String.class, String.class, String.class)
                    .invoke(popup, bookId, bookName, chapterId);
            popupClass.getMethod("setDownloadCallback", DownloadCallback.class).invoke(popup, callback);
            popupClass.getMethod("show", View.class).invoke(popup, anchor);
        } catch (ReflectiveOperationException e) {
            Logger.e(e);
            ToastUtil.show(com.baidu.shucheng91.R.string.cartoon_download_unavailable);
        }
    }
}
