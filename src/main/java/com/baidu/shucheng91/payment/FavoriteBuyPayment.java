/*
 * Runs a purchase dialog whose bought chapter ids are kept in FavoriteChapterStore. The base class
 * performs the check, and a code 5 result broadcasts the stored chapter ids at once. startBuy
 * hands the purchase to a FavoriteBuyTask on a worker thread, which broadcasts and calls onResult
 * when it succeeds. onResult reads the auto-buy flag and the chapter ids back from the stores and
 * posts them to the listener on the UI thread.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.favorite.FavoriteChapterStore;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.Arrays;
import java.util.List;

public class FavoriteBuyPayment
        extends BaseBuyPayment {
    /**
     * The chapter string given at construction; it is passed as-is to onBought.
     */
    private final String chapters;

    public FavoriteBuyPayment(Activity activity, String string2, String string3, String string4) {
        super(activity, string2, string3, "0", false);
        this.chapters = string4;
    }

    /**
     * The intent action and the bookId extra come from the argument, while the chapter ids are
     * read from the store for this payment's book. Nothing is sent without an activity or with an
     * empty id.
     */
    @Override
    public void broadcastFavorite(String string2) {
        if (this.activity == null) return;
        if (TextUtils.isEmpty((CharSequence) string2)) return;
        Intent intent = new Intent(CheckBuyDialogController.bookBoughtKey(string2));
        intent.putExtra("bookId", string2);
        intent.putExtra("chapter_ids", FavoriteChapterStore.getChapterIds(this.bookId));
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
    }

    @Override
    protected void clearState() {
    }

    @Override
    public CheckBuyResultMessage checkBuy() {
        CheckBuyResultMessage checkBuyResultMessage = super.checkBuy();
        // The null check covers a base check that returns no message.
        if (checkBuyResultMessage != null && checkBuyResultMessage.getResultCode() == 5) {
            this.broadcastFavorite(this.bookId);
        }
        return checkBuyResultMessage;
    }

    @Override
    protected void fillView(CheckBuyResultMessage message, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.buy_cover);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(77.0f), Utils.dipToPx(77.0f)));
        imageView.setImageResource(R.drawable.audio_buy_cover);
        super.fillView(message, view);
        TextView textView = (TextView) view.findViewById(R.id.buy_chapter_desc);
        // Shows the title, then " | " and the subtitle only when the subtitle is non-empty, for
        // example "Title | Sub".
        textView.setText(message.getBuyTitle());
        String string2 = message.getBuySubtitle();
        if (!TextUtils.isEmpty((CharSequence) string2)) {
            textView.append((CharSequence) " | ");
            textView.append((CharSequence) string2);
        }
        TextView unitView = (TextView) view.findViewById(R.id.buy_price);
        String unit = "/" + ApplicationInit.baseContext.getString(R.string.price_unit_episode);
        SpannableString spannableString = new SpannableString((CharSequence) unit);
        spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.baseContext.getResources().getColor(R.color.price_unit_gray)), 0, unit.length(), 18);
        // Appends the gray per-episode unit after the price text the base class already set.
        unitView.append((CharSequence) spannableString);
    }

    @Override
    public void onResult(ResultMessage resultMessage) {
        // Without a listener the stores are not read at all.
        if (this.listener == null) {
            return;
        }
        final boolean bl = FavoriteListItem.queryAutoBuy(this.activity, this.bookId);
        // The stored ids are split on commas, and the result is a fixed-size list.
        final List<String> list = Arrays.asList(FavoriteChapterStore.getChapterIds(this.bookId).split(","));
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The checked list is null here, because only the stored ids are known.
                listener.onBought(bookId, chapters, bl, null, list);
            }
        });
    }

    @Override
    public boolean isFavoriteBuy() {
        return true;
    }

    /**
     * Waiting is shown before the task is queued; the task hides it on both success and failure.
     */
    @Override
    protected void startBuy(View view, String string2) {
        this.showWaitingOnUi();
        ThreadUtils.execute(new FavoriteBuyTask(this, string2, view));
    }

}
