/*
 * Runs a purchase-confirmation dialog for a book: showDialog inflates the layout into a
 * ContentDialog once, and bindResult fills in covers, title, price, balance, discount and the buy
 * button's action from a CheckBuyResultMessage. Coupon and charge sub-panels are added over the
 * main panel by bindCoupon and bindCharge and revealed through showPanel. Each revealed panel is
 * pushed onto the BackKeyListener stack, whose bottom entry is the main panel, so the back key and
 * the switch callbacks pop panels in reverse order. State shared across these paths is the dialog,
 * selectedId, the key stack and the keepOpen flag set by the charge panel. In landscape,
 * centerPadding and fitHeight keep panels horizontally centred and no taller than the screen.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.common.ContentDialog;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.PayItem;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.FavoriteChapterStore;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.zone.loder.ResultHandler;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 获取购买信息对话框
 */

public class CheckBuyDialogController implements View.OnClickListener {
    protected Activity activity;
    /**
     * Bound to the main looper so image callbacks arrive on the UI thread, where loadImage touches
     * views.
     */
    protected ImageLoader imageLoader = new ImageLoader(Looper.getMainLooper());
    /**
     * When set, a formatted price of "0.00" is shown as a free label instead of an amount.
     */
    protected boolean zeroAmountHidden = false;
    /**
     * Holds the bookName constructor argument; bindResult shows it in the title.
     */
    protected String sourceId;
    /**
     * Captured once at construction; bindResult re-reads login state into a local of the same name
     * instead of using this.
     */
    protected boolean isMember = false;
    protected ContentDialog dialog;
    /**
     * Coupon id as a string while a dialog is bound; "-1" after the user picks no coupon, null
     * after resetDialog.
     */
    protected CheckBuyResultMessage checkBuyResult;
    protected DecimalFormat priceFormat;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Coupon id as a string while a dialog is bound; "-1" after the user picks no coupon, null
     * after resetDialog.
     */
    protected String selectedId;
    protected View memberView;
    protected View loadingView;
    /**
     * Rotation applied to loadingView; built lazily on the first balance refresh and reused
     * afterwards.
     */
    protected Animation loadingAnimation;
    /**
     * Guard set when a balance refresh is requested; while true, further refresh clicks return at
     * once.
     */
    protected boolean refreshing;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set through the charge panel's setLoading callback; while true the back key is consumed so
     * the dialog stays open. Volatile so a write from that callback is visible to onKey on the
     * main thread.
     */
    private volatile boolean keepOpen = false;
    /**
     * Set by close.
     */
    protected boolean finished = false;

    /**
     * Stack of visible panels used for back navigation; shared with ViewSwitchRunnable, which pops
     * it after a switch animation.
     */
    BackKeyListener keyListener = new BackKeyListener();

    public CheckBuyDialogController(Activity activity, String bookName) {
        this.activity = activity;
        this.sourceId = bookName;
        // Three decimals rounded up, then callers drop the last digit. A value of 1 becomes 0.01f,
        // which is slightly below 0.01 as a float; rounding up at the third place yields "0.010",
        // trimmed to "0.01". A plain two-digit format could round such float error the wrong way.
        priceFormat = new DecimalFormat("0.000");
        priceFormat.setRoundingMode(RoundingMode.UP);
        isMember = UserSession.isLoggedIn();
    }

    public static String bookBoughtKey(String book_id) {
        // Also used as the broadcast action by sendBookBoughtBroadcast; for id "42" the action is
        // "book_bought_42".
        return "book_bought_" + book_id;
    }

