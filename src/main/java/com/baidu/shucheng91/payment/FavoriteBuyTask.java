/*
 * Buys chapters on a worker thread through BookBuyService, with a temp download file path. On
 * result code 5 it runs the success steps and then, in a finally block, queues loading of the
 * bought chapters and updates the user's coins. Any other code resets the buy button.
 */
package com.baidu.shucheng91.payment;

import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.util.HashMap;
import java.util.Map;

class FavoriteBuyTask
        implements Runnable {
    final String chapterIds;
    final FavoriteBuyPayment payment;
    final View view;

    FavoriteBuyTask(FavoriteBuyPayment favoriteBuyPayment, String string2, View view) {
        this.payment = favoriteBuyPayment;
        this.chapterIds = string2;
        this.view = view;
    }

    @Override
    public void run() {
        String string2 = StorageUtils.resolvePath("/temp/download.xml");
        // The params are built from the chapter ids that startBuy passed in.
        ResultMessage message = BookBuyService.buy(this.payment.buildParams(this.chapterIds), null, string2, false);
        if (message.getResultCode() == 5) {
            // The finally block makes sure chapters are loaded and coins updated even if one of
            // the success steps throws.
            try {
                this.payment.onBuySuccess();
                this.payment.broadcastFavorite(this.payment.bookId);
                ToastUtil.show(R.string.bought_done);
                this.payment.hideWaitingOnUi();
                this.payment.dismissDialog();
                this.payment.onResult(message);
            } finally {
                HashMap map = message.getChapterMap();
                if (map != null && !map.isEmpty()) {
                    // Works on a copy, so the message's own map is not changed.
                    HashMap chapterMap = new HashMap(map);
                    HashMap<String, Integer> hashMap = message.getChapterStates();
                    if (hashMap != null) {
                        for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                            if (entry == null) continue;
                            // Chapters with a state other than 2 are dropped, and chapters with no
                            // state entry stay: a map {a,b,c} with states {a:2,b:1} loads a and c.
                            if (entry.getValue() == 2) continue;
                            chapterMap.remove(entry.getKey());
                        }
                    }
                    ChapterLoader.load(this.payment.bookId, chapterMap);
                }
                // The coin value from the message is cast to int.
                this.payment.updateUserCoins(true, (int) message.getCoins(), message.getGiftCoins());
            }
            return;
        }
        // The button reset goes to the UI thread, while the toast and hiding the wait run on this
        // thread.
        this.payment.activity.runOnUiThread(new ShowFailureRunnable(this));
        ToastUtil.show(R.string.buy_network_failed);
        this.payment.hideWaitingOnUi();
    }

    static class ShowFailureRunnable
            implements Runnable {
        final FavoriteBuyTask task;

        ShowFailureRunnable(FavoriteBuyTask favoriteBuyTask) {
            this.task = favoriteBuyTask;
        }

        @Override
        public void run() {
            this.task.view.setEnabled(true);
            TextView textView = (TextView) this.task.view;
            textView.setText(R.string.buy_again);
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

}
