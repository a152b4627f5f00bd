/*
 * Runs the batch-purchase dialog flow for a batch id and an owner book id, building on
 * CheckBuyDialogController. onStateChange fetches a buy check on a background thread, stores it in
 * checkBuyResult and, depending on its result code, either closes the dialog with a toast or shows
 * the dialog on the UI thread. userInfoListener reads that same field later to refresh coin
 * balances. When a selection is confirmed, bindText starts DownloadPaymentTask, which buys,
 * broadcasts each bought book, tells the BatchBuyListener, closes the dialog and downloads missing
 * books onto the shelf. The listener registered in loadData is removed again in isLandscape.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookread.epub.download.BookFormatChecker;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.common.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BatchBuyController extends CheckBuyDialogController {

    /**
     * Parsed as an int for the stats event and passed as-is to the batch-buy URL builder.
     */
    private String batchBookId;
    /**
     * Returned by getBookId and used in every batch-buy URL; setOwnerId can replace it between
     * requests.
     */
    private String ownerId;
    /**
     * May stay null; notifyBooksReady and buildChargeMessage both check for null before using it.
     */
    private BatchBuyListener listener;

    public BatchBuyController(Activity activity, String batchBookId, String bookId, String bookName) {
        super(activity, bookName);
        this.batchBookId = batchBookId;
        this.ownerId = bookId;
    }

    @Override
    protected String getBookId() {
        return ownerId;
    }

    public void setOwnerId(String bookId) {
        this.ownerId = bookId;
    }

    @Override
    protected void loadData() {
        // Only registers the account listener, cast to AccountDataChangeListener; the dialog data
        // itself is fetched later by onStateChange.
        AccountManager.getInstance().addListener((AccountDataChangeListener) userInfoListener);
    }

    @Override
    protected void prepareDialog() {
        // A parsed value of -1 skips the stats event, so only an id that parses to another number
        // is reported.
        final int contextBookId = Utils.parseInt(batchBookId, -1);
        if (contextBookId != -1) {
            HashMap<String, Object> context = new HashMap<>();
            context.put("batch_book_id", contextBookId);
            StatHelper.onEvent(activity, "batchBookPayFloatPage", null, context);
        }
    }

    public void isLandscape() {
        // Undoes the registration made in loadData and stops the loading animation, if one exists.
        AccountManager.getInstance().removeListener(userInfoListener);
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    /**
     * Reacts to account changes: a fresh login restarts the buy check, and a balance change
     * re-queries and rebinds the open dialog.
     */
    UserInfoChangeListener userInfoListener = new UserInfoChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean info) {
            super.onUserInfoChange(info);
            refreshing = false;
            final UserInfoBean userInfo = info;
            CheckBuyResultMessage buyResult = checkBuyResult;
            // While not yet a member, login is checked again; a new login reruns
            // onStateChange(true) to fetch a buy check, and otherwise nothing else happens.
            if (!isMember) {
                isMember = AccountManager.isLogin();
                if (isMember) {
                    onStateChange(true);
                    return;
                }
                return;
            } else if (buyResult == null) {
                return;
            } else {
                if (AccountManager.isLogin()) {
                    final CheckBuyResultMessage target;
                    CheckBuyResultMessage newBuyResult = null;
                    CheckBuyResultMessage.ChargeInfo chargeInfo = buyResult.getChargeInfo();
                    // Only a coin-paid charge is compared against the new balances.
                    if (info != null && chargeInfo != null && chargeInfo.isCoinPay()) {
                        int userRmb = info.getUserPandaCoin();
                        int giftRmb = (int) info.getUserPandaGiftCoin();
                        int oldRmb = (int) buyResult.getUserCoin();
                        int oldGitRmb = (int) buyResult.getGiftCoin();
                        // Re-queries only when a balance differs from the stored result; for
                        // example, stored 100/20 and new 100/25 triggers a new check, while 100/20
                        // again reuses the old result.
                        if (!(userRmb == oldRmb && giftRmb == oldGitRmb)) {
                            checkBuyResult = BookBuyService.checkBuy(appendWxFlag(UrlBuilder.buildBatchBuyUrl(batchBookId, ownerId, selectedId)));
                            newBuyResult = checkBuyResult;
                        }
                    }
                    // The fresh result is preferred; otherwise the previous result is rebound with
                    // updated coins.
                    if (newBuyResult != null) {
                        target = newBuyResult;
                    } else {
                        target = buyResult;
                    }
                    // The view work runs on the UI thread, and the coins from the user info
                    // overwrite those in the result before it is rebound. Rebinding happens only
                    // while the dialog has a content view.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.clearAnimation();
                            }
                            if (userInfo != null) {
                                target.setUserCoin(userInfo.getUserPandaCoin());
                                target.setGiftCoin((long) userInfo.getUserPandaGiftCoin());
                                if (dialog != null && dialog.getContentView() != null) {
                                    bindResult(target, dialog.getContentView());
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Skips a null list and null entries, sending one bought broadcast per remaining book id.
     */
    private void processItems(ArrayList<ResultMessage.BookEntry> items) {
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                ResultMessage.BookEntry item = items.get(i);
                if (item != null) {
                    sendBookBoughtBroadcast(item.bookId);
                }
            }
        }
    }

    @Override
    protected void onStateChange(boolean isLogin) {
        if (isLogin) {
            Activity activity = this.activity;
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showWaiting(false, 0);
            }
        }
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Overwrites the shared checkBuyResult that userInfoListener later compares
                // balances against.
                checkBuyResult = BookBuyService.checkBuy(appendWxFlag(UrlBuilder.buildBatchBuyUrl(batchBookId, ownerId, selectedId)));
                int code = checkBuyResult.getResultCode();
                if (code == -90) {
                    dismissDialog();
                    ToastUtil.showShort(R.string.net_error);
                } else if (code == 6) {
                    dismissDialog();
                    ToastUtil.showShort(R.string.online_batchbuy_alreadybought);
                } else if (code == 5) {
                    dismissDialog();
                    ToastUtil.showShort(checkBuyResult.getErrorMessage());
                    // Code 5 closes the dialog but still reports the returned books as ready to
                    // the listener; the list passed on is null when the result has no entries.
                    notifyBooksReady(toBookIds(checkBuyResult.getBookEntries()));
                } else {
                    // Any other code counts as showable: coins are updated here, off the UI
                    // thread, and then the dialog is shown on the UI thread.
                    updateCoins(checkBuyResult);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, checkBuyResult);
                        }
                    });
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hideWaiting();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onRequest(final String bookIds) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(bookIds)) {
                    boolean hasAddBook = false;
                    try {
                        String[] ids = bookIds.split(",");
                        for (String sendBookBoughtBroadcast : ids) {
                            sendBookBoughtBroadcast(sendBookBoughtBroadcast);
                        }
                        notifyBooksReady(new ArrayList<>(Arrays.asList(ids)));
                        if (checkNetwork()) {
                            for (String id : ids) {
                                // Books that are already local, imported or on the shelf are not
                                // downloaded again.
                                if (!(BookFormatChecker.isLocalBook(id) || BookFormatChecker.isImportedBook(id) || BookShelfDao.isBookExist(id))) {
                                    // Each successful download is added to the shelf marked as
                                    // bought with auto-download; failures are silently ignored.
                                    BookFileValidator.download("temp_book_name_xxx", id, 5, "", true, new BookFileValidator.BookDownloadCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(NdlFile ndlFile) {
                                            BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(ndlFile.getAbsolutePath());
                                            builder.setBookName(ndlFile.getBookName());
                                            builder.setBookId(ndlFile.getBookId());
                                            builder.setBought(true);
                                            builder.setAutoDownload(true);
                                            BookshelfManager.addItem(builder.build());
                                        }

                                        @Override
                                        public void onFail() {
                                        }
                                    }, null);
                                    // Set once a download has been started, not when it succeeds,
                                    // so the success toast does not mean the files arrived.
                                    hasAddBook = true;
                                }
                            }
                            // This toast appears only when checkNetwork passes; without a network,
                            // books are reported ready but nothing is downloaded.
                            ToastUtil.showLong(hasAddBook ? activity.getString(R.string.newbookshelf_add_item_due_to_payment_suc) : activity.getString(R.string.newbookshelf_add_item_due_to_payment_failed));
                        }
                    } finally {
                        // In the finally block, so user info is refreshed even if the broadcast or
                        // download loop throws.
                        AccountManager.getInstance().refreshUserInfo(true);
                    }
                }
            }
        });
    }

    /**
     * Keeps entry order, one id per entry; a null list gives null rather than an empty list.
     */
    private ArrayList<String> toBookIds(ArrayList<ResultMessage.BookEntry> items) {
        if (items != null) {
            int count = items.size();
            ArrayList<String> ids = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ids.add(items.get(i).bookId);
            }
            return ids;
        }
        return null;
    }

    public void addBooksToShelf(ResultMessage message, boolean authBook) {
        // Without a network, nothing is downloaded and no toast is shown.
        if (checkNetwork()) {
            boolean hasAddBook = false;
            ArrayList<ResultMessage.BookEntry> bookEntries = message.getBookEntries();
            if (bookEntries != null && !bookEntries.isEmpty()) {
                for (ResultMessage.BookEntry bookEntry : bookEntries) {
                    String bookId = bookEntry.bookId;
                    String bookName = bookEntry.bookName;
                    String cover = bookEntry.cover;
                    String isAvailable = bookEntry.isAvailable;
                    // Same shelf check as onRequest, but the entry's real name is used and the
                    // listener's charge message is attached to each download.
                    if (!(BookFormatChecker.isLocalBook(bookId) || BookFormatChecker.isImportedBook(bookId) || BookShelfDao.isBookExist(bookId))) {
                        BookFileValidator.download(bookName, bookId, 5, "", true, new BookFileValidator.BookDownloadCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(NdlFile ndlFile) {
                                BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(ndlFile.getAbsolutePath());
                                builder.setBookName(ndlFile.getBookName());
                                builder.setBookId(ndlFile.getBookId());
                                builder.setBought(true);
                                builder.setAutoDownload(true);
                                BookshelfManager.addItem(builder.build());
                            }

                            @Override
                            public void onFail() {
                            }
                        }, buildChargeMessage(bookId, cover));
                        hasAddBook = true;
                    }
                }
            }
            String string = hasAddBook ? activity.getString(R.string.newbookshelf_add_item_due_to_payment_suc) : activity.getString(R.string.newbookshelf_add_item_due_to_payment_failed);
            ToastUtil.showLong(string);
        }
    }

    @Override
    protected void bindText(View contentView, String bookIds) {
        // The waiting indicator is shown before the purchase starts, and DownloadPaymentTask hides
        // it on both outcomes.
        showWaitingOnUi();
        ThreadUtils.runOnBackground(new DownloadPaymentTask(bookIds, contentView));
    }

    /**
     * Performs the purchase off the UI thread and, on success, reports the bought books, closes
     * the dialog and fills the shelf.
     */
    class DownloadPaymentTask implements Runnable {
        final String bookIds;
        final BatchBuyController controller;
        final View view;

        DownloadPaymentTask(String bookIds, View view) {
            this.bookIds = bookIds;
            this.view = view;
            this.controller = BatchBuyController.this;
        }

        @Override
        public void run() {
            // The purchase response is written to a temp download file under the app storage path.
            String downloadPathName = StorageUtils.getFilePath("/temp/download.xml");
            ResultMessage message = BookBuyService.buy(bookIds, null, downloadPathName, false);
            // Code 5 is the only success path; every other code re-enables the view and shows a
            // failure toast.
            if (message.getResultCode() == 5) {
                try {
                    // The broadcasts and the listener notification happen before the dialog
                    // closes, so they fire even if adding to the shelf fails.
                    processItems(message.getBookEntries());
                    notifyBooksReady(toBookIds(message.getBookEntries()));
                    controller.hideWaitingOnUi();
                    controller.dismissDialog();
                    controller.addBooksToShelf(message, true);
                } finally {
                    // In the finally block, so the new balances from the purchase result are
                    // applied even if a shelf step throws.
                    controller.updateUserCoins(true, (int) message.getUserCoin(), message.getGiftCoin());
                }
            } else {
                // Re-enables the view that started the purchase so the user can try again.
                controller.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });
                ToastUtil.showShort(R.string.batch_buy_failed);
                controller.hideWaitingOnUi();
            }
        }
    }

    private void notifyBooksReady(final ArrayList<String> bookIds) {
        // The listener is read when the posted task runs, so a listener set or cleared in between
        // is honoured.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.notifyBooksReady(bookIds);
                }
            }
        });
    }

    public void setListener(BatchBuyListener listener) {
        this.listener = listener;
    }

    public NdlFile buildChargeMessage(String book, String cover) {
        // Returns null when no listener is set; the download in addBooksToShelf then gets no
        // charge message.
        if (this.listener != null) {
            return this.listener.buildChargeMessage(book, cover);
        }
        return null;
    }

    public static interface BatchBuyListener {
        public NdlFile buildChargeMessage(String str, String str2);

        void notifyBooksReady(ArrayList<String> arrayList);
    }
}
