/*
 * Drives the batch chapter purchase and download UI for one book inside a reading activity.
 * start() registers an account listener, binds the activity's download button and container to
 * BuyButtonClickListener and refreshes their state. showBuyDialog builds an empty dialog, fetches
 * batch-buy data on an AsyncTask, stores the parsed result in the static currentGroupBean, then
 * fills the dialog with a header, option rows, tags and a footer, and shows it only when a free or
 * all group exists. Option taps go to ChapterOptionClickListener, which writes tags onto the buy
 * button; createButtonListener turns those tags into BuyActionHandler.onAction calls. The custom
 * count view uses CustomBuyPanel to debounce input and fetch prices, and download progress reaches
 * the button as messages 1200, 1300 and 1400 on messageHandler.
 */
package com.baidu.shucheng91.zone.loder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.netprotocol.MultiGroupBean.DownBean;
import com.baidu.netprotocol.MultiGroupBean.DownBean.CustomBean;
import com.baidu.netprotocol.MultiGroupBean.DownBean.CustomBean.OtherBean;
import com.baidu.netprotocol.MultiGroupBean.GroupBean;
import com.baidu.netprotocol.MultiGroupCustomBean;
import com.baidu.netprotocol.SaleBean;
import com.baidu.netprotocol.SlideRecommandBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.pandareader.engine.text.ChapterNameUtils;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng91.common.view.FlowLayout;
import com.baidu.shucheng.ui.view.flowlayout.TagAdapter;
import com.baidu.shucheng.ui.view.flowlayout.TagFlowLayout;
import com.baidu.shucheng.ui.view.framelayout.FrameLayoutSubClass;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.PayItem;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.view.ViewThemeUtil;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.common.widget.dialog.DialogWidthMode;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.novelzone.ChapterSource;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.novelzone.TROChapterActivity;
import com.baidu.shucheng91.R;
import com.third.compat.cmread.CMReadCompat;

