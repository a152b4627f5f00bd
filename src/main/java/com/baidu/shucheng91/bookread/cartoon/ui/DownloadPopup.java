/*
 * Bottom popup where a reader picks how many comic chapters to download or buy, then either queues
 * free chapters locally or sends a paid download request. The caller sets book info and a
 * callback, then calls show, which fetches the group and price data first. The window is built and
 * shown only after that reply arrives, through the main-thread handler. Three panels share one
 * root: a preset list, a custom list and a typed count. The field mode records which panel is
 * showing, and selectedCount plus the chosen GroupBean decide which download path the action
 * button takes. A user-info listener stays registered while the popup is open, so balance changes
 * redraw the price button.
 */
package com.baidu.shucheng91.bookread.cartoon.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.netprotocol.MultiGroupCustomBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.view.radiobutton.NestRadioGroup;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.cartoon.CartoonActivity;
import com.baidu.shucheng91.bookread.cartoon.common.CartoonDialog;
import com.baidu.shucheng91.bookread.cartoon.common.ChapterLoader;
import com.baidu.shucheng91.bookread.cartoon.common.DownloadCallback;
import com.baidu.shucheng91.bookread.cartoon.download.DownloadQueue;
import com.baidu.shucheng91.bookread.cartoon.download.DownloadStatus;
import com.baidu.shucheng91.bookread.cartoon.download.DownloadTask;
import com.baidu.shucheng91.bookread.cartoon.ui.chapter.CartoonChapterInfo;
import com.baidu.shucheng91.bookread.cartoon.util.CartoonErrorHandler;
import com.baidu.shucheng91.bookread.cartoon.util.CartoonNetworkUtils;
import com.nd.android.pandareader.util.DisplayUtils;
import com.baidu.shucheng91.common.BookDownloadDialog;
import com.baidu.shucheng91.common.DialogHelper;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.FavoriteManager;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ZoneLoadUtils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import cn.computron.stat.Analytics;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DownloadPopup extends PopupWindow {
    /**
     * Gets onSuccess and onError from paid requests and decides through canDownload whether free
     * chapters are queued. The error path and downloadChapters use it without a null check, so
     * setDownloadCallback must be called before the action button can be pressed.
     */
    private DownloadCallback downloadCallback;
    /**
     * Told to close whenever the popup dismisses itself, and also when loading the group data
     * fails, even though the window was never shown.
     */
    private CartoonDialog.Dismissible dismissCallback;
    private LinearLayout inputLayout;
    private EditText countInput;
    /**
     * Kept so setupCountInput can remove the previous watcher before adding a new one. Otherwise
     * reopening the count panel would stack watchers, and one keystroke would fire several price
     * requests.
     */
    private TextWatcher countWatcher;
    private TextView totalCountText;
    private View refreshIcon;
    private View refreshButton;
    private TextView freeCountText;
    private TextView chargeCountText;
    private TextView priceText;
    private TextView balanceText;
    private TextView giftHintText;
    /**
     * The sign picks the path in startDownload. A negative value sends a free download starting at
     * the current chapter. Zero or a positive value is passed as the chapter count of a paid
     * request, except that mode 256 with no free chapters always goes free. For example, a custom
     * item with 20 free and 0 charged chapters stores -20.
     */
    private int selectedCount;
    /**
     * Panel in view: 256 is the preset list, 512 the custom list and 768 the typed-count input.
     * The back button and startDownload branch on these values.
     */
    private int mode = 256;
    /**
     * Ancestor of the anchor that showMask picks to host the dimming mask. It stays null when no
     * ancestor is large enough, and then no mask is added or removed.
     */
    private ViewGroup parentGroup;
    private Context context;
    private View maskView;
    private FrameLayout rootView;
    private FrameLayout pricePanelContainer;
    private PanelAdapter normalPanel;
    private PanelAdapter customPanel;
    private View divider;
    private Button actionButton;
    private String bookId;
    private String bookName;
    private String chapterId;
    /**
     * Set by show so that the data callback opens the window only after a show was requested.
     */
    private boolean showRequested = false;
    /**
     * Cleared by show and set by the first user-info change while the popup is showing. A later
     * change that arrives after the popup has closed then unregisters the listener.
     */
    private boolean refreshPending = false;
    /**
     * Server data for the book: the down groups (all, free, custom) and the user's balance, buy
     * type and buy URL. It is null until loadGroupData succeeds, and updateUserCoins changes its
     * user part in place.
     */
    private MultiGroupBean multiGroupBean;
    /**
     * Send time of the newest custom-price reply applied so far. Handler message 3 drops any reply
     * sent earlier, so a slow reply for an old count cannot overwrite a newer one.
     */
    private long lastPostTime;
    private View anchorView;
    /**
     * Keeps the balance shown on screen in step with account changes, for example after the
     * refresh button or a recharge.
     */
    private UserInfoChangeListener userInfoListener = new UserInfoChangeListener() {

        @Override
        public void onUserInfoChange(UserInfoBean userInfo) {
            super.onUserInfoChange(userInfo);
            // When the popup is not showing, the listener only detaches itself, and only if it has
            // already handled a change.
            if (DownloadPopup.this == null || !DownloadPopup.this.isShowing()) {
                if (refreshPending) {
                    AccountManager.getInstance().removeListener(this);
                }
                return;
            }

            refreshPending = true;
            if (!UserSession.isLogin()) {
                ToastUtil.showToast("请先登录");
                return;
            }
            if (userInfo != null) {
                // The new coins are written into multiGroupBean first, so later updateButton calls
                // that read the bean see the current balance.
                final long balance = userInfo.getUserPandaCoin();
                final long gift = (int) userInfo.getUserPandaGiftCoin();
                updateUserCoins(balance, gift);
                ((Activity)context).runOnUiThread(
                        new Runnable() {
                            // Stops the refresh spinner started by the refresh button. Its
                            // infinite rotation runs until this point.
                            @Override
                            public void run() {
                                if (refreshIcon != null) {
                                    refreshIcon.clearAnimation();
                                }

                                if(userInfo != null) {
                                    setBalance(balance, gift);
                                }
                            }
                        });

                ((Activity)context).runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (actionButton != null) {
                                    Object tag = actionButton.getTag();
                                    if (tag != null && (tag instanceof ButtonTag)) {
                                        ButtonTag t = (ButtonTag)tag;
                                        // Redraws the button from the ButtonTag that updateButton
                                        // stored last, changing only the balance, so the selected
                                        // group's counts and prices stay as they were.
                                        updateButton(t.freeNum, t.chargeNum, t.originalPrice, t.price, userInfo.getUserPandaCoin(), t.buyType);
                                    }
                                }
                            }
                        });
            }
        }
    };

    /**
     * Runs on the main looper, so work posted from background threads can touch views. Message 1
     * builds and shows the window, 2 closes it after a successful purchase, and 3 applies a
     * custom-count price reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Activity activity = (Activity) context;
                    // The reply can arrive after the activity has started finishing. In that case
                    // nothing is shown, and the listener added in loadGroupData is removed.
                    if (activity != null && !activity.isFinishing()) {
                        initViews();
                        if (parentGroup != null && maskView != null) {
                            parentGroup.addView(maskView);
                        }
                        // Anchored at the bottom and centred horizontally; the animation style set
                        // in initViews handles the entry.
                        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        AccountManager.getInstance().removeListener(userInfoListener);
                    }
                    break;
                case 2:
                    // The R.id.tag slot holds the charged-chapter count last set by updateButton.
                    // The success toast appears only when chapters were actually bought, not for a
                    // zero-charge result.
                    if (actionButton != null && actionButton.getTag(R.id.tag) instanceof Integer
                            && (int) actionButton.getTag(R.id.tag) > 0) {
                        Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;

                case 3:
                    Object tag = msg.obj;
                    // arg1 carries the count the request was sent for. If the user has typed
                    // something else since, the reply is stale and dropped before it can show a
                    // price for the wrong count.
                    if (countInput != null && tag != null) {
                        MultiGroupBean.GroupBean bean = (MultiGroupBean.GroupBean)tag;
                        //判断当前输入框中和后台返回的是否是同一个值
                        if (!countInput.getText().toString().equals(msg.arg1 + "")) {
                            return;
                        }
                    }

                    long postTime = msg.getData().getLong("POSTTIME", 0);
                    // For example, replies sent at 100 ms and 200 ms may arrive in reverse order.
                    // The 200 ms reply sets lastPostTime to 200, and the later 100 ms one fails
                    // this test.
                    if (postTime > lastPostTime) {
                        lastPostTime = postTime;
                        int buyType = 1;
                        // -1 means the balance is unknown. updateButton then leaves the balance
                        // text unchanged for buy types 1 and 3.
                        int balance = -1;
                        if(multiGroupBean != null && multiGroupBean.getUser() != null) {
                            buyType = multiGroupBean.getUser().getBuyType();
                            balance = multiGroupBean.getUser().getBalance();
                        }
                        MultiGroupBean.GroupBean bean = (MultiGroupBean.GroupBean)tag;
                        updateButton(bean.getFreeNum(), bean.getChargeNum(), bean.getBookOriPrice(), bean.getBookPrice(),
                                balance, buyType);
                    }
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-enables the button on every click. Choosing "custom amount" in the custom list
            // disables it until a count is typed.
            setButtonEnabled(actionButton, true);
            switch (v.getId()) {
                case R.id.download_popup_back:
                    // Back steps up one level: from the custom list to the presets, and from the
                    // typed count to the custom list, hiding the keyboard first.
                    if (mode == 512) {
                        showNormalPanel();
                    }
                    else if (mode == 768) {
                        Utils.hideSoftKeyboard(countInput);
                        showCustomPanel();
                    }
                    break;
                case R.id.download_popup_action:
                    AccountManager.getInstance().checkLogin(
                            (BaseActivity) context,
                            new AccountManager.LoginCallback() {
                                @Override
                                public void onLoggedIn() {
                                    if (!CartoonNetworkUtils.isNetworkAvailable(context)) {
                                        ToastUtil.showToast(context, R.string.network_unavailable);
                                        return;
                                    }
                                    // Blocks a second download of the same book while one is still
                                    // running; downloadChapters sets that flag through
                                    // DownloadQueue.
                                    if (DownloadStatus.isDownloading(bookId)) {
                                        ToastUtil.showToast("此书正在下载...");
                                        return;
                                    }
                                    startDownload();
                                }

                                @Override
                                public void onNotLoggedIn(boolean canceled) {
                                    if (context instanceof BaseActivity) {
                                        LoginActivity.start(context);
                                    }
                                }
                            });
                    break;
                case R.id.download_popup_refresh:
                    if (!CartoonNetworkUtils.isNetworkAvailable(context)) {
                        ToastUtil.showToast(context, R.string.network_unavailable);
                        return;
                    }
                    // Only marks the account as refreshing and starts the spinner here. The
                    // balance text and the spinner are updated later, in userInfoListener, when
                    // the account reports new user info.
                    AccountManager.getInstance().setRefreshing(true);
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.buy_balance_rotate);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setFillAfter(false);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.RESTART);
                    anim.setDuration(2000);
                    if (refreshIcon != null) {
                        refreshIcon.startAnimation(anim);
                    }
                    break;
            }
        }
    };

    /**
     * Fills the screen width and wraps its height. Panel contents are built later, in initViews,
     * once group data exists.
     */
    public DownloadPopup(Context context, CartoonDialog.Dismissible dismissCallback) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.dismissCallback = dismissCallback;

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Adjust-resize lets the window move up when the keyboard opens for the count input.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void dismiss() {
        AccountManager.getInstance().removeListener(userInfoListener);
        Utils.hideSoftKeyboard(countInput);
        super.dismiss();
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (parentGroup != null && maskView != null) {
                        parentGroup.removeView(maskView);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        if (dismissCallback != null) {
            dismissCallback.dismiss();
        }
    }

    /**
     * Slides the root down by its own height and back up over 500 ms. The panel switches post
     * their changes at 250 ms, so the contents swap while the panel is fully lowered.
     */
    private void animateRootSlide() {
        if (rootView != null) {
            AnimatorSet set = new AnimatorSet();

            ObjectAnimator slide = ObjectAnimator.ofFloat(rootView, "translationY", 0f, rootView.getHeight(),
                    0f);
            set.setDuration(500);
            set.play(slide);
            set.start();
        }
    }

    // 开始下载
    private void startDownload() {
        // Preset list whose panel reports no free chapters: the whole book is queued free from the
        // first chapter (null start id). The count is zeroed because selectedCount is not used on
        // this path.
        if (mode == 256 && !normalPanel.hasFreeChapters()) {
            selectedCount = 0;
            downloadWithCheck(null);
            return;
        } else if (mode == 768) {
            // In count-input mode the typed text wins over any earlier list choice. Empty input
            // becomes -1, which the check below rejects with a toast.
            if (!TextUtils.isEmpty(countInput.getText().toString())) {
                selectedCount = Integer.valueOf(countInput.getText().toString());
            } else {
                selectedCount = -1;
            }

        }

        if (mode == 768 && selectedCount == -1) {
            Toast.makeText(context, "下载的章节数不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // A negative count, set by a custom item with no charged chapters, means a free download
        // starting at the current chapter. Zero or more goes to the paid request.
        if (selectedCount < 0) {
            selectedCount = 0;
            downloadWithCheck(chapterId);
        } else {
            requestDownload();
        }
    }

    /**
     * Picks the free-chapter total from the all group when the server sent one. Otherwise it uses
     * the free group, and returns 0 when neither exists. downloadChapters refuses to start when
     * this is 0.
     */
    private int getFreeCount() {
        // 免费章节总数
        int freeCount = 0;
        if (multiGroupBean != null && multiGroupBean.getDown() != null
                && multiGroupBean.getDown().getAll() != null) {//全书服务中的分组中的免费章节总数
            freeCount = multiGroupBean.getDown().getAll().getFreeNum();
        } else if (multiGroupBean != null && multiGroupBean.getDown() != null
                && multiGroupBean.getDown().getAll() == null
                && multiGroupBean.getDown().getFree() != null) {//免费服务中的免费章节数量
            freeCount = multiGroupBean.getDown().getFree().getFreeNum();
        }

        return freeCount;
    }

    /**
     * Upper limit for the typed count. With custom groups it is the charged plus free size of the
     * last group in the list. With only the free group it is the free total minus what the current
     * chapter record says is already downloaded; for example, 30 free with 12 downloaded gives 18.
     * Otherwise it is 0.
     */
    private int getAvailableCount() {
        // 当前用户下载过的章节数
        int downloadedCount = 0;
        // 免费章节总数
        int chapterZ = 0;
        if (multiGroupBean != null && multiGroupBean.getDown() != null
                && multiGroupBean.getDown().getCustom() != null
                && multiGroupBean.getDown().getCustom().getList() != null) {//使用自定义服务计算出本次章节最大下载量
            List<MultiGroupBean.GroupBean> list = multiGroupBean.getDown().getCustom().getList();
            // Relies on the custom list being ordered so that its last group is the largest one on
            // offer.
            MultiGroupBean.GroupBean groupBean = list.get(list.size() - 1);
            return groupBean.getChargeNum() + groupBean.getFreeNum();
        } else if (multiGroupBean != null && multiGroupBean.getDown() != null
                && multiGroupBean.getDown().getCustom() == null
                && multiGroupBean.getDown().getFree() != null) {//免费服务更新章节
            ZoneChapter chapter = FavoriteManager.findChapter(bookId, chapterId);
            if (chapter != null) {
                downloadedCount = chapter.getDownloadedCount();
            }

            chapterZ = multiGroupBean.getDown().getFree().getFreeNum();

            return chapterZ - downloadedCount;
        }

        return 0;
    }

    /**
     * Hides the header row and selects the first preset. showNormalPanel uses it on the way back
     * to the preset list.
     */
    private void hideLoadingPanel() {
        rootView.findViewById(R.id.download_popup_header).setVisibility(View.GONE);
        normalPanel.setSelectedIndex(0);
    }

    private void setupPricePanel() {
        // The custom panel is built only once. Its view is added only when the builder returns
        // data, so with no custom data the panel exists but shows nothing. The back listener is
        // bound on this first build in either case.
        if (customPanel == null) {
            customPanel = PanelAdapter.create(context);
            PriceInfoBuilder builder = new PriceInfoBuilder(multiGroupBean);

            Pair<String, Object>[] customData = builder.buildPairsOrNull();
            if (customData != null) {
                FrameLayout container = pricePanelContainer;
                PanelAdapter customPanel = this.customPanel;
                customPanel.setData(customData);
                container.addView(customPanel.getView());
            }

            rootView.findViewById(R.id.download_popup_back).setOnClickListener(clickListener);
        }
    }

    private void setupCountInput() {
        // Shows the upper limit next to the input so the user knows the allowed range.
        totalCountText.setText("" + getAvailableCount());

        if (countWatcher != null) {
            countInput.removeTextChangedListener(countWatcher);
        }
        countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {

                    setButtonEnabled(actionButton, true);
                    int count = Integer.valueOf(s.toString());
                    final int available = getAvailableCount();
                    // Input is forced into the range 1 to available. Rewriting the text runs this
                    // watcher again with the corrected value, and the cursor is moved to the end
                    // so typing can go on.
                    if (count <= 0) {
                        count = 1;
                        String text = String.valueOf(count);
                        countInput.setText(text);
                        countInput.setSelection(text.length());
                    }

                    // 超出上限时只修正输入框，请求仍按原输入值发出
                    if (count > available) {
                        String text = available + "";
                        countInput.setText(text);
                        countInput.setSelection(text.length());
                    }

                    // The request below caps the count at available again, so a value above the
                    // limit is priced at the limit. For example, typing 50 with 18 available
                    // requests 18.
                    final int newValue = count;
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Without custom groups there is nothing to price. The button just
                            // shows the count as free chapters at price 0.
                            if (multiGroupBean != null && multiGroupBean.getDown() != null
                                    && multiGroupBean.getDown().getCustom() == null
                                    && multiGroupBean.getUser() != null) {
                                int count = newValue > available ? available : newValue;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateButton(count, 0, 0, 0, multiGroupBean.getUser().getBalance(), multiGroupBean.getUser().getBuyType());
                                    }
                                });
                            } else if (multiGroupBean != null && multiGroupBean.getDown() != null
                                    && multiGroupBean.getDown().getCustom() != null
                                    && multiGroupBean.getDown().getCustom().getOther() != null) {
                                String buyUrl = multiGroupBean.getDown().getCustom().getOther().getUrl();
                                // The count is appended straight to the end of the server's custom
                                // URL before UrlBuilder adds the common parameters.
                                buyUrl += newValue > available ? available : newValue;
                                buyUrl = UrlBuilder.build(buyUrl);
                                // Taken before the blocking request, so replies are ordered by
                                // when they were sent, not by when they arrived.
                                long sendTime = System.currentTimeMillis();
                                byte[] body = NetworkUtils.getInstance().requestBytes(buyUrl, -1);
                                // A null body, for example after a network failure, is dropped
                                // without a message, and the button keeps its previous state.
                                if(body == null) {
                                    return;
                                }

                                if (body != null) {
                                    String bodyStr = new String(body);
                                    ApiResponse response = new ApiResponse(bodyStr);
                                    onCustomResult(response, sendTime, newValue);
                                }
                            }
                        }
                    });
                } else {
                    // Cleared input disables the button and blanks the counts and price instead of
                    // sending a request.
                    resetInput();
                }
            }
        };
        countInput.addTextChangedListener(countWatcher);
        // Clearing the text runs the new watcher once, so each time the count panel opens it
        // starts in the reset state.
        countInput.setText("");
    }

    /**
     * Fetches the book's group and price data with a spinner showing. Failures and error codes
     * close through dismissCallback only. Success stores the bean and, if a show was requested,
     * registers the account listener, finds the mask parent and posts message 1 to build and show
     * the window.
     */
    private void loadGroupData() {
        if (context instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) context;
            DownloadTask<MultiGroupBean> task = new DownloadTask<>();
            try {
                if (act != null)
                    act.showWaiting(false,0);
            } catch (IllegalArgumentException ignored) {
            }

            task.execute(bookId, chapterId, task.new ResponseHandler() {

                @Override
                public Class responseClass() {
                    return MultiGroupBean.class;
                }

                @Override
                public void onResponse(int code, MultiGroupBean bean) {
                    if (act != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                act.hideWaiting();
                            }
                        });
                    }

                    // A missing reply closes the flow through the caller's callback, since the
                    // window itself has not been shown yet.
                    if (bean == null) {
                        ToastUtil.showToast("操作失败.");

                        if (dismissCallback != null) {
                            dismissCallback.dismiss();
                        }
                        return;
                    }

                    // For code 10004 this popup is replaced by the book download dialog for the
                    // same book.
                    if (10004 == code) {
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookDownloadDialog downloadDialog = new BookDownloadDialog();
                                    downloadDialog.show((Activity) context, bookId, bookName, null);
                                }
                            });
                        }
                        if (dismissCallback != null) {
                            dismissCallback.dismiss();
                        }
                        return;
                    }
                    if (code != 0) {
                        CartoonErrorHandler.handle(code);
                        if (dismissCallback != null) {
                            dismissCallback.dismiss();
                        }
                        return;
                    }
                    multiGroupBean = bean;
                    if (showRequested && anchorView != null) {
                        AccountManager.getInstance().addListener(userInfoListener);
                        showMask();
                        handler.sendEmptyMessage(1);
                    }

                }
            });
        }
        // Set outside the BaseActivity check, so these flags apply even when no data is loaded.
        setTouchable(true);
        setOutsideTouchable(true);

    }

    private void initViews() {
        // normalPanel doubles as an already-built flag, so showNormalPanel can call this again
        // without inflating twice.
        if (normalPanel != null) {
            return;
        }

        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.popup_cartoon_download, null);
        // The input layout is inflated on its own and then added into the shared panel container
        // below, so all three panels sit in the same frame.
        inputLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cartoon_download_count_input, null);
        pricePanelContainer = (FrameLayout) rootView.findViewById(R.id.download_popup_panels);
        divider = rootView.findViewById(R.id.download_popup_divider);
        chargeCountText = (TextView) rootView.findViewById(R.id.download_popup_charge_count);
        freeCountText = (TextView) rootView.findViewById(R.id.download_popup_free_count);
        priceText = (TextView) rootView.findViewById(R.id.download_popup_price);
        balanceText = (TextView) rootView.findViewById(R.id.download_popup_balance);
        giftHintText = (TextView) rootView.findViewById(R.id.download_popup_gift_hint);

        countInput = (EditText) inputLayout.findViewById(R.id.download_count_input);
        totalCountText = (TextView) inputLayout.findViewById(R.id.download_count_total);

        actionButton = (Button) rootView.findViewById(R.id.download_popup_action);
        refreshButton = rootView.findViewById(R.id.download_popup_refresh);
        refreshIcon = rootView.findViewById(R.id.download_popup_refresh_icon);

        refreshButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        setupPricePanel();
        // setupPricePanel always creates customPanel, so its view can be hidden here; only the
        // preset panel is visible at first.
        if (customPanel.getView() != null) {
            customPanel.getView().setVisibility(View.GONE);
        }

        //Normal Price
        PanelAdapter normalPanel = PanelAdapter.create(context);
        this.normalPanel = normalPanel;
        {
            FrameLayout container = pricePanelContainer;
            PriceInfoBuilder builder = new PriceInfoBuilder(multiGroupBean);
            normalPanel.setData(builder.buildPairs());

            container.addView(normalPanel.getView());
        }

        pricePanelContainer.addView(inputLayout);
        // The 40 dp bottom padding keeps panel contents clear of whatever lies along the popup's
        // lower edge in the layout.
        pricePanelContainer.setPadding(pricePanelContainer.getLeft(), pricePanelContainer.getTop(),
                pricePanelContainer.getRight(), DisplayUtils.dpToPx(context, 40));
        inputLayout.setVisibility(View.GONE);

        normalPanel.setOnItemClickListener(new PanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }

                if (tag instanceof MultiGroupBean.GroupBean) {
                    MultiGroupBean.GroupBean bean = (MultiGroupBean.GroupBean) tag;
                    int freeNum = bean.getFreeNum();
                    int chargeNum = bean.getChargeNum();
                    // Only a whole-book preset carries a count. Other presets leave it at 0, and
                    // startDownload then chooses the path from whether the panel has free
                    // chapters.
                    if (bean.isAll()) {
                        selectedCount = freeNum + chargeNum;
                    } else {
                        selectedCount = 0;
                    }

                    // Presets are shown only after data loads, so the user part of multiGroupBean
                    // is read here without a null check.
                    updateButton(freeNum, chargeNum, bean.getBookOriPrice(), bean.getBookPrice(), multiGroupBean.getUser().getBalance(), multiGroupBean.getUser().getBuyType());

                } else if (tag instanceof MultiGroupBean.DownBean.CustomBean) { //自定义章节服务

                    showCustomPanel();
                }
            }
        });

        customPanel.setOnItemClickListener(new PanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object tag = view.getTag();
                if (tag instanceof MultiGroupBean.GroupBean) {
                    setButtonEnabled(actionButton, true);

                    MultiGroupBean.GroupBean bean = (MultiGroupBean.GroupBean) tag;
                    int freeNum = bean.getFreeNum();
                    int chargeNum = bean.getChargeNum();
                    // A group with no charged chapters stores its size as a negative number, which
                    // routes startDownload to the free path. For example, 10 free chapters gives
                    // -10, while 4 free plus 6 charged gives 10.
                    if (chargeNum == 0) {
                        selectedCount = -(freeNum + chargeNum);
                    } else {
                        selectedCount = freeNum + chargeNum;
                    }
                    //显示可下载章节的数量
                    updateButton(freeNum, chargeNum, bean.getBookOriPrice(), bean.getBookPrice(), multiGroupBean.getUser().getBalance(), multiGroupBean.getUser().getBuyType());
                }
                else if (tag instanceof MultiGroupBean.DownBean.CustomBean.OtherBean) { //自定义数量
                    MultiGroupBean.DownBean.CustomBean.OtherBean other = (MultiGroupBean.DownBean.CustomBean.OtherBean) tag;
                    // The button stays disabled until a count is typed; the input watcher enables
                    // it again.
                    setButtonEnabled(actionButton, false);
                    showInputPanel();
                }
            }
        });

        setContentView(rootView);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAnimationStyle(R.style.CartoonDownloadPopupAnimation);
        if (multiGroupBean != null && multiGroupBean.getUser() != null) {
            // First draw shows the free-chapter total at price 0 until the user picks a group.
            updateButton(getFreeCount(), 0, 0, 0, multiGroupBean.getUser().getBalance(), multiGroupBean.getUser().getBuyType());
        }
    }

    private void showCustomPanel() {
        // The mode and panels change 250 ms later, at the low point of the slide, so the user does
        // not see the swap.
        animateRootSlide();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mode = 512;
                setupPricePanel();
                normalPanel.getView().setVisibility(View.GONE);
                customPanel.getView().setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                customPanel.setSelectedIndex(0);
                setLoadingText(R.string.cartoon_download_custom_title);
                showLoadingPanel();
            }
        }, 250);
    }

    private void showInputPanel() {
        animateRootSlide();
        // Unlike the other switches, the mode changes at once. A press of the action button during
        // the 250 ms delay is therefore already handled as count input.
        this.mode = 768;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setupCountInput();
                inputLayout.setVisibility(View.VISIBLE);
                normalPanel.getView().setVisibility(View.GONE);
                customPanel.getView().setVisibility(View.GONE);
                setLoadingText(R.string.cartoon_download_count_title);
                showLoadingPanel();
            }
        }, 250);
    }

    private void showNormalPanel() {
        animateRootSlide();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mode = 256;
                initViews();
                normalPanel.getView().setVisibility(View.VISIBLE);
                customPanel.getView().setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                setLoadingText(R.string.cartoon_download_normal_title);
                hideLoadingPanel();
            }
        }, 250);
    }

    /**
     * 请求下载
     */
    private void requestDownload() {
        DownloadTask<ResultMessage> task = new DownloadTask<>();

        String path = StorageUtils.getPath("/temp/download.xml");
        // When presets include free chapters, the request starts from the chapter at index 0
        // instead of the current one, and the change persists in chapterId.
        if (mode == 256 && normalPanel.hasFreeChapters()) {
            ZoneChapter chapter = FavoriteManager.findChapterByIndex(bookId, String.valueOf(0));
            if (chapter != null) {
                chapterId = chapter.getId();
            }
        }
        task.execute(path, chapterId, selectedCount, UrlBuilder.build(multiGroupBean.getUser().getBuyUrl()), task.new ResponseHandler() {

            @Override
            public Class<ResultMessage> responseClass() {
                return ResultMessage.class;
            }

            @Override
            public void onResponse(int code, ResultMessage bean) {
                if (bean == null) {
                    ToastUtil.showToast("操作失败.");
                    return;
                }

                String status = bean.getStatus();
                // A null status counts as success just like "0". Only a non-null, non-zero status
                // is an error.
                if (!"0".equals(status) && bean.getStatus() != null) {//下载失败
                    CartoonErrorHandler.handle(bean.getStatus());
                    downloadCallback.onError(bean.getStatus());
                    return;
                } else {
                    handler.sendEmptyMessage(2);
                    // The broadcast carries the URL map's keys as a list, because Intent extras
                    // need an ArrayList, not a Set.
                    sendSuccessBroadcast(bean);
                    ZoneLoadUtils.saveUrls(bookId, bean.getUrlMap());
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess(new DownloadResult(chapterId, bean));
                    }
                    // Clears the per-user downloading flag that UserSession keeps for this
                    // account.
                    UserSession.setDownloading(UserSession.getUserId(), false);
                }

            }

            private void sendSuccessBroadcast(ResultMessage bean) {
                Intent intent = new Intent();
                intent.setAction("cartoon_download_success_borad_receiver");
                intent.putStringArrayListExtra("downloadList", toList(bean.getUrlMap().keySet()));
                context.sendBroadcast(intent);
            }

            private ArrayList<String> toList(Set<String> strings) {
                ArrayList<String> result = new ArrayList<>();
                for (String s : strings) {
                    result.add(s);
                }

                return result;
            }
        });
    }

    private void resetInput() {
        setButtonEnabled(actionButton, false);

        freeCountText.setText("");
        priceText.setText("");
        divider.setVisibility(View.GONE);
        // Listener is set again because updateButton may have replaced it with the recharge
        // handler.
        actionButton.setText(R.string.cartoon_download_enter_count);
        actionButton.setOnClickListener(clickListener);
    }

    private void showLoadingPanel() {
        rootView.findViewById(R.id.download_popup_header).setVisibility(View.VISIBLE);
    }

    /**
     * Stores coins in the bean with int casts, so values above the int range would wrap.
     */
    private void updateUserCoins(long balance, long gift) {
        if (multiGroupBean != null) {
            MultiGroupBean.UserBean userBean = multiGroupBean.getUser();
            if (userBean != null) {
                userBean.setBalance((int) balance);
                userBean.setGift((int) gift);
            }
        }
    }

    protected void showWaiting() {
        // Safe to call from any thread: off the main thread the spinner call is posted to the
        // activity, which must then be a BaseActivity.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).showWaiting(false, 0);
            }
        } else {
            ((BaseActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity)context).showWaiting(false, 0);
                    }
                }
            });
        }
    }

    /**
     * Checks the network before downloading. With no network it shows a toast. On a connection
     * other than Wi-Fi it asks for confirmation and downloads only if the user agrees. On Wi-Fi it
     * downloads at once.
     */
    private void downloadWithCheck(final String startId) {

        if (!CartoonNetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_unavailable);
            return;
        } else if (!CartoonNetworkUtils.isWifiConnected(context) && CartoonNetworkUtils.isNetworkAvailable(context)) {
            DialogHelper.showConfirmDialog((Activity) context, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadChapters(startId);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtil.showToast("已取消下载");
                }
            });

            return;
        }

        downloadChapters(startId);
    }

    /**
     * Looks for a full-screen container to dim. The walk starts at the anchor itself and climbs at
     * most 10 levels. It picks the first ViewGroup at least as large as the scaled screen that is
     * not a list or scroll view, since a mask added to those would scroll or be recycled. Any
     * failure leaves no mask.
     */
    public void showMask() {
        try {
            int count = 0;
            ViewParent parent = (ViewParent) anchorView;
            int minWidth = Utils.scaleWidth(context, ScreenUtils.getScreenWidth(context));
            int minHeight = Utils.scaleHeight(context, ScreenUtils.getScreenHeight(context));
            while (count < 10 && parent instanceof ViewGroup) {
                count++;
                ViewGroup p = (ViewGroup) parent;
                if (p.getWidth() >= minWidth && p.getHeight() >= minHeight
                        && !(parent instanceof AbsListView) && !(parent instanceof ScrollView)) {
                    parentGroup = p;
                    maskView = new View(context);
                    maskView.setLayoutParams(new NestRadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    maskView.setBackgroundResource(R.color.download_popup_mask);
                    break;
                }
                parent = parent.getParent();
            }
        } catch (Exception ignored) {
        }
    }

    protected void hideWaiting() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).hideWaiting();
            }
        } else {
            ((BaseActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity)context).hideWaiting();
                    }
                }
            });
        }
    }

    public void show(View anchorView) {

        // Only records the request and starts loading; the window appears later, from the data
        // callback. A new show clears refreshPending.
        showRequested = true;
        this.anchorView = anchorView;
        refreshPending = false;
        loadGroupData();
    }

    /**
     * Must be called before show, because both the data request and the download paths read these
     * ids.
     */
    public void setBookInfo(String bookId, String bookName, String chapterId) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterId = chapterId;
    }

    public DownloadPopup setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
        return this;
    }

    /**
     * Always redraws on the UI thread and stores its arguments in a ButtonTag so a balance change
     * can redraw later. Buy type sets the spendable amount: 1 uses the balance, 2 only gift coins,
     * 3 the balance plus gift coins. For example, with buy type 3, balance 50, gift 40 and price
     * 80, the spendable amount is 90 and the button offers purchase.
     */
    private void updateButton(final int freeNum, final int chargeNum, final int originalPrice, final int price, final int balance, final int buyType) {
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (actionButton != null) {
                    actionButton.setTag(new ButtonTag(freeNum, chargeNum, originalPrice, price, balance, buyType));
                }

                long userPandaGiftCoin = 0;
                UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    // Gift coins are read from the account and not from the bean, so they reflect
                    // the latest user info.
                    userPandaGiftCoin = (int) userInfo.getUserPandaGiftCoin();
                }

                int realBalance = balance;
                switch (buyType) {
                    case 1:
                        break;
                    case 2:
                        realBalance = (int)userPandaGiftCoin;
                        break;
                    case 3:
                        realBalance += (int)userPandaGiftCoin;
                        break;
                }

                // When the price exceeds the spendable amount, the button is kept enabled and
                // redirected to the recharge page, after a login check.
                if (price > realBalance) {
                    setButtonEnabled(actionButton, true);
                    actionButton.setText("余额不足，请充值购买后再下载");
                    actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(context, "user_recharge");

                            final Activity activity = (Activity) context;
                            if (activity == null) {
                                return;
                            }
                            AccountManager.getInstance().checkLogin(
                                    activity,
                                new AccountManager.LoginCallback() {
                                    @Override
                                    public void onLoggedIn() {
                                        CommWebViewActivity.openWhenLoggedIn(activity, UrlConfig.getRechargeUrl(null), 768, null, true);
                                    }

                                    @Override
                                    public void onNotLoggedIn(boolean canceled) {
                                        if (activity instanceof BaseActivity) {
                                            LoginActivity.start(activity);
                                        }
                                    }
                                });
                        }
                    });
                } else {
                    if (price == 0) {
                        actionButton.setText("立即下载");
                        actionButton.setOnClickListener(clickListener);
                    } else if (price > 0) {
                        actionButton.setText("立即购买");
                        actionButton.setOnClickListener(clickListener);
                    }

                }

                // Read by handler message 2 to decide whether a purchase-success toast is due.
                actionButton.setTag(R.id.tag, chargeNum);

                if (chargeNum > 0) {
                    divider.setVisibility(View.VISIBLE);
                    chargeCountText.setText(chargeNum + "章");
                } else {
                    divider.setVisibility(View.GONE);
                }

                freeCountText.setText(freeNum + "章");

                //设置价格
                if(price != originalPrice) {
                    String priceStr = String.valueOf(price);
                    String textStr = priceStr + "熊猫币  " + String.valueOf(originalPrice) + "熊猫币";
                    SpannableString priceMsp = new SpannableString(textStr);// 这里一定要是SpannableString类型，否则没有效果
                    priceMsp.setSpan(new ForegroundColorSpan(Color.parseColor("#00BF99")), 0, priceStr.length() + "熊猫币".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceMsp.setSpan(new RelativeSizeSpan(0.9f), priceStr.length() + "熊猫币".length() + 1, textStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceMsp.setSpan(new StrikethroughSpan(), priceStr.length() + "熊猫币".length() + 1, textStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceText.setText(priceMsp);
                } else {
                    priceText.setText(ApplicationInit.baseContext.getString(R.string.coins_count, price));
                }

                //余额
                switch (buyType) {
                    case 1:
                        giftHintText.setVisibility(View.VISIBLE);
                        // A balance of -1 means unknown, so the old balance text is kept. Buy type
                        // 2 shows only gift coins and ignores it.
                        if(balance != -1) {
                            balanceText.setText(ApplicationInit.baseContext.getString(R.string.coins_count, balance));
                        }
                        break;
                    case 2:
                        giftHintText.setVisibility(View.GONE);
                        balanceText.setText(userPandaGiftCoin + "礼券");
                        break;
                    case 3:
                        giftHintText.setVisibility(View.GONE);
                        if(balance != -1) {
                            balanceText.setText(ApplicationInit.baseContext.getString(R.string.coins_count, balance) + "+" + userPandaGiftCoin+"礼券");
                        }
                        break;
                }
            }

        });

    }

    private void setLoadingText(int resId) {
        ((TextView) rootView.findViewById(R.id.download_popup_title)).setText(context.getResources().getString(resId));
    }

    private void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Runs on the background thread. Only a code-0 reply with a parsable custom group is sent to
     * the handler, carrying the requested count and send time so stale replies can be dropped.
     * Every other outcome shows a toast.
     */
    private void onCustomResult(ApiResponse response, long postTime, int count) {
        if (response == null) {
            ToastUtil.showToast(R.string.cartoon_download_price_failed);

            return;
        }

        int code = response.getCode();
        String body = response.getBody();

        if (code == 10004) {
            ToastUtil.showToast(R.string.cartoon_download_whole_book_only);
        } else if (code == 0 && !TextUtils.isEmpty(body)) {
            MultiGroupCustomBean ins = MultiGroupCustomBean.getIns(body);
            if (ins != null && ins.getCustom() != null) {
                MultiGroupBean.GroupBean bean = ins.getCustom();
                Message msg = new Message();
                msg.obj = bean;
                msg.what = 3;
                msg.arg1 = count;
                msg.getData().putLong("POSTTIME", postTime);
                handler.sendMessage(msg);
            } else {

                // A reply that fails to parse is reported as a network problem when the device is
                // offline, and as a price failure otherwise.
                if (NetworkUtils.isConnected()) {
                    ToastUtil.showToast(R.string.cartoon_download_price_failed);
                } else {
                    ToastUtil.showToast(context, R.string.network_unavailable);
                }
            }
        } else {
            ToastUtil.showToast(R.string.cartoon_download_price_failed);
        }
    }

    /**
     * Queues chapters for free download in the background, starting at startId. A null or empty
     * startId, or an id that is not found, starts from the first chapter. The popup closes
     * afterwards in every case except an early return.
     */
    private void downloadChapters(final String startId) {
        if (getFreeCount() == 0) {
            ToastUtil.showToast("没有免费章节可以下载");
            return;
        }

        showWaiting();

        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {

                DownloadCallback download = downloadCallback;
                // If the callback refuses, nothing is queued, but the spinner is still hidden and
                // the popup still closes.
                if (download.canDownload(multiGroupBean)) {
                    ChapterLoader loader = new ChapterLoader();

                    String bookName = null;
                    if (context instanceof CartoonActivity) {
                        bookName = ((CartoonActivity) context).getBookName();
                    }
                    // The flag is set before the chapter list loads, so a second tap meanwhile is
                    // already refused; it is cleared again if loading fails.
                    DownloadQueue.getInstance().setDownloading(bookId, true);
                    ZoneChapter[] chapters = loader.loadChapters(bookName, bookId, false);
                    if (chapters == null) {
                        hideWaiting();
                        ToastUtil.showToast("下载章节获取失败，请检查网络");
                        DownloadQueue.getInstance().setDownloading(bookId, false);
                        return;
                    }
                    int length = chapters.length;

                    if (!TextUtils.isEmpty(startId)) {
                        int start = 0;
                        for (int i = 0; i < length; i++) {
                            ZoneChapter c = chapters[i];
                            String id = c.getId();
                            if (startId.equals(id)) {
                                start = i;
                                break;
                            }
                        }

                        // For example, 50 chapters with the start id at index 12 leaves the 38
                        // chapters from index 12 onward.
                        int size = length - start;
                        ZoneChapter[] newChapters = new ZoneChapter[size];
                        System.arraycopy(chapters, start, newChapters, 0, size);
                        chapters = newChapters;
                    }

                    DownloadQueue.getInstance().addChapters(chapters, bookId);

                }

                hideWaiting();
                if ((context instanceof Activity)) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismiss();
                        }

                    });
                }

            }
        });

    }

    /**
     * Shows only the coin balance; the gift amount is not displayed here.
     */
    public void setBalance(long balance, long gift) {
        if (balanceText != null) {
            balanceText.setText(ApplicationInit.baseContext.getString(R.string.coins_count, balance));
        }
    }

    /**
     * Snapshot of the last updateButton arguments, kept in the button's tag. userInfoListener
     * rebuilds the button from it with a new balance.
     */
    public class ButtonTag {
        int freeNum;
        int chargeNum;

        int price;
        int originalPrice;
        int buyType;

        public ButtonTag(int freeNum, int chargeNum, int originalPrice, int price, int balance, int buyType) {
            this.freeNum = freeNum;
            this.chargeNum = chargeNum;

            this.originalPrice = originalPrice;
            this.price = price;
            this.buyType = buyType;
        }
    }

    /**
     * Success result passed to DownloadCallback. It pairs the starting chapter id with the server
     * reply and is built from the enclosing popup's bookId and the reply's URL map.
     */
    public class DownloadResult extends CartoonChapterInfo {
        public String chapterId;
        public ResultMessage message;

        public DownloadResult(String chapterId, ResultMessage message) {
            super(bookId, message.getUrlMap());
            this.chapterId = chapterId;
            this.message = message;
        }
    }

}