    private boolean isLandscape() {
        // Compares the requested orientation only, so sensor or reverse landscape values and an
        // unspecified request all count as portrait.
        return activity != null && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * 关闭对话框
     */
    public void close() {
        // Unlike resetDialog, this keeps the dialog instance, so a later showDialog reuses the
        // same views.
        hideWaitingOnUi();
        finished = true;
        dismissDialog();
    }

    /**
     * Hides the activity's waiting indicator from any thread; off the main looper the call is
     * posted with runOnUiThread. Activities that are not BaseActivity are left alone.
     */
    protected void hideWaitingOnUi() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideWaiting();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideWaiting();
                    }
                }
            });
        }
    }

    protected void resetDialog() {
        // Dropping dialog makes the next showDialog inflate a fresh layout and re-read the dismiss
        // and cancel listeners. The key stack is cleared because its views belong to the discarded
        // layout.
        dismissDialog();
        selectedId = null;
        dialog = null;
        if (keyListener != null) {
            keyListener.clear();
        }
        onStateChange(true);
    }

    protected void onStateChange(boolean refresh) {
        throw null;
    }

    public void retry() {
        // checkNetwork has already shown a toast when it returns false; the dialog is then
        // dismissed instead of reloading.
        if (!checkNetwork()) {
            dismissDialog();
            return;
        }

        loadData();
        onStateChange(true);
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        throw null;
    }

    /**
     * Same thread handling as hideWaitingOnUi, calling showWaiting(false, 0) instead.
     */
    protected void showWaitingOnUi() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showWaiting(false, 0);
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showWaiting(false, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the dimmed root closes the dialog before the click interval check, so it is
        // never swallowed by the 500 ms debounce.
        if (v.getId() == R.id.buy_dialog_root) {
            dismissDialog();
            return;
        }

        // Drops clicks arriving within 500 ms of the previous accepted one.
        if (!Utils.checkClickInterval(500)) {
            return;
        }

        switch (v.getId()) {
            case R.id.buy_close: {
                dismissDialog();
                break;
            }
            case R.id.buy_button: {
                // Logged-out users are sent to login whatever the button's tag holds.
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(activity);
                } else if (v.getTag() instanceof ResultMessage) {
                    // bindResult stores a charge message in the tag when the balance is short of
                    // the price; ResultHandler then routes it.
                    ResultHandler.handle(activity, (ResultMessage) v.getTag(), false);
                } else {
                    if (!checkNetwork()) {
                        return;
                    }
                    // Detaching the listener keeps a second tap from starting another purchase
                    // while bindText works with the charge URL.
                    v.setOnClickListener(null);
                    String chargeText = checkBuyResult.getChargeUrl();
                    String url = UrlBuilder.build(chargeText);
                    bindText(v, url);
                    break;
                }
            }
            break;
            case R.id.buy_refresh_balance: {
                // Only one balance request is started until refreshing is cleared.
                if (refreshing) {
                    return;
                }
                refreshing = true;
                AccountManager.getInstance().requestUserInfo(true);
                // Infinite linear rotation of 2000 ms per turn, restarting each cycle and not
                // holding its final frame.
                if (loadingAnimation == null) {
                    loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.buy_balance_rotate);
                    loadingAnimation.setInterpolator(new LinearInterpolator());
                    loadingAnimation.setFillAfter(false);
                    loadingAnimation.setRepeatCount(Animation.INFINITE);
                    loadingAnimation.setRepeatMode(Animation.RESTART);
                    loadingAnimation.setDuration(2000);
                }
                // loadingView is assigned only in bindResult's logged-in branch, so before that no
                // animation runs.
                if (loadingView != null) {
                    loadingView.startAnimation(loadingAnimation);
                }
            }
            default:
                break;
        }
    }

    protected boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.network_unavailable));
            return false;
        }

        return true;
    }

    /**
     * Reads the field once into a local so the showing check and dismiss act on the same instance.
     */
    public void dismissDialog() {
        ContentDialog dlg = dialog;
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Fills the coupon row and wires its entry to open a coupon chooser panel. With a count above
     * zero, a positive coupon id means one is already applied: the chosen marker and its name are
     * shown; an id of 0 or less shows the coupon count and a none-chosen summary. selectedId
     * becomes the id text, so id 0 gives "0".
     */
    public void bindCoupon(View root, final CheckBuyResultMessage.CouponInfo coupon) {
        if (coupon != null) {
            final int count = coupon.getCount();
            if (coupon != null && count > 0) {
                TextView title = root.findViewById(R.id.coupon_title);
                TextView summary = root.findViewById(R.id.coupon_summary);
                long id = coupon.getCouponId();
                selectedId = id + "";
                if (id > 0) {
                    title.setVisibility(View.INVISIBLE);
                    root.findViewById(R.id.coupon_chosen).setVisibility(View.VISIBLE);
                    summary.setText(coupon.getCouponName());
                } else {
                    root.findViewById(R.id.coupon_chosen).setVisibility(View.INVISIBLE);
                    title.setVisibility(View.VISIBLE);
                    title.setText(activity.getString(R.string.coupon_count, count));
                    summary.setText(R.string.coupon_none_chosen);
                }
            }

            // The entry is shown whenever coupon is non-null, even when count is 0.
            final Button button = root.findViewById(R.id.buy_button);
            View view = root.findViewById(R.id.coupon_entry);
            view.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored for logged-out users.
                    if (!UserSession.isLoggedIn()) {
                        return;
                    }

                    // The chooser is laid out full width and anchored to the bottom of the root.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                    BuyItemView btv = new BuyItemView(activity);
                    final View panel = btv.createView((ViewGroup) root, coupon, selectedId);

                    View priceView = panel.findViewById(R.id.coupon_price_area);
                    centerPadding(priceView);

                    btv.setListener(new BuyItemView.OnSelectListener() {
                        @Override
                        public void onSelect(String id) {
                            final View mRootView = root.findViewById(R.id.buy_main_panel);

                            // Picking the coupon already selected just animates back with restore
                            // false, so no state refresh follows.
                            if (TextUtils.equals(selectedId, id)) {
                                animateSwitch(mRootView, panel, false);
                            } else {
                                // An empty id means no coupon; it is stored as "-1" so it differs
                                // from the null left by resetDialog.
                                if (TextUtils.isEmpty(id)) {
                                    selectedId = "-1";
                                } else {
                                    selectedId = id;
                                }
                                // The button shows an updating label and loses its listener until
                                // a rebind; restore true makes ViewSwitchRunnable call
                                // onStateChange(false) after the switch.
                                button.setText(R.string.buy_updating_price);
                                button.setOnClickListener(null);
                                animateSwitch(mRootView, panel, true);
                            }
                        }
                    });
                    // Added invisible; showPanel reveals it on a later frame.
                    panel.setVisibility(View.INVISIBLE);
                    ((ViewGroup) root).addView(panel, lp);
                    showPanel(root, panel);
                }
            });
        }
    }

    /**
     * 自动调整对话框大小使其在屏幕内完全显示
     *
     * @param screenHeightDp 屏幕高度dp
     * @param panelContainer 容器view
     * @param scrollContainer 滚动支持
     */
    public void fitHeight(int screenHeightDp, final View panelContainer, final ScrollView scrollContainer) {
        // Clamps the container to the screen height converted to pixels: with 360 dp at a density
        // of 2 the limit is 720 px, so a 900 px container is set to 720. requestLayout still runs
        // when the layout params are null.
        int screenHeightPx = Utils.dipToPx(activity, screenHeightDp);
        if (panelContainer.getHeight() > screenHeightPx) {
            ViewGroup.LayoutParams lp = panelContainer.getLayoutParams();
            if (lp != null) {
                lp.height = screenHeightPx;
            }
            panelContainer.requestLayout();
        }

        // Posted so the scroll happens after the new layout pass, leaving the bottom of the
        // content, where the buttons are, in view.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void setViewEnabled(View parent, boolean enabled) {

    }

    /**
     * 充值方式逻辑处理
     *
     * @param chargeInfo 充值信息
     */
    public void bindCharge(final View root, final CheckBuyResultMessage.ChargeInfo chargeInfo, int payType) {
        // Turns the buy button into a recharge entry. The first charge item supplies the button
        // label and the amount; an unparsable amount becomes 0, and with no items the amount is 0
        // and the label is left as bindResult set it. A click builds a ChargeHelper panel and
        // shows it over the main panel.
        if (chargeInfo != null) {
            final Button button = root.findViewById(R.id.buy_button);
            final long chargeAmount;

            List<CheckBuyResultMessage.ChargeItem> items = chargeInfo.getItems();
            if (items != null && !items.isEmpty()) {
                CheckBuyResultMessage.ChargeItem item = items.get(0);
                String desc = item.getDescription();
                long amount = Utils.parseLong(item.getAmount(), 0);
                button.setText(ApplicationInit.baseContext.getString(R.string.recharge_with, desc));
                chargeAmount = amount;
            } else {
                chargeAmount = 0;
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    // The charge message wraps the URL for chargeAmount; getBookId, getChannel and
                    // the current selectedId are passed along as well.
                    ChargeHelper cpv = new ChargeHelper(activity, buildChargeMessage("",
                            UrlConfig.getChargeUrl(chargeAmount)), getBookId(), getChannel(), selectedId);
                    final View panel = cpv.createView((ViewGroup) root, chargeInfo, selectedId);
                    final ScrollView viewGroup = panel.findViewById(R.id.charge_scroll);

                    // Height read at click time so the clamp matches the current orientation.
                    final int screenHeightDp = ScreenUtils.getScreenHeightDp(activity);
                    centerPadding(viewGroup);
                    // fitHeight is posted so the panel has been measured before its height is
                    // compared with the screen.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fitHeight(screenHeightDp, panel, viewGroup);
                        }
                    });
                    cpv.setCallback(new ChargeHelper.ChargeCallback() {
                        @Override
                        public void onCancel() {
                            // Returns to the main panel without a state refresh;
                            // ViewSwitchRunnable removes the panel and pops it from the key stack.
                            final View rootView = root.findViewById(R.id.buy_main_panel);
                            animateSwitch(rootView, panel, false);
                        }

                        @Override
                        public void onResultShown() {
                            // Once a result is shown the stack is emptied, so back no longer pops
                            // panels and falls through to the dialog's own handling.
                            if (keyListener != null) {
                                keyListener.clear();
                            }
                        }

                        @Override
                        public void onRechargeSuccess() {
                            // Removes the panel at once without animation; the pop is guarded
                            // because onResultShown may already have emptied the stack.
                            View rootView = root.findViewById(R.id.buy_main_panel);
                            panel.setVisibility(View.GONE);
                            rootView.setVisibility(View.VISIBLE);
                            Utils.removeFromParent(panel);
                            if (!keyListener.isEmpty()) {
                                keyListener.pop();
                            }
                        }

                        @Override
                        public void onDismiss() {
                            dismissDialog();
                        }

                        @Override
                        public void reset() {
                            resetDialog();
                        }

                        @Override
                        public void setLoading(boolean keep) {
                            // true keeps the dialog open against the back key until the charge
                            // panel reports false.
                            keepOpen = keep;
                        }

                        @Override
                        public void onPayStart(String result) {
                            // Passes the payment start result to onRequest.
                            onRequest(result);
                        }
                    });

                    panel.setVisibility(View.INVISIBLE);
                    ((ViewGroup) root).addView(panel, lp);
                    showPanel(root, panel);
                }
            });
        }
    }

    protected void onRequest(String result) {
        throw null;
    }

    /**
     * Wraps a single charge URL in one PayItem so ResultHandler can act on it like a server
     * result.
     */
    private ResultMessage buildChargeMessage(String msg, String url) {
        ResultMessage message = new ResultMessage(-12);
        message.setCode("10001");
        message.setMessage(msg);
        ArrayList<PayItem> items = new ArrayList<>();
        PayItem pi = new PayItem(null, null, url, false, 0);
        items.add(pi);
        message.setPayItems(items);
        return message;
    }

    protected void updateCoins(CheckBuyResultMessage result) {
        // The coin balance is narrowed from long to int before storing.
        updateUserCoins(false, (int) result.getPandaCoin(), result.getGiftCoin());
    }

    /**
     * Writes both balances into the cached user info when one exists. Listeners are notified only
     * when isCoinOnly is true; updateCoins passes false, so its changes stay silent.
     */
    protected void updateUserCoins(boolean isCoinOnly, int coin, long giftCoin) {
        AccountManager manager = AccountManager.getInstance();
        UserInfoBean user = manager.getUserInfo();
        if (user != null) {
            user.setUserPandaCoin(coin);
            user.setUserPandaGiftCoin(giftCoin);
        }
        if (isCoinOnly) {
            manager.notifyUserInfoChanged();
        }
    }

    protected String getBookId() {
        throw null;
    }

    /**
     * 支付渠道
     */
    protected int getChannel() {
        // Default channel; bindCharge hands it to ChargeHelper.
        return -1;
    }

    /**
     * Sends a local broadcast whose action comes from bookBoughtKey, carrying the book id and its
     * stored chapter ids. Nothing is sent for a null activity or an empty id.
     */
    public void sendBookBoughtBroadcast(String bookId) {
        if (activity != null && !TextUtils.isEmpty(bookId)) {
            Intent intent = new Intent(bookBoughtKey(bookId));
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapter_ids", FavoriteChapterStore.getChapterIds(bookId));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Zeroes all four paddings, including the top and bottom that centerPadding leaves unchanged.
     */
    private void resetPadding(View base) {
        base.setPadding(0, 0, 0, 0);
        ViewParent parent = base.getParent();
        if (parent instanceof ViewGroup) {
            setViewEnabled((View) parent, true);
        }
    }

    /**
     * 绑定数据
     *
     * @param checkBuyResult 对话框信息实体
     * @param rootView 对话框视图
     */
    protected void bindResult(final CheckBuyResultMessage checkBuyResult, final View rootView) {
        // Prices, balances and gift coins are whole numbers; display amounts divide them by 100,
        // while buy_amount shows the raw price.
        final long price = checkBuyResult.getPrice();
        long orign = checkBuyResult.getOriginalPrice();

        long coins = checkBuyResult.getPandaCoin();
        long giftCoins = checkBuyResult.getGiftCoin();
        String icon = checkBuyResult.getCoverUrl();

        List<String> icons = checkBuyResult.getCoverUrls();

        // Coupons are bound only for logged-in users.
        if (UserSession.isLoggedIn()) {
            bindCoupon(rootView, checkBuyResult.getCouponInfo());
        }

        // A single cover URL takes priority; otherwise up to three covers are loaded in list
        // order.
        if (!TextUtils.isEmpty(icon)) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.buy_cover);
            imageView.setVisibility(View.VISIBLE);
            loadImage(imageView, icon);
        } else {
            List<ImageView> imageViews = new ArrayList<>();
            rootView.findViewById(R.id.buy_covers).setVisibility(View.VISIBLE);
            imageViews.add((ImageView) rootView.findViewById(R.id.buy_cover_1));
            imageViews.add((ImageView) rootView.findViewById(R.id.buy_cover_2));
            imageViews.add((ImageView) rootView.findViewById(R.id.buy_cover_3));

            if (icons != null) {
                final int iconCountInAction = icons.size();
                // Stops at the shorter of the URL list and the three views: five URLs load only
                // the first three, one URL leaves two views empty.
                for (int index = 0; index < iconCountInAction && index < imageViews.size(); index ++) {
                    loadImage(imageViews.get(index), icons.get(index));
                }
            }
        }

        TextView nameView =  rootView.findViewById(R.id.search_book_name);
        String bookName = ApplicationInit.baseContext.getString(R.string.buy_book_title, sourceId);
        nameView.setText(bookName);
        TextView chapterCountView = (TextView) rootView.findViewById(R.id.buy_chapter_desc);
        chapterCountView.setText(checkBuyResult.getChapterDescription());

        TextView priceView = (TextView) rootView.findViewById(R.id.buy_price);
        TextView originView = (TextView) rootView.findViewById(R.id.buy_original_price);

        // The struck-through original price is hidden when it equals the price.
        if (price == orign) {
            originView.setVisibility(View.GONE);
        } else {
            originView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // With an original price of 1299: 12.99f formats to "12.990" and trimming the last
            // digit gives "12.99".
            String money = priceFormat.format(orign / 100.0f);
            originView.setText(money.substring(0, money.length() - 1));
        }

        // A price of 0 gives "0.000", trimmed to "0.00", the exact text the free-label check below
        // compares against.
        String money = priceFormat.format(price / 100.0f);
        money = money.substring(0, money.length() - 1);
        String tips = ApplicationInit.baseContext.getString(R.string.price_amount, money);
        priceView.setText((zeroAmountHidden && "0.00".equals(money))
                ? activity.getString(R.string.search_free_other) : tips);


        TextView transationMoneyView = (TextView) rootView.findViewById(R.id.buy_amount);
        String transactionAmount = ApplicationInit.baseContext.getString(R.string.coins_count,
                price);
        transationMoneyView.setText(transactionAmount);

        TextView pandaCoinBalance = (TextView) rootView.findViewById(R.id.buy_balance);
        this.memberView = rootView.findViewById(R.id.buy_balance_row);

        // Login is re-read here, so the balance row follows the session at bind time, not at
        // construction.
        boolean isMember = UserSession.isLoggedIn();
        this.memberView.setVisibility(isMember ? View.VISIBLE : View.GONE);

        Button button = rootView.findViewById(R.id.buy_button);

        if (isMember) {
            int payType = checkBuyResult.getPayType();
            TextView coinDetailInfo = (TextView) rootView.findViewById(R.id.buy_balance_detail);

            money = priceFormat.format(coins / 100.0f);
            money = money.substring(0, money.length() - 1);
            pandaCoinBalance.setText(ApplicationInit.baseContext.getString(R.string.price_amount, money));

            // payType 1 counts only paid coins. With price 500 and coins 320 the balance is short,
            // so the tag carries a charge URL for 180. Any payType other than 1 or 3 leaves the
            // button text and tag untouched.
            if (payType == 1) {
                coinDetailInfo.setText("("
                        + ApplicationInit.baseContext.getString(R.string.coins_count, coins)
                        + " " + ApplicationInit.baseContext.getString(R.string.coins_paid_only)
                        + ")");
                // A null tag sends the click to the purchase branch of onClick instead of
                // ResultHandler.
                if (coins >= price) {
                    button.setTag(null);
                    button.setText(R.string.buy_now);
                } else {
                    button.setTag(buildChargeMessage("",
                            UrlConfig.getChargeUrl(price - coins)));
                    button.setText(R.string.buy_recharge);
                }
            } else if (payType == 3) {
                // payType 3 adds gift coins: price 500, coins 300 and gift 150 leave 50 to charge.
                coinDetailInfo.setText("("
                        + ApplicationInit.baseContext.getString(R.string.buy_balance_coins_gift,
                        coins, giftCoins)
                        + ")");
                if ((coins + giftCoins) >= price) {
                    button.setTag(null);
                    button.setText(R.string.buy_now);
                } else {
                    button.setTag(buildChargeMessage("",
                            UrlConfig.getChargeUrl(price - coins - giftCoins)));
                    button.setText(R.string.buy_recharge);
                }
            }

            // The refresh control and the buy button both route to onClick.
            View q = rootView.findViewById(R.id.buy_refresh_balance);
            q.setOnClickListener(this);
            loadingView = rootView.findViewById(R.id.buy_refresh_icon);
            button.setOnClickListener(this);

            // This comes after setOnClickListener(this), so bindCharge's listener replaces it and
            // the tag is cleared to drop any pending charge message.
            CheckBuyResultMessage.ChargeInfo chargeInfo = checkBuyResult.getChargeInfo();
            if (chargeInfo != null && chargeInfo.isShowCharge()) {
                button.setTag(null);
                bindCharge(rootView, chargeInfo, payType);
            }
        } else {
            // Logged-out users get a sign-in label; onClick starts login for them.
            button.setText(R.string.buy_sign_in);
            button.setOnClickListener(this);
        }

        // In landscape the scroll area is centred and the main panel clamped to the screen height
        // after layout.
        if (activity != null && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            final int screenHeightDp = ScreenUtils.getScreenHeightDp(activity);
            final ScrollView myRootView = rootView.findViewById(R.id.buy_scroll);
            centerPadding(myRootView);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    View mRootView = rootView.findViewById(R.id.buy_main_panel);
                    ScrollView scrollView = mRootView.findViewById(R.id.buy_scroll);
                    View content = rootView.findViewById(R.id.login_container);
                    fitHeight(screenHeightDp, mRootView, scrollView);
                }
            });
        }

        TextView discountView = (TextView) rootView.findViewById(R.id.buy_discount);
        String discountText = checkBuyResult.getDiscountText();
        // An empty discount text hides the label whatever the VIP level or discount type.
        if (TextUtils.isEmpty(discountText)) {
            discountView.setVisibility(View.GONE);
        } else {
            discountView.setVisibility(View.VISIBLE);
            // With a VIP level above 0, types 1 and 3 get the VIP icon and a fixed prefix, type 2
            // the plain discount icon, and any other type hides the label.
            if (checkBuyResult.getVipLevel() > 0) {
                if (checkBuyResult.getDiscountType() == 1 || checkBuyResult.getDiscountType() == 3) {
                    discountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vip_discount, 0, 0, 0);
                    discountView.setText("\u4f1a\u5458" + discountText);
                } else if (checkBuyResult.getDiscountType() == 2) {
                    discountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                    discountView.setText(discountText);
                } else {
                    discountView.setVisibility(View.GONE);
                }
            } else if (checkBuyResult.getVipLevel() == 0 && checkBuyResult.getDiscountType() == 2) {
                // At level 0 only type 2 shows; negative levels and other types hide the label.
                discountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discount, 0, 0, 0);
                discountView.setText(discountText);
            } else {
                discountView.setVisibility(View.GONE);
            }
        }
    }

    public void setZeroAmountHidden(boolean zeroAmountHidden) {
        this.zeroAmountHidden = zeroAmountHidden;
    }

    private void loadImage(final ImageView view, String url) {
        imageLoader.loadDrawable(-1, null, url, 0, 0, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(int id, Drawable res, String url) {
                // Invalid drawables are ignored, so the view keeps what it showed before.
                if (!DrawableUtils.isInvalid(res)) {
                    if (view != null) {
                        view.setImageDrawable(res);
                    }
                }
            }
        });
    }

    protected void prepareDialog() {
        throw null;
    }

    protected void showDialog(Activity activity, CheckBuyResultMessage result) {
        // Built once per dialog; later calls only rebind the result into the same content view.
        // The dismiss and cancel listeners are read here, so setting them after the first build
        // has no effect until resetDialog drops the dialog.
        if (dialog == null) {
            final View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_check_buy, null);
            View q = rootView.findViewById(R.id.buy_close);
            q.setOnClickListener(this);
            rootView.setOnClickListener(this);

            dialog = new ContentDialog(activity) {
                @Override
                public void setWindowPosition(int gravity, int x, int y) {
                    Window window = getWindow();
                    window.setGravity(gravity);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.x = x;
                    attributes.y = y;
                    window.setAttributes(attributes);
                }

                @Override
                public View createContentView() {
                    return rootView;
                }
            };
            // Listeners are attached only when set before this first build.
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            // The main panel is the stack bottom; with only it on the stack, onKey leaves back to
            // the dialog's default handling.
            keyListener.push(rootView.findViewById(R.id.buy_main_panel));
            dialog.setOnKeyListener(keyListener);
        }
        bindResult(result, dialog.getContentView());
        // The result is bound even when the activity is finishing; only preparing and showing the
        // dialog are skipped.
        if (this.activity.isFinishing()) {
            return;
        }
        prepareDialog();
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * Acts only while a charge panel is open, found by its scroll id. When the screen is wider
     * than tall in dp, the panel is centred and clamped; otherwise padding is zeroed and the
     * height goes back to wrap content.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ContentDialog dlg = dialog;
        Activity act = activity;
        if (act != null && dlg != null && dlg.isShowing()) {
            View contentView = dlg.getContentView();
            if (contentView != null) {
                View view = contentView.findViewById(R.id.charge_scroll);
                if (view instanceof ScrollView) {
                    final ScrollView scrollView = (ScrollView) view;
                    final int screenWidth = ScreenUtils.getScreenWidthPx(act);
                    final int screenHeightDpValue = ScreenUtils.getScreenHeightDp(act);
                    // The width is converted to dp so both sides of the test use the same unit.
                    if (Utils.pxToDip(act, screenWidth) > screenHeightDpValue) {
                        // findViewById on a view whose own id matches returns that view, so this
                        // is scrollView itself.
                        centerPadding(scrollView.findViewById(R.id.charge_scroll));
                        // Posted so the height check sees the layout after the configuration
                        // change.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int screenPixel = Utils.dipToPx(act, screenHeightDpValue);
                                if (scrollView.getHeight() > screenPixel) {
                                    ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                                    if (lp != null) {
                                        lp.height = screenPixel;
                                    }
                                    scrollView.requestLayout();
                                    scrollView.invalidate();
                                }
                                // Posted again so the scroll to bottom runs after the height
                                // change has been laid out.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        });
                    } else {
                        resetPadding(scrollView.findViewById(R.id.charge_scroll));
                        // Created when missing so the height can be reset to wrap content.
                        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            scrollView.setLayoutParams(lp);
                        }
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        scrollView.requestLayout();
                        scrollView.invalidate();
                    }
                }
            }
        }

    }

    private void centerPadding(final View base) {
        // Does nothing outside landscape or for a null view.
        if (base == null || !isLandscape()) {
            return;
        }

        // Despite its name, this holds the screen height in dp.
        int screenWidthDpValue = ScreenUtils.getScreenHeightDp(activity);
        Activity act = activity;
        int width = Utils.pxToDip(act, ScreenUtils.getScreenWidthPx(act));

        // Side padding is half of width minus height: width 760 dp and height 360 dp give 200 on
        // each side. Nothing is set when the width is 0 or not greater than the height.
        if (width != 0) {
            if (screenWidthDpValue < width) {
                int padding = (width - screenWidthDpValue) / 2;
                base.setPadding(padding, base.getPaddingTop(), padding, base.getPaddingBottom());
            }
        }

        // The parent is passed to setViewEnabled.
        ViewParent parent = base.getParent();
        if (parent instanceof ViewGroup) {
            setViewEnabled((View)parent, true);
        }
    }

    /**
     * After the Utils animation, SwitchAnimationCallback posts a ViewSwitchRunnable that removes
     * target, pops the key stack and, when restore is true, calls onStateChange(false).
     */
    private void animateSwitch(final View source, final View target, final boolean restore) {
        Utils.showPreviousView(source, target, new SwitchAnimationCallback(this, source, target, restore));
    }

    /**
     * 显示子面板
     * @param root 要显示的根节点
     * @param panel 添加的子面板
     */
    private void showPanel(final View root, final View panel) {
        // Posted to root so the switch runs after addView has laid out the panel; the push happens
        // here, after the switch is started.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final View mRootView = root.findViewById(R.id.buy_main_panel);
                Utils.showNextView(mRootView, panel);
                keyListener.push(panel);
            }
        };
        root.post(runnable);
    }

    /**
     * Adds an iswx flag of 1 or 0 from reader settings, using "&" if the URL already has a query:
     * "a?b=1" becomes "a?b=1&iswx=1", "a" becomes "a?iswx=0".
     */
    public String appendWxFlag(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append(url.contains("?") ? "&" : "?");
        builder.append("iswx").append("=").append(ReaderSettings.getInstance().isWxEnabled() ? 1 : 0);
        return builder.toString();
    }

    protected void bindText(View v, String url) {
        throw null;
    }

    /**
     * 子面板切换动画结束后的处理
     */
    static class SwitchAnimationCallback implements Runnable {
        /**
         * Carries what ViewSwitchRunnable needs once the switch animation ends.
         */
        final CheckBuyDialogController controller;
        final View source;
        final View target;
        final boolean restore;

        SwitchAnimationCallback(CheckBuyDialogController controller, View source, View target, boolean restore) {
            this.controller = controller;
            this.source = source;
            this.target = target;
            this.restore = restore;
        }

        @Override
        public void run() {
            // Posts to target instead of acting at once, so removal and the stack pop happen
            // outside the animation callback.
            target.post(new ViewSwitchRunnable(this));
        }
    }

    /**
     * 返回键回退动画结束后移除弹出的面板
     */
    static class PopAnimationCallback implements Runnable {
        /**
         * Only popped is used on completion; the stack entry was already removed in onKey before
         * the animation started.
         */
        final BackKeyListener owner;
        final View top;
        final View popped;

        PopAnimationCallback(BackKeyListener owner, View top, View popped) {
            this.owner = owner;
            this.top = top;
            this.popped = popped;
        }

        @Override
        public void run() {
            Utils.removeFromParent(popped);
        }
    }

    /**
     * Back key handler over a stack of panels, the main panel at the bottom and the visible panel
     * on top.
     */
    class BackKeyListener implements DialogInterface.OnKeyListener {
        /**
         * Set on a back key down, so an up whose down this dialog never saw is ignored.
         */
        private boolean handlingBack = false;
        private LinkedList<View> viewStack;

        public BackKeyListener() {
            viewStack = new LinkedList<>();
        }

        public void push(View view) {
            viewStack.addLast(view);
        }

        /**
         * LinkedList.removeLast throws NoSuchElementException when empty, so callers need at least
         * one entry.
         */
        public View pop() {
            return viewStack.removeLast();
        }

        public void clear() {
            if (!viewStack.isEmpty()) {
                viewStack.clear();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts on the up event only, after a matching down.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                handlingBack = true;
            }

            if (handlingBack && keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                handlingBack = false;

                // While the charge panel is loading, back is consumed and nothing is popped.
                if (keepOpen) {
                    return true;
                }

                // A disabled BaseActivity returns false, leaving the key to default handling.
                if (activity instanceof BaseActivity) {
                    if (!((BaseActivity) activity).isEnable()) {
                        return false;
                    }
                }

                // Panels are popped only above the main panel; a 600 ms interval is enforced
                // between pops and a key within it is consumed.
                if (viewStack.size() > 1) {
                    if (!Utils.checkClickInterval(600)) {
                        return true;
                    }
                    final View pop = pop();
                    final View top = viewStack.getLast();

                    // A popped panel that is already detached falls through to return false, so
                    // the dialog's own handling runs.
                    if (pop.getParent() != null) {
                        Utils.hideSoftInput(activity);
                        // Hides the keyboard, then animates back to top; PopAnimationCallback
                        // detaches the popped view afterwards.
                        Utils.showPreviousView(top, pop, new PopAnimationCallback(this, top, pop));
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isEmpty() {
            return viewStack.isEmpty();
        }
    }

}
