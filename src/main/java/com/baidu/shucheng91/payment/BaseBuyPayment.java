package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.view.View;

import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.favorite.FavoriteChapterStore;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import lib.core.base.net.url.UrlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys a book, or one chapter of it, with coins: asks the book service (checkBuy), shows the
 * buy dialog of {@link CheckBuyDialogController} with price and balance, and buys when the user
 * confirms. What is owned already opens at once; a short balance leads to the recharge page.
 */
public class BaseBuyPayment extends CheckBuyDialogController {

    protected String bookId;
    protected String chapterId;
    protected boolean epubBook;
    protected CheckBuyResultMessage checkResult;
    protected BuyListener listener;
    protected BuyCallback callback;
    protected PurchaseListener purchaseListener;
    protected int mode;
    protected int pageType;

    public BaseBuyPayment(Activity activity, String bookId, String bookName, String chapterId, boolean epubBook) {
        super(activity, bookName);
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.epubBook = epubBook;
    }

    public void setListener(BuyListener listener) {
        this.listener = listener;
    }

    public void setCallback(BuyCallback callback) {
        this.callback = callback;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /** A free book shows a fixed text instead of a zero price. */
    public void setFree(boolean free) {
        setZeroAmountHidden(free);
    }

    /** Checks the purchase and shows the dialog (or opens what is owned). */
    public void show() {
        loadData();
        onStateChange(true);
    }

    public void startPurchase() {
        show();
    }

    public void dismiss() {
        dismissDialog();
    }

    public void release() {
        close();
    }

    @Override
    protected String getBookId() {
        return bookId;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void prepareDialog() {
    }

    /** The check answer of this purchase (the whole book for an EPUB book). */
    protected CheckBuyResultMessage checkBuy() {
        String url = UrlBuilder.getCheckBuyUrl(bookId, epubBook ? "" : chapterId);
        url = Utils.addUrlParam(url, "mode", String.valueOf(mode));
        url = Utils.addUrlParam(url, "pagetype", String.valueOf(pageType));
        return BookBuyService.checkBuy(appendWxFlag(url));
    }

    /**
     * Checks off the main thread: no answer -> a toast; owned or free (5) -> handled as bought;
     * short balance (-15) -> the recharge page; otherwise the dialog with the fresh balance.
     */
    @Override
    protected void onStateChange(boolean refresh) {
        if (refresh) {
            showWaitingOnUi();
        }
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final CheckBuyResultMessage result = checkBuy();
                checkResult = result;
                checkBuyResult = result;
                hideWaitingOnUi();
                int code = result.getResultCode();
                if (code == BookBuyService.CODE_NETWORK) {
                    ToastUtil.showShort(R.string.net_error);
                    notifyFailed(result.getErrorMessage(), code);
                } else if (code == 5) {
                    onBuySuccess();
                    broadcastFavorite(bookId);
                    onResult(result);
                } else if (code == BookBuyService.CODE_BALANCE_SHORT) {
                    showRecharge(bookId);
                } else if (code != 0) {
                    ToastUtil.showShort(result.getErrorMessage());
                    notifyFailed(result.getErrorMessage(), code);
                } else {
                    updateCoins(result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, result);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void bindResult(CheckBuyResultMessage result, View rootView) {
        fillView(result, rootView);
    }

    /** Binds the check answer into the dialog's view. */
    protected void fillView(CheckBuyResultMessage message, View view) {
        super.bindResult(message, view);
    }

    /** A recharge went through: the purchase is checked again with the new balance. */
    @Override
    protected void onRequest(String bookId) {
        AccountManager.getInstance().refreshUserInfo(true);
        resetDialog();
    }

    /** The buy button: url is the check's buy link. */
    @Override
    protected void bindText(View v, String url) {
        startBuy(v, url);
    }

    /** The buy request for url. */
    String buildParams(String url) {
        return url;
    }

    /** Buys off the main thread: bought -> the bought broadcast, the listeners, the new balance. */
    protected void startBuy(final View view, final String url) {
        showWaitingOnUi();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ResultMessage message = BookBuyService.buy(buildParams(url), null,
                        StorageUtils.resolvePath("/temp/download.xml"), false);
                hideWaitingOnUi();
                if (message.getResultCode() == 5) {
                    if (message.getChapterMap() != null) {
                        FavoriteChapterStore.saveChapterIds(bookId, new ArrayList<>(message.getChapterMap().keySet()));
                    }
                    onBuySuccess();
                    broadcastFavorite(bookId);
                    dismissDialog();
                    onResult(message);
                    // the user's listeners (screens) hear of the new balance on the main thread
                    activity.runOnUiThread(() -> updateUserCoins(true, (int) message.getUserCoin(), message.getGiftCoin()));
                } else if (message.getResultCode() == BookBuyService.CODE_BALANCE_SHORT) {
                    dismissDialog();
                    showRecharge(bookId);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.setEnabled(true);
                                view.setOnClickListener(BaseBuyPayment.this);
                            }
                        }
                    });
                    ToastUtil.showShort(R.string.batch_buy_failed);
                    notifyFailed(message.getMessage(), message.getResultCode());
                }
            }
        });
    }

    /** Tells the callbacks that the purchase went through (on the main thread). */
    void onBuySuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBuySuccess(bookId);
                    callback.onFinish();
                }
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseSuccess();
                }
            }
        });
    }

    private void notifyFailed(final String message, final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(message, code);
                }
                if (callback != null) {
                    callback.onBuyFail(message, code);
                }
            }
        });
    }

    /** Sends "book_bought_<id>" with the book's bought chapters. */
    public void broadcastFavorite(String bookId) {
        sendBookBoughtBroadcast(bookId);
    }

    /** The answer of a purchase that went through: the listener gets its data. */
    public void onResult(final ResultMessage resultMessage) {
        if (listener == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(resultMessage.getResult());
            }
        });
    }

    /** Opens the recharge page. */
    public void showRecharge(String bookId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModuleRouter.openUrl(activity, UrlConfig.getChargeUrl(0));
            }
        });
    }

    protected void clearState() {
    }

    public boolean isFavoriteBuy() {
        return false;
    }

    /** Told about a purchase of the reader (all methods optional). */
    public interface BuyListener {
        default void onSuccess(String result) {
        }

        default void onBookShelfOff(String bookId) {
        }

        default void onCancel() {
        }

        default void onFailed(String message, int code) {
        }

        /** Chapters bought: autoBuy is the user's auto-buy choice, readIds/paidIds the chapters. */
        default void onBought(String bookId, String chapters, boolean autoBuy, List<String> readIds, List<String> paidIds) {
        }
    }

    /** Told about a purchase of the book detail screen (all methods optional). */
    public interface BuyCallback {
        default void onBuySuccess(String bookId) {
        }

        default void onFinish() {
        }

        default void onBuyFail(String message, int code) {
        }

        default void onBuyCancel(String bookId) {
        }
    }

    /** Told about a purchase of the audio book screen (all methods optional). */
    public interface PurchaseListener {
        default void onPurchaseSuccess() {
        }

        default void onShowBuyDialog(String price, int num) {
        }

        default void onChapterPurchased(String chapterId) {
        }

        default void onChapterPurchaseFailed(String chapterId) {
        }
    }

    /** Told about a purchase of a shelf card (all methods optional). */
    public abstract static class PaymentCallback {
        public void onCancel() {
        }

        public void onChapterBought(String bookId, int chapterCount) {
        }

        public void onPaySuccess(String resultMsg) {
        }

        public void onBuyRequest(String message) {
        }
    }
}
