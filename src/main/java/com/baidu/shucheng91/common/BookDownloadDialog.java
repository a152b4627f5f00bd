/*
 * Offers to download a book through a confirm dialog: the positive button sends a logged-out user
 * to login, otherwise closes the dialog and opens a web page whose URL carries the book id, name
 * and a signature over device id and book id. The dialog is built on the first valid showDialog
 * call and kept in the field. Later calls reuse it, with the first call's activity, texts, book
 * and dismiss listener, until dismiss() drops it. Each time it actually goes on screen, a stat
 * event is logged with the book id.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.bd.service.bdsys.SystemInfo;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.util.SignUtil;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import lib.core.base.net.url.UrlConfig;
import com.baidu.shucheng.ui.account.AccountManager;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.HashMap;

public class BookDownloadDialog {
    /**
     * Built once and reused; null until the first valid showDialog call and again after dismiss().
     */
    private AlertDialogBuilder dialog;

    public void show(Activity activity, String bookId, String bookName) {
        showWithTitle(activity, bookId, bookName, null);
    }

    /** = showWithTitle. */
    public void show(Activity activity, String bookId, String bookName, DialogInterface.OnDismissListener listener) {
        showWithTitle(activity, bookId, bookName, listener);
    }

    public void showWithTitle(Activity activity, String bookId, String bookName, DialogInterface.OnDismissListener listener) {
        showDialog(activity, bookId, bookName, R.string.book_download_title, R.string.book_download_message, R.string.book_download_go, R.string.download_cancel, listener);
    }

    public void showWithoutTitle(Activity activity, String bookId, String bookName, DialogInterface.OnDismissListener listener) {
        showDialog(activity, bookId, bookName, 0, R.string.book_download_message_short, R.string.book_download_go, R.string.download_cancel, listener);
    }

    /**
     * Does nothing when activity is null or bookId or bookName is empty. A title of 0 or below
     * leaves the title out, and showWithoutTitle passes 0.
     */
    public void showDialog(final Activity activity, final String bookId, final String bookName, int title, int message, int positive, int netgative, final DialogInterface.OnDismissListener listener) {
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookName)) {
            if (this.dialog == null) {
                AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
                if (title > 0) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When Utils.canClick(500) returns false, the tap is ignored and the
                        // dialog stays up.
                        if (!Utils.canClick(500)) {
                            return;
                        }
                        // Login comes first; the dialog is not dismissed here, so the user can tap
                        // again once logged in.
                        if (!AccountManager.isLogin()) {
                            LoginActivity.start(activity);
                            return;
                        }
                        dialog.dismiss();
                        // An IllegalStateException while building the URL or opening the page is
                        // logged and reported with a toast instead of escaping the click handler.
                        try {
                            CommWebViewActivity.open((Context) activity, UrlConfig.getBookDownloadUrl(bookId, bookName, SignUtil.sign(SystemInfo.getDeviceId(ApplicationInit.baseContext), bookId)));
                        } catch (IllegalStateException e) {
                            Logger.error(e);
                            ToastUtil.show(ApplicationInit.baseContext.getString(R.string.book_download_failed));
                        }
                    }
                });
                builder.setNegativeButton(netgative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                this.dialog = builder.create();
                this.dialog.setCanceledOnTouchOutside(true);
                // A cancel, via back key or outside touch, ends in a dismissal too, so the dismiss
                // listener hears it once, and callers get one callback type for both.
                if (listener != null) {
                    this.dialog.setOnDismissListener(listener);
                }
            }
            // Skips a finishing activity and a dialog already on screen, so repeated calls neither
            // stack it nor log the event twice.
            if (!activity.isFinishing() && !this.dialog.isShowing()) {
                recordOpen(activity, bookId);
                this.dialog.show();
            }
        }
    }

    private void recordOpen(Activity activity, String bookId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("book_id", bookId);
        StatHelper.onEvent(activity, "BookDownWindow", null, params);
    }

    /**
     * Clearing the field makes the next show call build a new dialog from its own arguments.
     */
    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }
}
