/*
 * Runs the purchase dialog for audio episodes of one book. checkBuy asks the server about the
 * given chapter ids and keeps the parsed answer in checkBean. fillView draws the price per episode
 * and an auto-buy toggle, and startBuy hands the purchase itself to an AudioBuyTask on a worker
 * thread. A check result of code 5 and a successful task both end in handleBuyResult, which
 * broadcasts the purchase, stores the chapter ids, saves the auto-buy choice and then calls the
 * listener on the UI thread. The toggle in buyCheckbox is shared with the task, which reads it to
 * set the auto parameter of the buy URL.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netprotocol.AudioBuyChapterBean;
import com.baidu.netprotocol.AudioCheckChapterBean;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.CheckBuyRequest;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.data.FavoriteListItem;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.favorite.FavoriteChapterStore;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioBuyPayment
        extends BaseBuyPayment {
    /**
     * The chapter ids given at construction; they are sent with the check request and the bought
     * broadcast, and passed to the listener unchanged.
     */
    private String chapterIds;
    /**
     * Replaced only when a check response succeeds, and read by handleBuyResult and AudioBuyTask;
     * a failed check leaves the previous value, which starts as null.
     */
    AudioCheckChapterBean checkBean;
    /**
     * Shared with AudioBuyTask so the check and the buy go through the same client; a new
     * NetRequest is made when none is passed in.
     */
    NetRequest buyClient;
    /**
     * Null until fillView runs, and every reader treats null as auto-buy off.
     */
    TextView buyCheckbox;

    /**
     * Passes "0" and false to the base constructor for every audio purchase; the fourth argument
     * becomes chapterIds.
     */
    public AudioBuyPayment(Activity activity, String string2, String string3, String string4, NetRequest netRequest) {
        super(activity, string2, string3, "0", false);
        this.chapterIds = string4;
        this.buyClient = netRequest == null ? new NetRequest() : netRequest;
    }

    /**
     * Skipped without an activity or book id, because both the action name and the
     * LocalBroadcastManager need them.
     */
    private void sendBoughtBroadcast() {
        if (this.activity == null) return;
        if (TextUtils.isEmpty((CharSequence) this.bookId)) return;
        Intent intent = new Intent(CheckBuyDialogController.bookBoughtKey(this.bookId));
        intent.putExtra("bookId", this.bookId);
        intent.putExtra("chapter_ids", this.chapterIds);
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
    }

    @Override
    protected void clearState() {
    }

    @Override
    protected CheckBuyResultMessage checkBuy() {
        // Request type ACT with code 7001, the same pair AudioBuyTask uses for the buy.
        ApiResponse apiResponse = this.buyClient.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.buildAudioCheckUrl(this.bookId, this.chapterIds), ApiResponse.class);
        // A successful, non-empty response replaces checkBean. Error 10004 returns -15 at once,
        // without building a CheckBuyRequest, and any other failure goes on with the previous
        // checkBean.
        if (apiResponse != null && apiResponse.getErrorCode()==0 && !TextUtils.isEmpty((CharSequence) apiResponse.getContent()))
            this.checkBean = AudioCheckChapterBean.getIns(apiResponse.getContent());
        else if (apiResponse != null && apiResponse.getErrorCode()==10004) {
            return new CheckBuyResultMessage(-15);
        }
        CheckBuyRequest checkBuyRequest = new CheckBuyRequest(this.checkBean);
        CheckBuyResultMessage checkBuyResultMessage = checkBuyRequest.getResult();
        // Code 5 finishes the flow here with no buy response, so only the checked ids are saved
        // and broadcast.
        if (checkBuyResultMessage.getResultCode() == 5) {
            this.handleBuyResult(this.checkBean, null);
        }
        return checkBuyResultMessage;
    }

    @Override
    public void onClick(View view) {
        // The auto-buy line is a toggle handled here; every other click goes to the base class.
        if (view.getId() == R.id.buy_chapter_desc) {
            view.setSelected(!view.isSelected());
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onResult(ResultMessage resultMessage) {
    }

    /**
     * Stores the auto-buy choice for this book through FavoriteListItem. Errors are logged and not
     * rethrown, and the store is closed in finally.
     */
    private void syncFavorite(boolean bl) {
        FavoriteListItem favoriteListItem = null;
        try {
            favoriteListItem = new FavoriteListItem();
            favoriteListItem.open(this.activity);
            favoriteListItem.saveAutoBuy(this.getBookId(), bl);
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            favoriteListItem.close();
        }
    }

    @Override
    protected void fillView(CheckBuyResultMessage message, View view) {
        // The cover is set before super.fillView, and the auto-buy text is written after it so the
        // base class does not overwrite it.
        ImageView imageView = (ImageView) view.findViewById(R.id.buy_cover);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(77.0f), Utils.dipToPx(77.0f)));
        imageView.setImageResource(R.drawable.audio_buy_cover);
        super.fillView(message, view);
        this.buyCheckbox = (TextView) view.findViewById(R.id.buy_chapter_desc);
        this.buyCheckbox.setText(R.string.auto_buy_next);
        this.buyCheckbox.setGravity(Gravity.CENTER_VERTICAL);
        this.buyCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auto_buy_check, 0, 0, 0);
        this.buyCheckbox.setCompoundDrawablePadding(Utils.dipToPx(5.0f));
        // Auto-buy starts selected each time the view is filled.
        this.buyCheckbox.setSelected(true);
        this.buyCheckbox.setOnClickListener((View.OnClickListener) this);
        view.findViewById(R.id.coupon_entry).setVisibility(View.GONE);
        view.findViewById(R.id.buy_original_price).setVisibility(View.GONE);
        TextView priceView = (TextView) view.findViewById(R.id.buy_price);
        // Without a check result the title and price are left as they are.
        if (this.checkResult == null) return;
        ((TextView) view.findViewById(R.id.search_book_name)).setText(this.checkResult.getTitle());
        int n = this.checkResult.getPrice();
        // The price is in hundredths, so 150 becomes 1.5 before formatting; the last character of
        // the formatted text is dropped before it goes into price_amount.
        String string2 = this.priceFormat.format((float) n / 100.0f);
        priceView.setText(ApplicationInit.baseContext.getString(R.string.price_amount, new Object[]{string2.substring(0, string2.length() - 1)}));
        long count = this.checkResult.getChapterCount();
        // A count of one shows a fixed character instead of the digit; a count of 3 shows "/3"
        // followed by the unit character, all in gray.
        String string3 = count == 1 ? "\u5355" : String.valueOf(count);
        String unit = "/" + string3 + "\u96c6";
        SpannableString spannableString = new SpannableString((CharSequence) unit);
        spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.baseContext.getResources().getColor(R.color.price_unit_gray)), 0, unit.length(), 18);
        priceView.append((CharSequence) spannableString);
    }

    @Override
    protected void startBuy(View view, String string2) {
        // Waiting is shown before the task is queued, and the task hides it when it ends.
        this.showWaitingOnUi();
        ThreadUtils.execute(new AudioBuyTask(this, view));
    }

    /**
     * Either list may be null: the checked list when there is no check bean or no read entries,
     * and the paid list when there is no buy response.
     */
    void handleBuyResult(AudioCheckChapterBean audioCheckChapterBean, AudioBuyChapterBean audioBuyChapterBean) {
        final List<String> list = this.extractChapterIds(audioCheckChapterBean);
        final List<String> list2 = this.extractPaidChapterIds(audioBuyChapterBean);
        // The broadcast and the store updates run on the calling thread before the listener is
        // posted.
        this.sendBoughtBroadcast();
        this.saveFavorites(list, list2);
        // The listener is read once, so the posted Runnable calls the same one even if the field
        // changes later.
        final BuyListener buyListener = this.listener;
        // Read once, so the value saved by syncFavorite and the one passed to onBought match.
        boolean bl = this.buyCheckbox != null && this.buyCheckbox.isSelected();
        this.syncFavorite(bl);
        if (buyListener == null) return;
        final boolean bl2 = bl;
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                buyListener.onBought(bookId, chapterIds, bl2, list, list2);
            }
        });
    }

    /**
     * Returns null, never an empty list, for a missing bean, a missing read list or an empty one;
     * otherwise it returns one id per entry in server order.
     */
    private List<String> extractChapterIds(AudioCheckChapterBean audioCheckChapterBean) {
        if (audioCheckChapterBean == null) {
            return null;
        }
        List<AudioCheckChapterBean.DataBean.ReadBean> list = audioCheckChapterBean.getData().getRead();
        if (list == null) return null;
        if (list.isEmpty()) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>(list.size());
        Iterator<AudioCheckChapterBean.DataBean.ReadBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next().getChapterid());
        }
        return arrayList;
    }

    /**
     * Walks data, paySuccess and batch, and returns null if any of them is missing or the batch is
     * empty; the chapter ids are turned into strings.
     */
    private List<String> extractPaidChapterIds(AudioBuyChapterBean object) {
        if (object == null) {
            return null;
        }
        AudioBuyChapterBean.DataBean data = object.getData();
        if (data == null) {
            return null;
        }
        AudioBuyChapterBean.DataBean.PaySuccessBean paySuccess = data.getPaySuccess();
        if (paySuccess == null) {
            return null;
        }
        List<AudioBuyChapterBean.BatchBean> list = paySuccess.getBatch();
        if (list == null) return null;
        if (list.isEmpty()) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>(list.size());
        Iterator<AudioBuyChapterBean.BatchBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            arrayList.add(String.valueOf(iterator.next().getChapterid()));
        }
        return arrayList;
    }

    /**
     * Stores the checked ids followed by the paid ids; if both are null an empty list is stored,
     * and an id found in both lists appears twice.
     */
    private void saveFavorites(List<String> list, List<String> list2) {
        ArrayList<String> arrayList = new ArrayList<String>();
        if (list != null) {
            arrayList.addAll(list);
        }
        if (list2 != null) {
            arrayList.addAll(list2);
        }
        FavoriteChapterStore.saveChapterIds(this.bookId, arrayList);
    }
}
