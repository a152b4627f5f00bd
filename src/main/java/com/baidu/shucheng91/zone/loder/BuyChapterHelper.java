package com.baidu.shucheng91.zone.loder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.payment.BookBuyService;
import com.baidu.shucheng91.payment.CheckBuyDialogController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.core.base.net.url.UrlConfig;

/**
 * The reader's chapter purchase: the buy link a chapter load found for a book is kept until it is
 * bought (BookBuyService, off the main thread) or given up. A purchase that went through is told
 * by the book's bought broadcast (CheckBuyDialogController.bookBoughtKey). Whether the user is
 * asked before each buy is kept here too.
 */
public class BuyChapterHelper {

    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean confirmRequired = true;

    /** Keeps the buy link of the book's chapter that is to be bought. */
    public static void setPending(String bookId, String buyUrl) {
        if (bookId != null && buyUrl != null) {
            PENDING.put(bookId, buyUrl);
        }
    }

    public static boolean isConfirmRequired() {
        return confirmRequired;
    }

    public static void setConfirmRequired(boolean required) {
        confirmRequired = required;
    }

    /** Buys what is pending for the book (nothing when nothing is). */
    public static void buy(final String bookId) {
        final String url = bookId == null ? null : PENDING.get(bookId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ResultMessage result = BookBuyService.buy(url, null, null, false);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        finishBuy(bookId, result.getResultCode() == 5, true);
                    }
                });
            }
        });
    }

    /** Ends the book's purchase; a bought one is broadcast when notify is set. */
    public static void finishBuy(String bookId, boolean bought, boolean notify) {
        if (bookId == null) {
            return;
        }
        PENDING.remove(bookId);
        if (bought && notify) {
            Intent intent = new Intent(CheckBuyDialogController.bookBoughtKey(bookId));
            intent.putExtra("bookId", bookId);
            LocalBroadcastManager.getInstance(ApplicationInit.baseContext).sendBroadcast(intent);
        }
    }

    /** Opens the recharge page: the one the answer names, else the app's own. */
    public static void recharge(Activity activity, ResultMessage message) {
        String url = message != null ? message.getPageUrl() : null;
        CommWebViewActivity.start(activity, TextUtils.isEmpty(url) ? UrlConfig.getRechargeUrl() : url);
    }
}
