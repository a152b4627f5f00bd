/*
 * Offers a reward book in a popup and lets the user collect it. Creating an instance starts the
 * fetch at once. On success the offer is kept in reward, rewarded turns true and the listener
 * hears onReceived; with waiting set the window opens by itself, and without it the caller calls
 * show() later. The collect button posts to the offer's button URL. On success rewarded drops back
 * to false, the listener hears onSuccess and the book is added to the shelf. Cancel, close,
 * collect and failures all report through the one listener.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netprotocol.NdlFile;
import com.baidu.netprotocol.ReceiveRewardBean;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng.ui.bookshelf.BookshelfItem;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.bookread.download.BookFileValidator;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class RemedyRewardWindow {

    /**
     * onCancel, onFail and onSuccess must be implemented; the rest default to no-ops.
     */
    public interface RemedyListener {
        void onCancel();

        void onFail();

        default void onFinished() {
        }

        default void onReceived() {
        }

        void onSuccess();

        /** The reward window is on screen (the reader's form). */
        default void onShown() {
        }

        /** The reward window was taken down. */
        default void onClosed() {
        }
    }

    private final BaseActivity activity;
    private final String bookId;
    private CustomDialog dialog;
    private final RemedyListener listener;
    private NetRequest netRequest = new NetRequest(Looper.getMainLooper());
    private ReceiveRewardBean reward;
    /**
     * True from a successful fetch until a successful collect.
     */
    private boolean rewarded;

    /**
     * Private, so create is the only entry; the request starts before the constructor returns.
     */
    private RemedyRewardWindow(BaseActivity activity, String bookId, RemedyListener listener, final boolean waiting) {
        this.activity = activity;
        this.bookId = bookId;
        this.listener = listener;
        requestReward(waiting);
    }

    /**
     * Builds a read-online action from the book id and reward name, parses its URL into a Book
     * only to get the format, and creates the local file record. When that returns null, the shelf
     * path from BookShelfDao is used instead.
     */
    private void addToBookShelf() {
        NdAction ndAction = NdAction.parse("ndaction:readonline(" + UrlBuilder.getReadOnlineUrl(this.bookId, this.reward.getName(), "") + ")");
        Book book = BookParser.parse(ndAction.getUrl());
        NdlFile file = BookFileValidator.createNdlFile(this.reward.getName(), this.bookId, book.getFormat(), ndAction.toString(), null, null);
        String path = file == null ? BookShelfDao.getBookPath(this.bookId) : file.getAbsolutePath();
        BookshelfItem.BookshelfItemBuilder builder = new BookshelfItem.BookshelfItemBuilder(path);
        builder.setName(this.reward.getName());
        builder.setBookId(this.bookId);
        builder.setOnline(true);
        builder.setNew(true);
        BookshelfManager.addBook(builder.build());
    }

    /**
     * onClosed fires only when a showing dialog is actually taken down, so a second call reports
     * nothing.
     */
    private void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
            if (this.listener != null) {
                this.listener.onClosed();
            }
        }
    }

    public void show() {
        // Called before the fetch succeeded, after it failed, or on a finishing activity, show
        // only reports onFail.
        if (this.activity == null || this.activity.isFinishing() || this.reward == null) {
            RemedyListener remedyListener = this.listener;
            if (remedyListener != null) {
                remedyListener.onFail();
                return;
            }
            return;
        }
        // Each call inflates a fresh view and dialog, replacing the field.
        View view = View.inflate(this.activity, R.layout.dialog_remedy_reward, null);
        this.dialog = createDialog(this.activity, view);
        TextView textView = (TextView) view.findViewById(R.id.title);
        ImageView coverImg = (ImageView) view.findViewById(R.id.remedy_cover);
        TextView bottomTip = (TextView) view.findViewById(R.id.search_book_name);
        view.findViewById(R.id.remedy_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemedyRewardWindow.this.collect();
            }
        });
        // Cancel and close share this handler, and the listener hears onClosed from dismissDialog
        // before onCancel.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> amap = new HashMap<>();
                amap.put("book_id", RemedyRewardWindow.this.bookId);
                StatHelper.onEvent(RemedyRewardWindow.this.activity, "clickNotCollect", "remedyWindow", null, amap);
                RemedyRewardWindow.this.dismissDialog();
                if (RemedyRewardWindow.this.listener != null) {
                    RemedyRewardWindow.this.listener.onCancel();
                }
            }
        };
        view.findViewById(R.id.remedy_cancel).setOnClickListener(cancelListener);
        view.findViewById(R.id.remedy_close).setOnClickListener(cancelListener);
        TextView topTip = (TextView) view.findViewById(R.id.remedy_top_tip);
        // Name, title and top tip all come from the fetched reward.
        bottomTip.setText(this.reward.getName());
        textView.setText(this.reward.getTitle());
        topTip.setText(this.reward.getButtontext());
        ImageLoader2.load(new ImageLoader(), this.reward.getCover(), coverImg, R.drawable.gift_book_default);
        this.dialog.show();
        if (this.listener != null) {
            this.listener.onShown();
        }
        Map<String, Object> arg = new HashMap<>();
        arg.put("book_id", this.bookId);
        StatHelper.onEvent(this.activity, "remedyWindow", null, arg);
    }

    public static RemedyRewardWindow create(BaseActivity activity, String bookId, RemedyListener listener, boolean waiting) {
        return new RemedyRewardWindow(activity, bookId, listener, waiting);
    }

    private void requestReward(final boolean waiting) {
        if (waiting) {
            this.activity.showWaiting(0);
        }
        this.netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.getRemedyRewardUrl(this.bookId), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            // With waiting set, the progress indicator shown before the request is hidden again
            // here and in onError.
            @Override
            public void onPulled(int type, ApiResponse body, NetRequest.ResponseInfo request) {
                if (waiting) {
                    RemedyRewardWindow.this.activity.hideWaiting();
                }
                // If the activity is finishing, only onFail is reported and no window is shown.
                if (RemedyRewardWindow.this.activity.isFinishing()) {
                    if (RemedyRewardWindow.this.listener != null) {
                        RemedyRewardWindow.this.listener.onFail();
                    }
                    return;
                }
                // Success needs code 0, non-empty data and a bean that ReceiveRewardBean.getIns
                // builds from it; anything short of that falls through to onFail followed by
                // onFinished.
                if (body != null && body.getCode() == 0) {
                    String data = body.getData();
                    if (!TextUtils.isEmpty(data)) {
                        RemedyRewardWindow.this.reward = ReceiveRewardBean.getIns(data);
                        if (RemedyRewardWindow.this.reward != null) {
                            RemedyRewardWindow.this.rewarded = true;
                            if (RemedyRewardWindow.this.listener != null) {
                                RemedyRewardWindow.this.listener.onReceived();
                            }
                            // Only in waiting mode does the window open here; otherwise the caller
                            // decides when to call show().
                            if (waiting) {
                                RemedyRewardWindow.this.show();
                                return;
                            }
                            return;
                        }
                    }
                }
                if (RemedyRewardWindow.this.listener != null) {
                    RemedyRewardWindow.this.listener.onFail();
                    RemedyRewardWindow.this.listener.onFinished();
                }
            }

            // A network error reports onFail only, without onFinished.
            @Override
            public void onError(int type, int status, NetRequest.ResponseInfo request) {
                if (waiting) {
                    RemedyRewardWindow.this.activity.hideWaiting();
                }
                if (RemedyRewardWindow.this.listener != null) {
                    RemedyRewardWindow.this.listener.onFail();
                }
            }
        }, true);
    }

    /** A reward is on offer (fetched and not yet collected). */
    public boolean isEnabled() {
        // Both checks must hold, and rewarded is only set true together with a non-null reward.
        return reward != null && rewarded;
    }

    public boolean isRewarded() {
        return this.rewarded;
    }

    /**
     * Needs a fetched reward, since its button URL is read here; the popup's collect button calls
     * this only after show() found a reward.
     */
    public void collect() {
        Map<String, Object> amap = new HashMap<>();
        amap.put("book_id", this.bookId);
        StatHelper.onEvent(this.activity, "clickCollect", "remedyWindow", null, amap);
        this.activity.showWaiting(0);
        this.netRequest.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.completeUrl(this.reward.getButtonurl()), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int type, ApiResponse body, NetRequest.ResponseInfo request) {
                // Whatever the outcome, the popup and the progress indicator are taken down first.
                RemedyRewardWindow.this.dismissDialog();
                RemedyRewardWindow.this.activity.hideWaiting();
                if (RemedyRewardWindow.this.activity.isFinishing()) {
                    if (RemedyRewardWindow.this.listener != null) {
                        RemedyRewardWindow.this.listener.onFail();
                    }
                    return;
                }
                // Code 0 clears rewarded and reports onSuccess before the shelf entry is added;
                // code 10002 opens LoginActivity and reports onFail; any other code or a null body
                // reports onFail.
                if (body != null && body.getCode() == 0) {
                    RemedyRewardWindow.this.rewarded = false;
                    if (RemedyRewardWindow.this.listener != null) {
                        RemedyRewardWindow.this.listener.onSuccess();
                    }
                    RemedyRewardWindow.this.addToBookShelf();
                } else if (body == null || body.getCode() != 10002) {
                    if (RemedyRewardWindow.this.listener != null) {
                        RemedyRewardWindow.this.listener.onFail();
                    }
                } else {
                    LoginActivity.start(RemedyRewardWindow.this.activity);
                    if (RemedyRewardWindow.this.listener != null) {
                        RemedyRewardWindow.this.listener.onFail();
                    }
                }
                // A non-empty server message is toasted for every outcome, success included.
                if (body != null) {
                    String message = body.getMsg();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.show(message);
                    }
                }
            }

            // On a network error the popup is left open, so collect can be tried again; the
            // listener hears onFail and a fixed toast is shown.
            @Override
            public void onError(int type, int status, NetRequest.ResponseInfo request) {
                if (RemedyRewardWindow.this.listener != null) {
                    RemedyRewardWindow.this.listener.onFail();
                }
                ToastUtil.show(R.string.remedy_collect_failed);
                RemedyRewardWindow.this.activity.hideWaiting();
            }
        }, true);
    }

    /**
     * The dialog's content is the inflated view passed in.
     */
    private CustomDialog createDialog(Activity activity, View view) {
        return new CustomDialog(activity) {
            @Override
            public View getCustomView() {
                return view;
            }
        };
    }

}