import cn.computron.stat.Analytics;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import sdk.core.base.stat.PageStatistics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChapterBuyPopup {
    /**
     * Owning activity; many branches test its subtype (BaseActivity, ROChapterActivity,
     * TROChapterActivity, ContentActivity, TextViewerActivity) to choose how to show waiting,
     * close or open pages.
     */
    Activity activity;

    /**
     * The last option button tapped, together with the listener that handled it; userInfoListener
     * replays that tap after an account change so the footer and buy button reflect the new
     * balance.
     */
    View pendingView;
    View.OnClickListener pendingClickListener;

    private TextView downloadButton;
    private View downloadContainer;

    /**
     * Static, so it holds the most recent response parsed by any popup instance; CustomBuyPanel
     * reads it for the discount label and buy type rather than getting its own copy.
     */
    private static MultiGroupBean currentGroupBean;
    /**
     * Panel of the custom count view while it is on screen; set in createBuyView and cleared by
     * BackKeyHandler when that view is popped, so account refreshes stop touching detached views.
     */
    CustomBuyPanel customPanel;

    private String bookTitle;
    String bookId;
    private String source;

    private int sourceType;

    /**
     * When set, a 10004 response code shows this dialog for the whole book; when null, the same
     * code only shows a toast and closes the page.
     */
    private BookDownloadDialog downloadCallback;

    private AlertDialogBuilder loadingDialog, buyDialog;
    /**
     * Set at the start of showBuyDialog and used as the chpid URL parameter in the custom view's
     * purchase URL and by CustomBuyPanel.
     */
    private String chapterPayId;
    private String sourceId;
    /**
     * Computed once in the constructor from the source through CMReadCompat; when true,
     * refreshDownloadButton does nothing and BuyButtonClickListener routes to startBatchBuy.
     */
    boolean isCmRead;

    /**
     * Set by loginClickListener before login starts; the next account change with a pending option
     * shows one toast and clears it.
     */
    private boolean pendingLogin;

    /**
     * Main message handler for the progress button; see the codes listed in the constructor.
     */
    private Handler messageHandler;

    /**
     * Registered in start() and removed in dismiss(). AccountManager may call it off the UI
     * thread, so both updates are posted through runOnUiThread.
     */
    AccountDataChangeListener userInfoListener = new AccountDataChangeListener() {
        @Override
        public void onUserInfoChange(UserInfoBean user) {
            if (customPanel != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because BackKeyHandler can null
                        // customPanel between posting and running.
                        if (customPanel != null) {
                            customPanel.refreshButton();
                        }
                    }
                });
            }

            if (pendingClickListener != null && pendingView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaying the option click re-runs the balance check in
                        // ChapterOptionClickListener, switching the buy button between recharge
                        // and buy mode for the updated coins.
                        pendingClickListener.onClick(pendingView);
                        if (pendingLogin) {
                            ToastUtil.show(R.string.reader_account_updated);
                            pendingLogin = false;
                        }
                    }
                });
            }
        }

        @Override
        public void onUserAvatarChange(Drawable drawable) {

        }

        @Override
        public void onHintStateChange(boolean showHint) {

        }

        @Override
        public void onRecommendChange(List<SlideRecommandBean.RecommandEntry> list) {

        }
    };

    /**
     * One instance serves both the top button and the download container, so their taps go through
     * the same debounce and login logic.
     */
    private OnClickListener downloadClickListener = new BuyButtonClickListener(this);
    /**
     * Tracks the stack of views layered in the buy dialog so the back key can pop the custom view
     * instead of closing the dialog.
     */
    BackKeyHandler keyHandler = new BackKeyHandler();
    protected ChapterSource chapterSource;

    private NetRequest dataHolder;
    private BuyActionHandler actionListener;
    private ChapterMenuListener menuListener;

    /**
     * Both branches of the constructor produce a handler on the main looper;
     * ChapterOptionClickListener posts the custom view through it.
     */
    Handler uiHandler;

    public ChapterBuyPopup(Activity activity, String bookId, String source, int sourceType, String bookTitle,
                           boolean allowDownload, ChapterSource chapterSource,
                           NetRequest dataHolder) {
        // Listener instance that is created but never registered
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChapterBuyPopup.this.activity != null) {
                    if (ChapterBuyPopup.this.activity instanceof TROChapterActivity) {
                        closeChapterPage();
                    } else if (ChapterBuyPopup.this.activity instanceof ROChapterActivity) {
                        ((ROChapterActivity) ChapterBuyPopup.this.activity).closePage();
                    }
                }
            }
        };
        // 1200: refresh progress, 1300: download finished, 1400: progress update
        messageHandler = new Handler() {
            // Runs on the looper of the thread that constructed the popup; all branches touch
            // downloadButton only after a null check, since it exists only after initViews.
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // 1200 takes no value from the message and reads the stored progress from
                // ChapterPayUtils instead.
                if (what == 1200) {
                    if (downloadButton != null) {
                        int pro = ChapterPayUtils.getProgress();
                        downloadButton.setText(formatProgressText(pro));
                        downloadButton.setBackgroundResource(getProgressIcon(pro));
                    }
                } else if (what == 1300) {
                    Object obj = message.obj;
                    if (obj instanceof LoadResult && ((LoadResult) obj).success) {
                        if (downloadButton != null) {
                            downloadButton.setText(formatProgressText(100));
                            downloadButton.setBackgroundResource(getProgressIcon(100));
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadButton != null) {
                                    downloadButton.setText("");
                                    downloadButton.setBackgroundResource(R.drawable.history_empty_bg);
                                }
                            }
                        }, 300L);
                    } else if (downloadButton != null) {
                        downloadButton.setText("");
                        downloadButton.setBackgroundResource(R.drawable.history_empty_bg);
                    }
                } else if (what == 1400) {
                    // Example: setProgress(100) sends 1400 with arg1 100, which calls
                    // updateProgress(false), so the 1300 branch clears the button without the 100%
                    // flash; setProgress(0) instead re-reads the stored progress through 1200.
                    int pro = message.arg1;
                    if (pro <= 0) {
                        resetProgress();
                    } else if (pro >= 100) {
                        updateProgress(false);
                    } else if (downloadButton != null) {
                        downloadButton.setText(formatProgressText(pro));
                        downloadButton.setBackgroundResource(getProgressIcon(pro));
                        // The button is made visible here only while a ContentActivity's panel is
                        // showing, the chapter source is ready and canShowPopup agrees.
                        if (ChapterBuyPopup.this.activity instanceof ContentActivity
                                && ((ContentActivity) ChapterBuyPopup.this.activity).isPanelVisible()
                                && ChapterBuyPopup.this.chapterSource.isReady() && canShowPopup()) {
                            downloadButton.setVisibility(View.VISIBLE);
                            updateMenuState(true);
                        }
                    }
                }
                super.handleMessage(message);
            }
        };
        this.activity = activity;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.source = source;
        this.sourceType = sourceType;
        this.chapterSource = chapterSource;
        this.dataHolder = dataHolder;
        // CM read sources use a separate batch buy path and skip the download button state
        // entirely.
        isCmRead = CMReadCompat.isCMLSite(source);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            uiHandler = new Handler();
        } else {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    // Destroy pop-up window, release resources
    public void dismiss() {
        // Unregistering the listener stops later account changes from posting work that replays
        // clicks on this popup's views.
        dismissDialog();
        AccountManager.getInstance().removeListener(userInfoListener);
        Logger.debug("xxxxx", "ChapterMenuUser destroy");
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setActionListener(BuyActionHandler actionListener) {
        this.actionListener = actionListener;
    }

    public void setMenuListener(ChapterMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * The two cases use different gates: a collected book needs the HomeConfig download menu flag,
     * any other book needs FavoriteManager not to disable the menu. In both, show false forces
     * false. Nothing happens without a menuListener.
     */
    public void updateMenuState(boolean show) {
        boolean menuShow = false;
        if (FavoriteManager.isCollected(bookId)) {
            menuShow = show && (HomeConfig.isDownloadMenuEnabled());
        } else {
            menuShow = show && !FavoriteManager.isMenuDisabled(bookId);
        }

        if (menuListener != null) {
            menuListener.onStateChanged(menuShow);
        }
    }


    /**
     * Show purchase chapter prompt dialog
     */
    public AlertDialogBuilder showBuyDialog(final String chapterId, String chapterName, final boolean canShowVipPurse) {
        // Clears views pushed by any earlier dialog so the back key only pops views belonging to
        // this one.
        keyHandler.clearViews();
        this.chapterPayId = chapterId;
        if (null != dataHolder) {
            dataHolder = new NetRequest();
        }
        // Returns null without building a dialog when the book already has either download status,
        // so callers must handle a null result.
        if (TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u6b63\u5728\u4e0b\u8f7d")
                || TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u7b49\u5f85\u4e0b\u8f7d")) {
            ToastUtil.show(R.string.book_detail_download_queued);
            closeChapterPage();
            return null;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(false, 0);
        }
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.setWidthType(DialogWidthMode.MATCH_SCREEN_WIDTH_COMPAT);
        // The root holds a full-size background view; the scroll section is added later with
        // bottom gravity on top of it, so the options sit at the bottom of the screen.
        final FrameLayoutSubClass dialogView = new FrameLayoutSubClass(activity);
        dialogView.setId(R.id.batch_buy_dialog_root);
        View bgView = new View(activity);
        dialogView.addView(bgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        builder.setCustomView(dialogView); // Set custom view
        // The dialog is created now but shown only later in onPostExecute, and only when the
        // response has a free group or an all group. Callers receive it before it is visible.
        buyDialog = builder.create();
        buyDialog.setCanceledOnTouchOutside(true);
        // Every cancel path, including touch outside, the close icons that call cancel and the
        // panel click, ends in closeChapterPage.
        buyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeChapterPage();
            }
        });
        final String url = UrlBuilder.buildBatchBuyUrl(chapterId, bookId);
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Get Multi-Level Batch Purchase Information
                byte[] data = NetworkUtils.getInstance().getBytes(url, -1);
                if (data == null)
                    data = NetworkUtils.getInstance().getBytes(url, -1);
                if (data != null) {
                    // Decodes the bytes with the platform default charset before ApiResponse
                    // parses them.
                    String result = new String(data);
                    return new ApiResponse(result);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                // Any exception while building the views is logged here; in that case the dialog
                // is not shown and the page is not closed.
                try {
                    if (apiResponse == null) {
                        ToastUtil.show(R.string.batch_buy_load_failed);
                        hideActivityWaiting();
                        closeChapterPage();
                        return;
                    }
                    int apiCode = apiResponse.getCode();
                    // With a download callback, the book is first reported to ROChapterActivity
                    // and the page closes when the callback's dialog is dismissed; without one, a
                    // toast is shown and the page closes at once.
                    if (apiCode == 10004) {
                        if (downloadCallback != null) {
                            if (activity != null) {
                                if (activity instanceof ROChapterActivity) {
                                    ((ROChapterActivity) activity).onBookDeleted(bookId);
                                }
                                downloadCallback.show(activity,
                                        bookId, bookTitle, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                closeChapterPage();
                                            }
                                        });
                            }
                            hideActivityWaiting();
                        } else {
                            ToastUtil.show(R.string.cartoon_download_whole_book_only);
                            closeChapterPage();
                        }
                    } else if (apiCode == 0 && !TextUtils.isEmpty(apiResponse.getData())) {
                        // Replaces the static bean shared with every CustomBuyPanel before any
                        // view is built.
                        currentGroupBean = MultiGroupBean.getIns(apiResponse.getData());
                        if (currentGroupBean == null) {
                            ToastUtil.show(R.string.batch_buy_load_failed);
                            closeChapterPage();
                            return;
                        }
                        // Writes the server's balance into the account's user info before
                        // building, so the footer texts read the same numbers.
                        syncUserCoin(currentGroupBean.getUser());
                        DownBean down = currentGroupBean.getDown();
                        if (down != null) {
                            // createScrollLayout pushes its wrapper as the first entry of
                            // keyHandler, which is the entry the back key never pops.
                            FrameLayout scrollLayout = createScrollLayout();
                            buyDialog.setOnKeyListener(keyHandler);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.BOTTOM;
                            dialogView.addView(scrollLayout, params);
                            // The argument order matters: the dialog root goes in as
                            // createBuyLayout's parentView and the scroll wrapper as its
                            // dialogView.
                            createBuyLayout(chapterId, dialogView, scrollLayout, currentGroupBean, canShowVipPurse);

                            if (down != null) {
                                GroupBean free = down.getFree();
                                GroupBean all = down.getAll();
                                // When an action listener exists and the all group is missing or
                                // priced 0, the FREE action fires immediately and the page closes
                                // without the dialog ever being shown.
                                if (actionListener != null && (all == null || all.getBookPrice() == 0)) {
                                    actionListener.onAction(BuyActionHandler.FREE, null, null,
                                            false);
                                    closeChapterPage();
                                    return;
                                }
                                // If both groups are null, the code goes no further: the dialog
                                // stays hidden and the page stays open.
                                if (null != free || null != all) {
                                    // Skips showing the window when the activity is already
                                    // finishing.
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).hideWaiting();
                                    }
                                    buyDialog.show();
                                    StatHelper.onEvent(ApplicationInit.baseContext, "batchOrderPage", null);
                                    if (menuListener != null) {
                                        menuListener.onShown();
                                    }
                                    Window dialogWindow = buyDialog.getWindow();
                                    if (dialogWindow != null) {
                                        View alertDialogView = dialogWindow.findViewById(R.id.parentPanel);
                                        if (alertDialogView != null) {
                                            // Tapping the dialog's parent panel cancels, which
                                            // routes through the cancel listener to
                                            // closeChapterPage.
                                            alertDialogView.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (buyDialog.isShowing()) {
                                                        buyDialog.cancel();
                                                    }
                                                }
                                            });
                                        }
                                        dialogWindow.setWindowAnimations(R.style.BatchBuyDialogAnimation);
                                        // Clearing these flags lets the custom count EditText take
                                        // focus and open the soft keyboard, and ADJUST_RESIZE
                                        // resizes the window around it.
                                        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                        if (dialogWindow.findViewById(R.id.parentPanel) != null) {
                                            dialogWindow.findViewById(R.id.parentPanel).setBackgroundDrawable(null);
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    } else {
                        // Reached for any code other than 0 or 10004, or for code 0 with empty
                        // data.
                        ToastUtil.show(R.string.batch_buy_load_failed);
                        hideActivityWaiting();
                        closeChapterPage();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }.execute();
        // Returned before the network call finishes, so the dialog is not yet showing and may
        // never be shown.
        return buyDialog;
    }

    // Hides the waiting indicator of ROChapterActivity
    private void hideActivityWaiting() {
        if (activity instanceof ROChapterActivity) {
            ((ROChapterActivity) activity).hideWaiting();
        }
    }

    /**
     * The ScrollView gets the batch_buy_scroll id because createBuyLayout finds it by that id to
     * add content. The bottom-aligned wrapper, not the ScrollView, is pushed onto keyHandler.
     */
    private FrameLayout createScrollLayout() {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setId(R.id.batch_buy_scroll);
        scrollView.setClickable(true);
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        layout.addView(scrollView, params);
        keyHandler.pushView(layout);
        scrollView.setBackgroundColor(Color.WHITE);
        adjustScrollPadding(scrollView);
        return layout;
    }

    /**
     * Only for a landscape requested orientation: when the window is narrower than the converted
     * screen width, both sides get half the difference. Example: screen 1920 and window 1600 give
     * a padding of (1920 - 1600) / 2 = 160 on each side.
     */
    private void adjustScrollPadding(ScrollView frameLayout) {
        if (null == frameLayout) {
            return;
        }
        boolean isFullScreen = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (isFullScreen) {
            int wndWidth = ScreenUtils.getWindowWidth(activity);
            int screenWidth = Utils.toPx(activity, ScreenUtils.getScreenWidth(activity));
            if (0 != screenWidth && wndWidth < screenWidth) {
                int padding = (screenWidth - wndWidth) / 2;
                frameLayout.setPadding(padding, frameLayout.getPaddingTop(), padding, frameLayout.getPaddingBottom());
            }
            boolean hasGroupParent = frameLayout.getParent() instanceof ViewGroup;
        }
    }

    /**
     * Both ids must exist in the activity's layout; a null result would fail at the first setText.
     * The button starts INVISIBLE, and refreshDownloadButton decides later whether to show it.
     */
    private void initViews() {
        boolean isDownloading = TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u6b63\u5728\u4e0b\u8f7d")
                || TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u7b49\u5f85\u4e0b\u8f7d");
        downloadButton = (TextView) activity.findViewById(R.id.web_top_button);
        // Initialize display status
        int pro = ChapterPayUtils.getProgress();
        downloadButton.setText(isDownloading ? formatProgressText(pro) : "");
        downloadButton.setBackgroundResource(isDownloading ? getProgressIcon(pro) : R.drawable.history_empty_bg);
        ViewThemeUtil.apply(downloadButton);

        downloadButton.setOnClickListener(downloadClickListener);
        downloadButton.setVisibility(View.INVISIBLE);

        downloadContainer = activity.findViewById(R.id.chapter_download_container);
        downloadContainer.setOnClickListener(downloadClickListener);
    }

    // Send a download broadcast notice
    private void sendDownloadBroadcast() {
        // LocalBroadcastManager delivers the intent only to receivers registered in this process.
        Intent intent = new Intent("download_chapters");
        intent.putExtra("book_id", bookId);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Does nothing before initViews has set downloadButton, including the menu update.
     */
    public void hideProgressButton(boolean refreshMenu) {
        if (this.downloadButton != null) {
            this.downloadButton.setVisibility(View.INVISIBLE);
            updateMenuState(refreshMenu);
        }
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSource() {
        return source;
    }

    /**
     * Order matters: refreshDownloadButton needs the button that initViews looks up.
     */
    public void start() {
        registerUserListener();
        initViews();
        refreshDownloadButton();
    }

    public boolean canDownload() {
        // With no chapter source, downloading is treated as allowed.
        return chapterSource != null ? chapterSource.isDownloadable() : true;
    }

    /**
     * Sends 1200, which reads the stored progress rather than taking a value.
     */
    public void resetProgress() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1200);
        }
    }

    /**
     * Re-checks the download status, so a request made while a download is running or waiting
     * shows the queued toast instead of notifying the menu listener.
     */
    public void requestDownload() {
        if (TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u6b63\u5728\u4e0b\u8f7d")
                || TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u7b49\u5f85\u4e0b\u8f7d")) {
            ToastUtil.show(R.string.book_detail_download_queued);
        } else {
            if (menuListener != null) {
                menuListener.onDownloadRequested();
            }
        }
    }

    /**
     * Example: with a matching status and a stored progress of 37, the text is
     * formatProgressText(37) and the icon index is (int) (37 / 12.5) = 2.
     */
    public void refreshDownloadButton() {
        if (isCmRead) return;
        updateMenuState(true);
        if (downloadButton != null) {
            if (canShowPopup()) {
                downloadButton.setVisibility(View.VISIBLE);
            }
            boolean downloading = TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u6b63\u5728\u4e0b\u8f7d")
                    || TextUtils.equals(DownloadStatusUtils.getStatus(bookId), "\u7b49\u5f85\u4e0b\u8f7d");
            int pro = ChapterPayUtils.getProgress();
            downloadButton.setText(downloading ? formatProgressText(pro) : "");
            downloadButton.setBackgroundResource(downloading ? getProgressIcon(pro) : R.drawable.history_empty_bg);
            ViewThemeUtil.apply(downloadButton);
        }
    }

    private boolean canShowPopup() {
        return false;
    }

    /**
     * Reached when an option whose tag is not a GroupBean is tapped; requires
     * bean.getDown().getCustom().getOther() to be non-null. Builds the count-input view that
     * CustomBuyPanel then prices.
     */
    View createBuyView(final MultiGroupBean bean) {
        OtherBean other = bean.getDown().getCustom().getOther();
        int chargeNum = other.getChargeNum();
        String bookDiscount = other.getBookDiscount();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View parentView = inflater.inflate(R.layout.chapter_buy_custom, null);
        ImageView ivActivityImageTip = (ImageView) parentView.findViewById(R.id.batch_buy_close);
        TextView discountText = (TextView) parentView.findViewById(R.id.buy_discount);
        bindDiscountText(bookDiscount, bean.getDown().getVip10(), bean.getDown().getDiscount_type(), discountText);
        ivActivityImageTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyDialog != null && buyDialog.isShowing()) {
                    buyDialog.cancel();
                }
            }
        });
        ScrollView scrollView = (ScrollView) parentView.findViewById(R.id.batch_buy_custom_scroll);
        scrollView.setBackgroundColor(Color.WHITE);
        adjustScrollPadding(scrollView);
        scrollView.setClickable(true);
        scrollView.setFadingEdgeLength(0);

        // Pushed above the base wrapper so the back key pops this view and animates back to the
        // option list.
        keyHandler.pushView(parentView);

        TextView totalText = (TextView) scrollView.findViewById(R.id.batch_buy_total);
        // The initial total counts free plus charged chapters; for example 3 free and 47 charged
        // show 50.
        totalText.setText(activity.getString(R.string.batch_buy_total_chapters, other.getFreeNum() + chargeNum));
        final EditText editText = (EditText) scrollView.findViewById(R.id.batch_buy_count_input);

        View footer = inflater.inflate(R.layout.chapter_buy_footer, null);

        // Footer
        footer.findViewById(R.id.buy_refresh_icon).setOnClickListener(loginClickListener);
        TextView captionText = (TextView) footer.findViewById(R.id.batch_buy_balance);
        footer.setPadding(0, Utils.dipToPx(7.0F), 0, 0);
        Button button = (Button) footer.findViewById(R.id.batch_buy_button);
        ViewGroup layout = (ViewGroup) scrollView.findViewById(R.id.login_container);
        layout.addView(footer);

        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            int coin = userInfo.getUserPandaCoin();
            long giftCoin = (long) userInfo.getUserPandaGiftCoin();
            captionText.setText(ApplicationInit.baseContext.getString(R.string.buy_balance_coins_gift, coin, (int) giftCoin));
        }
        // Stored in customPanel so account changes can refresh its button while the view is shown.
        final CustomBuyPanel panel = new CustomBuyPanel(activity, scrollView, other, bookId,
                chapterPayId, sourceId);
        customPanel = panel;
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag is the GroupBean that CustomBuyPanel stores after a price response; the
                // button stays disabled until then, so the cast below has a value.
                Object tag = v.getTag();
                Context context = ApplicationInit.baseContext;
                Utils.hideSoftInput(editText);

                if (panel.isAffordable()) {
                    // The listener is removed after the first confirmed tap, so only one request
                    // is made per view.
                    v.setOnClickListener(null);
                    Analytics.onEvent(context, "confirmBuyPopup_confirmBuyBtn_click");
                    if (actionListener != null) {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).showWaiting(false, 0);
                            // Send a download broadcast notice
                            sendDownloadBroadcast();
                            Logger.debug("xxxxx", "custom input download showWaiting...");
                        }
                        // Example: a count of 20 with charged chapters gives the buy URL with
                        // chpid appended, followed by "20".
                        if (((GroupBean) tag).getChargeNum() != 0) {
                            String payUrl = Utils.appendUrlParam(bean.getUser().getBuyUrl(), "chpid", chapterPayId);
                            actionListener.onAction(BuyActionHandler.PURCHASE, payUrl + panel.getProgress(), null, false);
                        } else {
                            actionListener.onAction(BuyActionHandler.FREE,
                                    null, null, false);
                        }
                    }
                } else {
                    // Pay later
                    Analytics.onEvent(context, "confirmBuyPopup_rechargeBtn_click");
                    // The shortage is appended to the pay URL; for example a price of 150 against
                    // 100 coins plus 20 gift coins appends 30.
                    String payUrl = bean.getUser().getPayUrl() + panel.getShortage();
                    ResultMessage failMessage = buildRechargeMessage("", payUrl);
                    ChapterPayUtils.startRecharge(activity, failMessage, false);
                }
            }
        });

        // Upper bound for the typed count; a value of 0 allows only "0" and a value of -1 removes
        // the upper clamp.
        final long maxCount = chargeNum + other.getFreeNum();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // setText inside afterTextChanged fires the watcher again with the corrected text.
                // Example with maxCount 50: typing 80 sets "50"; the nested pass starts pricing
                // 50, and the outer pass then finds progress already 50 and returns early.
                if (!TextUtils.isEmpty(s)) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(s.toString());
                    } catch (NumberFormatException ignored) {
                    }
                    if (maxCount == 0) {
                        // Forces the text to exactly "0", so "05" is rewritten; no pricing runs.
                        if (count != maxCount || s.length() > 1) {
                            editText.setText(String.valueOf(maxCount));
                        }
                        return;
                    }
                    if (maxCount != -1 && count > maxCount) {
                        editText.setText(String.valueOf(maxCount));
                        count = (int) maxCount;
                    } else if (count < 1L) {
                        editText.setText(String.valueOf(1L));
                        count = 1;
                    } else if (!s.toString().equals(String.valueOf(count))) {
                        editText.setText(String.valueOf(count));
                    }
                    // Keeps the caret at the end after any rewrite.
                    editText.setSelection(editText.length());
                    panel.startProgress(count);
                } else {
                    // Empty text cancels any pending price request and clears the price fields.
                    panel.resetPanel();
                }
            }
        });
        // Disables the button and hides the refresh icon until a price response enables them.
        panel.bindButton(button);
        PageStatistics.recordPage(activity);
        return parentView;
    }

    /**
     * Skips the discount tip when the discount is empty or the fixed "-1".
     */
    private static Button bindBuyButton(View parentView, GroupBean group) {
        Button button = (Button) parentView.findViewById(R.id.gift_box_confirm);
        button.setText(group.getTitle());
        if (!TextUtils.isEmpty(group.getDiscount()) && !group.getDiscount().equals("-1")) {
            ChapterDiscountTip tvDiscount = (ChapterDiscountTip) parentView.findViewById(R.id.image);
            tvDiscount.setDiscountText(group.getDiscount());
        }
        return button;
    }

    /**
     * A ScrollView takes a single direct child, so all sections go into one vertical LinearLayout;
     * null sections, such as the options when download is not allowed, are skipped.
     */
    private static void addViewsToScroll(Activity activity, ScrollView scroll, View... views) {
        scroll.setFadingEdgeLength(0);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scroll.addView(layout, layoutParams);

        if (views != null && views.length > 0) {
            LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (View v : views) {
                if (v != null) {
                    layout.addView(v, childLayoutParams);
                }
            }
        }
    }


    /**
     * Fills the scroll wrapper with the header, option rows, an empty tag flow and the footer.
     * parentView is the dialog root where the custom view is later layered, and dialogView is the
     * wrapper that holds the ScrollView.
     */
    private View createBuyLayout(String chapterId, final ViewGroup parentView, View dialogView,
                                 final MultiGroupBean bean, boolean showVipNumber) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View parentContentView = inflater.inflate(R.layout.chapter_buy_header, null, false);
        ImageView ivActivityImageTip = (ImageView) parentContentView.findViewById(R.id.batch_buy_close);
        ivActivityImageTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeChapterPage();
            }
        });
        TextView discountText = (TextView) parentContentView.findViewById(R.id.buy_discount);

        // Show Middle Title Content
        TextView tvMenuTitleText = (TextView) parentContentView.findViewById(R.id.batch_buy_title);
        tvMenuTitleText.setText(ChapterNameUtils.format(bean.getUser().getBookChapterName()));

        View footer = inflater.inflate(R.layout.chapter_buy_footer, null, false);
        // Footer
        Button buyButton = (Button) footer.findViewById(R.id.batch_buy_button);
        footer.findViewById(R.id.buy_refresh_icon).setOnClickListener(loginClickListener);
        TextView buyTypeView = (TextView) footer.findViewById(R.id.buy_balance_detail);
        TagFlowLayout flowLayout = new TagFlowLayout(activity);
        ArrayList<String> tagList = new ArrayList<>();
        setTagPadding(flowLayout);
        flowLayout.setAdapter(createTagAdapter(tagList));
        ArrayList<View> customViewList = new ArrayList<>();
        // One listener is shared by every option and the free button, and it holds customViewList
        // so it can move the selection among them.
        OnClickListener optionListener = new ChapterOptionClickListener(this, customViewList, bean, buyTypeView,
                buyButton, footer, discountText, dialogView, parentView);
        /* button and caption bar */
        LinearLayout layout = null;
        if (canDownload()) {
            layout = (LinearLayout) inflater.inflate(R.layout.chapter_buy_options, null, false);

            // buildCustomButtons already taps the first group, which sets the buy button's text
            // and tags before the free branch below can override them.
            List<View> list = buildCustomButtons(activity, bean, chapterId, customViewList, optionListener);

            for (int i = 0; i < list.size(); i++) {
                layout.addView(list.get(i), i);
            }
        }

        buyButton.setOnClickListener(createButtonListener());

        GroupBean freeBean = bean.getDown().getFree();
        // The free block is used only when the response has a free group and showVipNumber is
        // false.
        if (null != freeBean && !showVipNumber) {
            Button freeBuyButton = (Button) parentContentView.findViewById(R.id.gift_box_confirm);
            customViewList.add(parentContentView);
            freeBuyButton.setTag(freeBean);
            freeBuyButton.setText(freeBean.getTitle());
            freeBuyButton.setTag(R.id.tag_image_url,
                    Utils.appendUrlParam(bean.getUser().getBuyUrl(), "chpid", chapterId) + (freeBean.getFreeNum() + freeBean.getChargeNum()));
            freeBuyButton.setOnClickListener(optionListener);
            // Selecting the free button fills the footer, then the buy button tags are replaced
            // with "free", so a tap on it always takes the FREE path, even when the balance check
            // had set recharge mode.
            optionListener.onClick(freeBuyButton);
            buyButton.setTag("free");
            buyButton.setTag(R.id.tag_image_url, null);
            buyButton.setTag(R.id.tag, null);
        } else {
            parentContentView.findViewById(R.id.batch_buy_free_block).setVisibility(View.GONE);

            // Each row adds three entries, so any option row makes the list larger than 1; the
            // footer then shows the first slot's group.
            if (customViewList.size() > 1) {
                final GroupBean item = (GroupBean) customViewList.get(0).findViewById(R.id.gift_box_confirm).getTag();
                bindGroupInfo(item, footer);
            }
        }

        addViewsToScroll(activity, (ScrollView) dialogView.findViewById(R.id.batch_buy_scroll),
                parentContentView, layout, flowLayout, footer);
        return dialogView;
    }

    // Shows the discount label according to the VIP state and the discount type
    void bindDiscountText(String discount, int vip10, int discountType, TextView discountText) {
        if (TextUtils.isEmpty(discount)) {
            discountText.setVisibility(View.GONE);
            return;
        }
        discountText.setVisibility(View.VISIBLE);
        if (vip10 > 0) {
            if (discountType == 1 || discountType == 3) {
                discount = "会员" + discount;
                discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_discount, 0, 0, 0);
                discountText.setText(discount);
            } else if (discountType == 2) {
                discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                discountText.setText(discount);
            } else {
                discountText.setVisibility(View.GONE);
            }
        } else {
            if (vip10 == 0 && discountType == 2) {
                discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                discountText.setText(discount);
            } else {
                discountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: an original price of 200 and a price of 160 show "200" struck through and 160 as
     * the price; an original of 0 or equal prices hide the struck text. A chargeNum of 0 hides the
     * charge count and coin icon.
     */
    void bindGroupInfo(GroupBean item, View footer) {
        TextView captionText = (TextView) footer.findViewById(R.id.batch_buy_charge_count);
        TextView freeTipText = (TextView) footer.findViewById(R.id.batch_buy_free_tip);
        int chargeNum = item.getChargeNum();
        View pandaBeanIcon = footer.findViewById(R.id.batch_buy_coin_icon);
        pandaBeanIcon.setVisibility(chargeNum == 0 ? View.GONE : View.VISIBLE);
        captionText.setVisibility(chargeNum == 0 ? View.GONE : View.VISIBLE);
        captionText.setText(ApplicationInit.baseContext.getString(R.string.reader_buy_count, chargeNum));

        TextView activityPriceText = (TextView) footer.findViewById(R.id.buy_price);
        final int price = item.getBookOriPrice();
        final int discountPrice = item.getBookPrice();
        if (price != 0 && price != discountPrice) {
            activityPriceText.setVisibility(View.VISIBLE);
            activityPriceText.setText(ApplicationInit.baseContext.getString(R.string.coins_count, price));
            activityPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            activityPriceText.getPaint().setAntiAlias(true);
        } else {
            activityPriceText.setVisibility(View.GONE);
        }

        if (item.getFreeNum() > 0) {
            freeTipText.setVisibility(View.VISIBLE);
        } else {
            freeTipText.setVisibility(View.GONE);
        }

        ((TextView) footer.findViewById(R.id.batch_buy_price))
                .setText(ApplicationInit.baseContext.getString(R.string.coins_count, discountPrice));
        UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ((TextView) footer.findViewById(R.id.batch_buy_balance)).setText(ApplicationInit.baseContext.getString(
                    R.string.buy_balance_coins_gift, userInfo.getUserPandaCoin(), (int) userInfo.getUserPandaGiftCoin()));
        }
    }

    /**
     * The view is added invisible and animated in by a posted runnable, so the animation runs
     * after the view has been laid out.
     */
    void showCustomView(final View customView, final View anchorView, ViewGroup parentView) {
        customView.findViewById(R.id.batch_buy_custom_back).setOnClickListener(
                new InputFocusClickListener(this, customView, anchorView));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        customView.setVisibility(View.INVISIBLE);
        parentView.addView(customView, layoutParams);
        customView.post(new Runnable() {
            @Override
            public void run() {
                Utils.animateForward(anchorView, customView);
            }
        });
    }

    /**
     * The values are in dp and converted to pixels.
     */
    private void setTagPadding(TagFlowLayout layout) {
        int margin = Utils.dipToPx(5.0F);
        int paddingTop = Utils.dipToPx(10.0F);
        int paddingHorizontal = Utils.dipToPx(20.0F);
        layout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
        layout.setMarginHorizontal(margin);
        layout.setMarginVertical(margin);
    }

    // Inflates rows of three option buttons for the custom purchase groups
    private static List<View> buildCustomButtons(Activity activity, MultiGroupBean bean, String chapterId,
                                                 List<View> optionViews, View.OnClickListener listener) {
        CustomBean custom = bean.getDown().getCustom();
        List<View> rows = new ArrayList<>();
        if (custom == null) {
            return rows;
        }
        List<GroupBean> groups = custom.getList();
        OtherBean other = custom.getOther();
        int index = 0;
        int count;
        if (groups != null) {
            count = groups.size();
        } else {
            count = 0;
        }
        if (other != null) {
            count++;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Rounds up, so 4 entries give (4 + 2) / 3 = 2 rows and 6 slots, and slots 4 and 5 are
        // hidden.
        int rowCount = (count + 2) / 3;
        for (int row = 0; row < rowCount; row++) {
            View rowView = inflater.inflate(R.layout.chapter_buy_option_row, null);
            if (row != 0) {
                rowView.setPadding(rowView.getPaddingLeft(), Utils.dipToPx(15.0F), rowView.getPaddingRight(),
                        rowView.getPaddingBottom());
            }
            rows.add(rowView);
            optionViews.add(rowView.findViewById(R.id.charge_option_1));
            optionViews.add(rowView.findViewById(R.id.charge_option_2));
            optionViews.add(rowView.findViewById(R.id.charge_option_3));
        }
        int slotCount = rowCount * 3;
        for (int i = count; i < slotCount; i++) {
            optionViews.get(i).setVisibility(View.INVISIBLE);
        }
        if (groups != null) {
            for (; index < groups.size(); index++) {
                View optionView = optionViews.get(index);
                GroupBean group = groups.get(index);
                Button button = bindBuyButton(optionView, group);
                button.setTag(group);
                button.setTag(R.id.tag_image_url, Utils.appendUrlParam(bean.getUser().getBuyUrl(), "chpid", chapterId)
                        + (group.getFreeNum() + group.getChargeNum()));
                button.setOnClickListener(listener);
                // The first group starts selected, and tapping it fills the footer and buy button
                // before the user acts.
                if (index == 0) {
                    button.setSelected(true);
                    listener.onClick(button);
                }
            }
        }
        // The other entry takes the slot right after the groups; its OtherBean tag makes
        // ChapterOptionClickListener open the custom count view. Its discount must be non-null,
        // because equals is called on it.
        if (other != null) {
            View optionView = optionViews.get(index);
            Button button = (Button) optionView.findViewById(R.id.gift_box_confirm);
            button.setText(other.getTitle());
            if (!other.getDiscount().equals("-1")) {
                ((ChapterDiscountTip) optionView.findViewById(R.id.image)).setDiscountText(other.getDiscount());
            }
            button.setTag(other);
            button.setOnClickListener(listener);
        }
        return rows;
    }

    /**
     * The tags written by ChapterOptionClickListener and createBuyLayout select the path: the
     * R.id.tag value "recharge" with a ResultMessage, the plain tag "free", or a GroupBean with a
     * URL under tag_image_url.
     */
    private View.OnClickListener createButtonListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced by the view's hash with a 1000 window.
                if (!Utils.canClick(v.hashCode(), 1000)) {
                    return;
                }
                Object tag = v.getTag();
                if ("recharge".equals(v.getTag(R.id.tag))) {
                    Analytics.onEvent(activity, "confirmBuyPopup_rechargeBtn_click");
                    if (tag instanceof ResultMessage) {
                        ChapterPayUtils.startRecharge(activity, (ResultMessage) tag, false);
                    }
                } else if ("free".equals(tag)) {
                    // Both the free and the purchase paths remove the listener, so a dialog build
                    // sends at most one action from this button.
                    v.setOnClickListener(null);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showWaiting(false, 0);
                        sendDownloadBroadcast();
                    }
                    actionListener.onAction(BuyActionHandler.FREE, null, null, false);
                } else {
                    v.setOnClickListener(null);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showWaiting(false, 0);
                        sendDownloadBroadcast();
                    }
                    GroupBean item = (GroupBean) tag;
                    // A null tag or a group with no charged chapters is sent as FREE instead of
                    // PURCHASE.
                    if (item != null && item.getChargeNum() != 0) {
                        actionListener.onAction(BuyActionHandler.PURCHASE, v.getTag(R.id.tag_image_url).toString(), null, false);
                    } else {
                        actionListener.onAction(BuyActionHandler.FREE, null, null, false);
                    }
                }
            }
        };
    }

    /**
     * Maps a percentage to one of nine icons by truncating pro / 12.5: 10 gives 0, 50 gives 4 and
     * 100 gives 8; values from 112.5 up and negatives that round below 0 fall to the default icon
     * 0.
     */
    private int getProgressIcon(int pro) {
        switch ((int) (pro / 12.5)) {
            case 1:
                return R.drawable.batch_download_progress_1;
            case 2:
                return R.drawable.batch_download_progress_2;
            case 3:
                return R.drawable.batch_download_progress_3;
            case 4:
                return R.drawable.batch_download_progress_4;
            case 5:
                return R.drawable.batch_download_progress_5;
            case 6:
                return R.drawable.batch_download_progress_6;
            case 7:
                return R.drawable.batch_download_progress_7;
            case 8:
                return R.drawable.batch_download_progress_8;
            default:
                return R.drawable.batch_download_progress_0;
        }
    }

    public void setBuyListener(BuyStateListener buyListener) {
    }

    /**
     * Sends the literal action type 5 with the URL; isLastOnePage is true when ChapterPayUtils
     * reports no more pages.
     */
    public void requestPurchase(String url) {
        if (actionListener != null) {
            actionListener.onAction(5, url, null, !ChapterPayUtils.hasMorePages());
        }
    }

    // Send Purchase Request
    private void requestSalePurchase(String url, ROChapterActivity.PurchaseParams _params, boolean isLastOnePage) {
        if (!TextUtils.isEmpty(url)) {
            dismissDialog();
            if (NetworkUtils.isNetworkAvailable()) {
                if (null != actionListener) {
                    actionListener.onAction(BuyActionHandler.PURCHASE, url, _params, isLastOnePage);
                } else {
                    if (null != activity && activity instanceof TextViewerActivity) {
                        ((TextViewerActivity) activity).openBookWithPath(url);
                    }
                }
            } else {
                ToastUtil.show(R.string.network_unavailable);
                if (null != activity && activity instanceof TextViewerActivity) {
                    ((TextViewerActivity) activity).finishIfReaderNotReady();
                }
            }
        }
    }

    public void requestBatchRefresh() {
        if (actionListener != null) {
            actionListener.onAction(BuyActionHandler.REFRESH, null, null, !ChapterPayUtils.hasMorePages());
        }
    }

    // Click on the sale purchase button
    public void onSaleClick(View v, ROChapterActivity.PurchaseParams _params) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof SaleBean.SaleInfo) {
            String href = ((SaleBean.SaleInfo) tag).getHref();
            requestSalePurchase(href, _params, !ChapterPayUtils.hasMorePages());
        }
    }

    public String getBookId() {
        return bookId;
    }


    /**
     * The value goes in arg1 of a 1400 message and is applied on messageHandler's thread.
     */
    public void setProgress(int pro) {
        if (messageHandler != null) {
            messageHandler.sendMessage(messageHandler.obtainMessage(1400, pro, 0));
        }
    }

    public void setDownloadCallback(BookDownloadDialog downloadCallback) {
        this.downloadCallback = downloadCallback;
    }


    /**
     * The TROChapterActivity check comes first, so such an activity is finished rather than sent
     * to closePage.
     */
    private void closeChapterPage() {
        if (activity != null && activity instanceof TROChapterActivity) {
            activity.finish();
        } else if (activity instanceof ROChapterActivity) {
            ((ROChapterActivity) activity).closePage();
        }
    }

    /**
     * Clamps to 0..100 before formatting: -5 shows 0 and 130 shows 100.
     */
    private String formatProgressText(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        int value = progress > 100 ? 100 : progress;
        return ApplicationInit.baseContext.getString(R.string.batch_download_progress, "" + value);
    }

    private View.OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Debounced by view hash with a 1000 window, and only proceeds with a network
            // connection.
            if (Utils.canClick(v.hashCode(), 1000)) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(R.string.network_unavailable);
                    return;
                }
                // Set before login starts so the account change that follows can show the
                // updated-account toast, which it does only while a pending option exists.
                pendingLogin = true;
                // Turn on Login Interface
                AccountManager.getInstance().startLogin(true);
            }
        }
    };

    private void registerUserListener() {
        AccountManager.getInstance().addListener(userInfoListener);
    }

    public void updateProgress(boolean success) {
        if (messageHandler != null) {
            // Wraps the flag in a LoadResult because 1300 reads success from message.obj.
            messageHandler.sendMessage(messageHandler.obtainMessage(1300, new LoadResult(success)));
        }
    }

    public void setStateListener(DismissCallback dislistener) {
    }

    // Copies the balance from the response into the cached user info
    private void syncUserCoin(MultiGroupBean.UserBean money) {
        if (money != null) {
            UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                userInfo.setUserPandaCoin(money.getBalance());
                userInfo.setUserPandaGiftCoin(money.getGift());
            }
        }
    }

    /**
     * Reuses oldView when given, and leaves a recycled view's visibility unchanged when the item
     * is null.
     */
    private TagAdapter createTagAdapter(ArrayList<String> tagList) {
        return new TagAdapter(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, View oldView, Object item) {
                TextView tv;
                if (oldView == null) {
                    tv = (TextView) activity.getLayoutInflater().inflate(R.layout.chapter_buy_tag, parent, false);
                } else {
                    tv = (TextView) oldView;
                }
                if (item != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(item.toString());
                }
                return tv;
            }
        };
    }

    /**
     * Wraps the pay URL as the single PayItem of a failed ResultMessage with fixed codes, the form
     * ChapterPayUtils.startRecharge takes.
     */
    ResultMessage buildRechargeMessage(String pageUrl, String payUrl) {
        ResultMessage failMessage = new ResultMessage(-12);
        failMessage.setErrorCode("10001");
        failMessage.setPageUrl(pageUrl);
        PayItem makeup = new PayItem(null, null, payUrl, false, 0);

        ArrayList<PayItem> payList = new ArrayList<>();
        payList.add(makeup);
        failMessage.setPayItems(payList);
        return failMessage;
    }

    /**
     * The constants name the action types sent to onAction; requestPurchase also sends the literal
     * 5, which has no constant here.
     */
    public interface BuyActionHandler {

        static int FREE = 0;
        static int REFRESH = 3;
        static int PURCHASE = 4;


        void onAction(int type, String param, ROChapterActivity.PurchaseParams params, boolean isLastOnePage);

        void onRefresh();
    }

    /**
     * Holds the dialog's view layers as a stack; the first entry is the base scroll wrapper and
     * later entries are custom views pushed over it.
     */
    class BackKeyHandler implements DialogInterface.OnKeyListener {

        private boolean pressed = false;

        private LinkedList<View> views = new LinkedList<>();

        public void pushView(View view) {
            views.addLast(view);
        }

        public void removeLastView() {
            views.removeLast();
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The DOWN sets pressed, so a back UP acts only after this dialog has seen the
            // matching DOWN.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                pressed = true;
            }
            if (pressed) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    pressed = false;
                    // A disabled BaseActivity gets false, leaving the back key to its default
                    // handling.
                    if (activity instanceof BaseActivity && !((BaseActivity) activity).isEnable()) {
                        return false;
                    }
                    // At least two entries are needed, so the base layer is never popped; with one
                    // entry, back falls through to the dialog's default, which cancels it.
                    if (views.size() > 1) {
                        // Debounced by key code with a 600 window; extra presses are consumed
                        // without popping.
                        if (!Utils.canClick(keyCode, 600)) {
                            return true;
                        }
                        View removeView = views.removeLast();
                        View view = views.getLast();
                        if (removeView.getParent() != null) {
                            // Only the custom view owns a panel, so popping it clears customPanel
                            // before the animation moves back to the previous layer.
                            customPanel = null;
                            Utils.hideKeyboard(activity);
                            Utils.animateBack(view, removeView, new BackKeyHandlerCallback(this, view, removeView));
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        public void clearViews() {
            views.clear();
        }
    }

    public interface BuyStateListener {
    }


    public interface DismissCallback {
    }


    /**
     * Carries the success flag through Message.obj for code 1300.
     */
    private class LoadResult {

        public boolean success;

        public LoadResult(boolean success) {
            this.success = success;
        }
    }

    /**
     * A Handler used as a debounce timer for the custom count view: startProgress stores the count
     * and sends message 1 after 300 ms, and handleMessage fetches the price for the stored count
     * and updates the labels and button. It also reads the static currentGroupBean for discounts
     * and buy type.
     */
    static class CustomBuyPanel extends Handler {
        private final OtherBean other;
        /**
         * The chapter count last passed to startProgress, or 0 after resetPanel; it is appended to
         * the price URL and to the purchase URL.
         */
        private int progress;
        private String chapterPayId;
        private TextView summaryText;
        private View footer;
        private TextView freeText;
        private TextView chargeText;
        private TextView balanceText;
        private TextView button;
        private TagFlowLayout tagLayout;
        private ArrayList<String> tags;
        private TagAdapter tagAdapter;
        /**
         * Coins and gift coins from the account, plus the shortfall computed by refreshButton when
         * the price exceeds their sum.
         */
        private long balance, giftCoin, shortage;
        private Context context;
        private boolean affordable;
        private String bookId;
        private final TextView discountText;
        private TextView originalPrice;
        private TextView priceText;
        private int freeNum;
        private TextView buyTypeView, freeBadge, chargeIcon;
        private String sourceId;

        /**
         * Looks up all labels inside the custom view's scroll; the field named footer holds the
         * refresh icon. The price starts at 0 with no struck original price.
         */
        public CustomBuyPanel(Context context, View parentView, OtherBean other, String bookId, String chapterPayId, String sourceId) {
            this.context = context;
            this.other = other;
            this.summaryText = (TextView) parentView.findViewById(R.id.batch_buy_total);
            this.freeText = (TextView) parentView.findViewById(R.id.batch_buy_free_count);
            this.chargeText = (TextView) parentView.findViewById(R.id.batch_buy_charge_count);
            this.chargeIcon = (TextView) parentView.findViewById(R.id.batch_buy_coin_icon);
            this.balanceText = (TextView) parentView.findViewById(R.id.batch_buy_balance);
            this.buyTypeView = (TextView) parentView.findViewById(R.id.buy_balance_detail);
            this.footer = parentView.findViewById(R.id.buy_refresh_icon);
            this.tagLayout = (TagFlowLayout) parentView.findViewById(R.id.batch_buy_tags);
            this.discountText = (TextView) parentView.findViewById(R.id.buy_discount);
            tags = new ArrayList<>();
            tagAdapter = createTagAdapter(tags);
            tagLayout.setAdapter(tagAdapter);

            this.originalPrice = (TextView) parentView.findViewById(R.id.buy_price);
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.getPaint().setAntiAlias(true);
            this.priceText = (TextView) parentView.findViewById(R.id.batch_buy_price);
            this.freeBadge = (TextView) parentView.findViewById(R.id.batch_buy_free_tip);
            originalPrice.setVisibility(View.GONE);
            priceText.setText(context.getString(R.string.reader_coin_amount, 0));
            this.bookId = bookId;
            this.chapterPayId = chapterPayId;
            this.sourceId = sourceId;

            UserInfoBean info = AccountManager.getInstance().getUserInfo();
            if (info != null) {
                balance = info.getUserPandaCoin();
                giftCoin = (long) info.getUserPandaGiftCoin();
            }
        }

        public int getProgress() {
            return progress;
        }

        public long getShortage() {
            return shortage;
        }

        public boolean isAffordable() {
            return affordable;
        }

        /**
         * Acts only once a price response has tagged the button with a GroupBean. Example: price
         * 150 with 100 coins and 20 gift coins sets shortage to 30, shows the recharge text and
         * makes the panel unaffordable; a chargeNum of 0 is always affordable.
         */
        public void refreshButton() {
            if (button == null) {
                return;
            }
            if (!(button.getTag() instanceof GroupBean)) {
                return;
            }
            UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                balance = userInfo.getUserPandaCoin();
                giftCoin = (long) userInfo.getUserPandaGiftCoin();
                balanceText.setText(ApplicationInit.baseContext.getString(R.string.buy_balance_coins_gift, balance, (int) giftCoin));
            }
            GroupBean item = (GroupBean) button.getTag();
            int chargeNum = item.getChargeNum();
            int price = item.getBookPrice();
            if (chargeNum == 0) {
                button.setText(R.string.cartoon_download_enter_count);
                affordable = true;
            } else {
                if (price <= balance + giftCoin) {
                    affordable = true;
                    button.setText(price == 0 ? R.string.cartoon_download_enter_count : R.string.batch_buy_now);
                } else {
                    shortage = price - (balance + giftCoin);
                    button.setText(R.string.batch_buy_recharge);
                    affordable = false;
                }
            }
        }

        /**
         * The button and refresh icon stay disabled or hidden until the first price response.
         */
        public void bindButton(TextView button) {
            this.button = button;
            button.setEnabled(false);
            footer.setVisibility(View.INVISIBLE);
        }

        public void resetPanel() {
            this.progress = 0;
            originalPrice.setVisibility(View.GONE);
            freeText.setText("");
            chargeText.setVisibility(View.INVISIBLE);
            freeBadge.setVisibility(View.GONE);

            priceText.setText(context.getString(R.string.reader_coin_amount, 0));
            chargeIcon.setVisibility(View.INVISIBLE);
            summaryText.setText(context.getString(R.string.batch_buy_total_chapters, other.getChargeNum() + other.getFreeNum()));
            tagLayout.setVisibility(View.INVISIBLE);
            summaryText.setVisibility(View.VISIBLE);
            this.button.setEnabled(false);
            // Cancels any pending price request, so a response for cleared text is not fetched.
            this.removeMessages(1);
        }


        @Override
        public void handleMessage(Message msg) {
            new AsyncTask<Object, Object, ApiResponse>() {

                @Override
                protected ApiResponse doInBackground(Object... params) {
                    String url = UrlBuilder.appendCommonParams(other.getUrl() + progress);
                    byte[] data = NetworkUtils.getInstance().getBytes(url, -1);
                    // One retry on null, as in showBuyDialog.
                    if (data == null)
                        data = NetworkUtils.getInstance().getBytes(url, -1);
                    if (data != null) {
                        String result = new String(data);
                        return new ApiResponse(result);
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ApiResponse response) {
                    if (response == null) {
                        ToastUtil.show(R.string.cartoon_download_price_failed);
                        return;
                    }
                    int apiCode = response.getCode();
                    // The same code that triggers the whole-book path in showBuyDialog only shows
                    // a toast here.
                    if (apiCode == 10004) {
                        ToastUtil.show(R.string.cartoon_download_whole_book_only);
                    } else if (apiCode == 0 && !TextUtils.isEmpty(response.getData())) {
                        MultiGroupCustomBean custom = MultiGroupCustomBean.getIns(response.getData());

                        if (custom == null || custom.getCustom() == null) {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtil.show(R.string.network_unavailable);
                            } else {
                                ToastUtil.show(R.string.cartoon_download_price_failed);
                            }
                            return;
                        }
                        GroupBean item = custom.getCustom();
                        if (item == null) {
                            return;
                        }
                        // The same label rules as bindDiscountText, but vip10 and the discount
                        // type come from the static currentGroupBean.
                        if (item.getBookDiscount() != null && !item.getBookDiscount().isEmpty()) {
                            String orJb = item.getBookDiscount();
                            DownBean down = currentGroupBean.getDown();
                            if (down != null) {
                                discountText.setVisibility(View.VISIBLE);
                                if (currentGroupBean.getDown().getVip10() > 0) {
                                    if (currentGroupBean.getDown().getDiscount_type() == 1 || currentGroupBean.getDown().getDiscount_type() == 3) {
                                        discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_discount, 0, 0, 0);
                                        orJb = "会员" + item.getBookDiscount();
                                        discountText.setText(orJb);
                                    } else if (currentGroupBean.getDown().getDiscount_type() == 2) {
                                        discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                                        discountText.setText(orJb);
                                    } else {
                                        discountText.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (currentGroupBean.getDown().getVip10() == 0 && currentGroupBean.getDown().getDiscount_type() == 2) {
                                        discountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                                        discountText.setText(orJb);
                                    } else {
                                        discountText.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                discountText.setVisibility(View.GONE);
                            }
                        } else {
                            discountText.setVisibility(View.GONE);
                        }
                        boolean emptyDiscount = TextUtils.isEmpty(item.getDiscount());
                        // With an empty discount, the tag layout is hidden yet still given one
                        // fixed entry, so it never holds stale discount text.
                        if (emptyDiscount) {
                            tagLayout.setVisibility(View.INVISIBLE);
                            tags.clear();
                            tags.add("占位");
                            tagAdapter.notifyDataChanged();
                        } else {
                            tagLayout.setVisibility(View.VISIBLE);
                            tags.clear();
                            tags.add(item.getDiscount());
                            tagAdapter.notifyDataChanged();
                        }
                        long price = item.getBookOriPrice();
                        long discountPrice = item.getBookPrice();
                        String yuanbi = context.getString(R.string.coin_suffix);
                        // Equal prices show one value; otherwise the original is shown struck
                        // through next to the discounted value, both with the coin suffix.
                        if (price == discountPrice) {
                            priceText.setText(price + yuanbi);
                            originalPrice.setVisibility(View.GONE);
                        } else {
                            originalPrice.setVisibility(View.VISIBLE);
                            originalPrice.setText(price + yuanbi);
                            priceText.setText(discountPrice + yuanbi);
                        }
                        if (item.getFreeNum() > 0) {
                            freeBadge.setVisibility(View.VISIBLE);
                        } else {
                            freeBadge.setVisibility(View.GONE);
                        }

                        // Show according to user type
                        if (currentGroupBean != null && currentGroupBean.getUser().getBuyType() == 1) {
                            buyTypeView.setVisibility(View.VISIBLE);
                        } else {
                            buyTypeView.setVisibility(View.INVISIBLE);
                        }
                        freeNum = item.getFreeNum();
                        int cNum = item.getChargeNum();
                        freeText.setText(ApplicationInit.baseContext.getString(R.string.reader_buy_count, freeNum));
                        chargeText.setText(ApplicationInit.baseContext.getString(R.string.reader_buy_count, cNum));

                        boolean show = cNum != 0;
                        chargeText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                        chargeIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                        button.setEnabled(true);
                        footer.setVisibility(View.VISIBLE);
                        // Tagging the button with the priced group lets refreshButton and the
                        // confirm listener in createBuyView read it.
                        button.setTag(custom.getCustom());
                        refreshButton();
                    } else {
                        ToastUtil.show(R.string.cartoon_download_price_failed);
                    }
                }
            }.execute();
        }

        /**
         * Repeating the same count does nothing. Each new count cancels the pending request, so
         * typing 1 and then 12 within 300 ms fetches only 12.
         */
        public void startProgress(int count) {
            if (this.progress == count) {
                return;
            }
            this.summaryText.setText(context.getString(R.string.batch_buy_total_chapters, other.getChargeNum() + other.getFreeNum()));
            this.summaryText.setVisibility(View.INVISIBLE);
            this.removeMessages(1);
            this.progress = count;
            this.originalPrice.setVisibility(View.GONE);

            this.priceText.setText(R.string.batch_buy_price_loading);
            this.button.setEnabled(false);

            long delayMillis = 300;
            this.sendEmptyMessageDelayed(1, delayMillis);
        }

        private TagAdapter createTagAdapter(ArrayList<String> tags) {
            return new TagAdapter(tags) {
                @Override
                public View getView(FlowLayout parent, int position, View oldView, Object t) {
                    TextView tv;
                    if (oldView == null) {
                        // The context must be an Activity, since its layout inflater is used.
                        tv = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.chapter_buy_tag, parent, false);
                    } else {
                        tv = (TextView) oldView;
                    }
                    if (t != null) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(t.toString());
                    }
                    return tv;
                }
            };
        }
    }

    public interface ChapterMenuListener {
        void onDownloadRequested();

        void onStateChanged(boolean show);

        void onShown();
    }
}
