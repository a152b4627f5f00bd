/*
 * Drives the welfare tab: each public action sends one request through request, whose
 * ResultCallback is bound to a main-looper Handler with an ok code and a fail code, and onAnswer
 * turns the code that arrives into view calls. A page answer is kept in page and drawn by
 * showPage, which may start today's sign. Sign, task, draw and replenish successes call
 * loadData(false) so the view shows the new state. The signing flag keeps a second sign from
 * starting while one is pending, and onDestroy stops later answers from reaching the view.
 */
package app.welfare.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.netprotocol.SignReplenishBean;
import com.baidu.netprotocol.WelfareSignBean;
import com.baidu.shucheng.modularize.bean.TasksBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.common.ResultCallback;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The welfare tab's work: loads the page (assets, the week's sign-in, banners, tasks) from the
 * book service, signs the user in for today when the shown page says not yet, receives the sign
 * tasks' rewards, draws the gold of a signed day and makes up missed days. Every answer comes back
 * on the main looper and goes to the view.
 */
public class WelfarePresenter {

    /** What the welfare tab shows; the fragment implements it. */
    public interface ViewCallback {
        void setTitle(String title);

        void showModule(ModuleData data);

        Boolean isVisibleToUser();

        void showConfig(WelfareSignBean.Config config);

        void showDrawList(List<WelfareSignBean.DrawListBean> drawList, int currentDay);

        void showFullBookList(List<WelfareSignBean.SuccessBean.BookListBean> bookList);

        void showLeftBanners(List<WelfareSignBean.BannerBean> bannerList);

        void showRightBanners(List<WelfareSignBean.BannerBean> bannerList);

        void updateGuideDays(int signCount);

        void showGuideSuccess(int reward);

        void showBottomTip(String content);

        void showSignSuccess(WelfareSignBean.SignInfoBean signInfoBean);

        void bindHeaderClick();

        void scrollToTask();

        void dismissSignDialog();

        void dismissGuideDialog();

        Boolean isAttached();

        void hideGifPlaceholder();

        void finishRefresh();

        void hideModule();

        void refreshHome();

        void showError();

        void showMarquee(List<String> msgList);

        void showTasks(List<TasksBean> tasks);

        void stopModule();

        void showGifFromUrl(String url);

        void showGifPlaceholder();

        BaseActivity getBaseActivity();

        Boolean isSignDialogShowing();

        void showWelfareBanners(List<WelfareSignBean.BannerBean> bannerList);

        void showSpannableTip(SpannableString content);

        void showAssets(WelfareSignBean.AssetInfoBean assets);

        void showReplenishDialog(int replenishDays, boolean hasBookmark, SignReplenishBean replenishData);

        void showRewardDialog(String rewardImgUrl);

        void showSignTasks(List<WelfareSignBean.SignInfoBean.SignTaskBean> signTasks, int signCount);

        void showNetworkError();

        void showImageDialog(String imgUrl, String url);

        void showLoginPrompt();
    }

    /**
     * Each request kind has a success and a failure code; request hands both to its
     * ResultCallback, and onAnswer switches on the code of the message that arrives.
     */
    private static final int MSG_PAGE = 1;
    private static final int MSG_PAGE_FAIL = 2;
    private static final int MSG_SIGN = 3;
    private static final int MSG_SIGN_FAIL = 4;
    private static final int MSG_TASK = 5;
    private static final int MSG_TASK_FAIL = 6;
    private static final int MSG_DRAW = 7;
    private static final int MSG_DRAW_FAIL = 8;
    private static final int MSG_REPLENISH_INFO = 9;
    private static final int MSG_REPLENISH_INFO_FAIL = 10;
    private static final int MSG_REPLENISH = 11;
    private static final int MSG_REPLENISH_FAIL = 12;

    /**
     * SharedPreferences file and key that remember the guide was shown; onGuideShown writes the
     * key and needShowGuide reads it.
     */
    private static final String PREFS = "welfare_sign";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    private final ViewCallback view;
    private final NetRequest netRequest = new NetRequest();
    /**
     * Answers are handled on the main thread; a message arriving after onDestroy or while the view
     * is detached is dropped, and a null isAttached counts as detached.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed && Boolean.TRUE.equals(view.isAttached())) {
                onAnswer(msg);
            }
        }
    };
    /**
     * The last page answer as parsed; null before the first load and after an answer that does not
     * parse. The sign picture, the guide and the replenish dialog all read it.
     */
    private WelfareSignBean page;
    /**
     * The success part of the last sign answer; onBookItemClick indexes into its book list.
     */
    private WelfareSignBean.SuccessBean lastSuccess;
    /**
     * True from sending a sign request until its ok or fail answer, so a sign from showPage or
     * from the sign picture is ignored in the meantime.
     */
    private boolean signing;
    /**
     * Set only by onDestroy and never cleared.
     */
    private boolean destroyed;

    public WelfarePresenter(ViewCallback view) {
        this.view = view;
    }

    /**
     * Loads the page. Signed out: the login prompt; offline: the network tip. refresh shows the
     * loading sign over the page until the answer is in.
     */
    public void loadData(boolean refresh) {
        // Each early exit still calls finishRefresh, so a refresh state started by the view does
        // not stay up.
        if (!AccountManager.isLoggedIn()) {
            view.showLoginPrompt();
            view.finishRefresh();
            return;
        }
        if (!NetworkUtils.isConnected()) {
            view.showNetworkError();
            view.finishRefresh();
            return;
        }
        if (refresh) {
            view.hideModule();
        }
        // The whole page comes from one request; its answer arrives in onAnswer as MSG_PAGE or
        // MSG_PAGE_FAIL.
        request(UrlBuilder.getWelfareSignUrl(), MSG_PAGE, MSG_PAGE_FAIL);
    }

    /**
     * retryLoad, reloadSignBanner and onTipConfirm all reload the page with the refresh state
     * shown.
     */
    public void retryLoad() {
        loadData(true);
    }

    public void reloadSignBanner() {
        loadData(true);
    }

    public void onTipConfirm() {
        loadData(true);
    }

    /** The sign picture: signs when today is not signed yet, else leads to the tasks. */
    public void onSignBannerClick() {
        // With no page loaded yet, or no sign info in it, the click scrolls to the tasks instead
        // of signing.
        if (page != null && page.getSign_info() != null && !page.getSign_info().isSigned()) {
            sign();
        } else {
            view.scrollToTask();
        }
    }

    /** Receives the reward of a sign task whose goal is reached. */
    public void receiveTaskReward() {
        // The waiting sign is hidden again in onAnswer by both MSG_TASK and MSG_TASK_FAIL.
        view.getBaseActivity().showWaiting(0);
        request(UrlBuilder.getTaskReceiveUrl(), MSG_TASK, MSG_TASK_FAIL);
    }

    /** Draws the gold of having signed needDays days. */
    public void drawReward(int needDays) {
        // On success the "gold" field of the answer is toasted and the page reloads.
        request(UrlBuilder.getSignDrawUrl(needDays), MSG_DRAW, MSG_DRAW_FAIL);
    }

    /** Asks what a catch-up sign offers, then shows it. */
    public void showReplenish() {
        // The dialog opens only if the answer parses and the page's sign info is known, since the
        // number of days to make up comes from the page.
        request(UrlBuilder.getReplenishInfoUrl(), MSG_REPLENISH_INFO, MSG_REPLENISH_INFO_FAIL);
    }

    /** Makes up the missed days. */
    public void replenish() {
        // On success the guide dialog is dismissed, the "days" field is toasted and the page
        // reloads.
        request(UrlBuilder.getReplenishSignUrl(), MSG_REPLENISH, MSG_REPLENISH_FAIL);
    }

    public void onTaskButtonClick(View button, String url) {
        openUrl(button.getContext(), url);
    }

    /** A link the router knows goes there; any other link opens as a web page. */
    public void openUrl(Context context, String url) {
        // A link the router knows takes priority; an empty link it does not know does nothing.
        if (ModuleRouter.canRoute(url)) {
            ModuleRouter.route(context, url);
        } else if (!TextUtils.isEmpty(url)) {
            CommWebViewActivity.open(context, url);
        }
    }

    public void loadImage(String url, ImageView imageView, int defaultResId) {
        ImageLoader2.display(ImageLoader.getInstance(), url, imageView, defaultResId);
    }

    /** A book of the last sign's list opens its detail. */
    public void onBookItemClick(View item, int position, String recommendType) {
        // Positions at or past the book list's size are ignored; for example, with 3 books
        // position 3 returns without logging.
        if (lastSuccess == null || lastSuccess.getBook_list() == null || position >= lastSuccess.getBook_list().size()) {
            return;
        }
        StatHelper.logClick(item.getContext(), "welfareSignBook", recommendType);
        BaseBookDetailActivity.openBookDetail(item.getContext(), lastSuccess.getBook_list().get(position).getBookid(), null);
    }

    public void onRewardClick() {
        view.dismissSignDialog();
    }

    public void onRewardShown() {
        StatHelper.logEvent(view.getBaseActivity(), "welfareRewardShown");
    }

    public String getTaskKey() {
        return "welfare";
    }

    /** The guide shows once, the first time the page is seen. */
    public boolean needShowGuide() {
        // A missing key reads as false, so the guide shows until onGuideShown stores true.
        return !prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    /** The guide needs the page's data. */
    public boolean isGuideEnabled() {
        // True only once a page answer has parsed; a later answer that does not parse sets page to
        // null and turns the guide off again.
        return page != null;
    }

    public void onGuideShown() {
        // apply writes in the background, but the in-memory value changes at once, so
        // needShowGuide sees true straight away.
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }

    public void onDestroy() {
        // Pending answers are removed and the request is cancelled; destroyed also blocks any
        // answer that still gets posted.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        netRequest.cancel();
    }

    private void sign() {
        if (signing) {
            return;
        }
        signing = true;
        request(UrlBuilder.getSignUrl(), MSG_SIGN, MSG_SIGN_FAIL);
    }

    private void request(String url, int okWhat, int failWhat) {
        // Every call goes through the one NetRequest, so the cancel in onDestroy covers whichever
        // request is open.
        netRequest.request(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null,
                new ResultCallback(handler, okWhat, failWhat), true);
    }

    private void onAnswer(Message msg) {
        // An answer that is not a String becomes null text, which the parsers, intOf and
        // showFailure then receive.
        String text = msg.obj instanceof String ? (String) msg.obj : null;
        switch (msg.what) {
            case MSG_PAGE:
                // An answer that does not parse replaces the old page with null, so sign-picture
                // clicks scroll to the tasks until a reload succeeds.
                page = WelfareSignBean.getIns(text);
                view.finishRefresh();
                if (page == null) {
                    view.showError();
                } else {
                    showPage(page);
                }
                break;
            case MSG_PAGE_FAIL:
                view.finishRefresh();
                view.showError();
                break;
            case MSG_SIGN:
                // Cleared before the reload at the end, so showPage may start another sign if the
                // reloaded page still reads unsigned.
                signing = false;
                // The parsed info goes to the view even when it is null, for example when the
                // answer text is null.
                WelfareSignBean.SignInfoBean info = new Gson().fromJson(text, WelfareSignBean.SignInfoBean.class);
                view.showSignSuccess(info);
                if (info != null && info.getSign() != null && info.getSign().getSuccess() != null) {
                    lastSuccess = info.getSign().getSuccess();
                    // lastSuccess is replaced whenever the answer has a success part, but the book
                    // list is shown only when it is not empty.
                    if (lastSuccess.getBook_list() != null && !lastSuccess.getBook_list().isEmpty()) {
                        view.showFullBookList(lastSuccess.getBook_list());
                    }
                }
                loadData(false);
                break;
            case MSG_SIGN_FAIL:
                signing = false;
                // The server's message is shown when there is one; otherwise the local sign
                // failure text.
                showFailure(text, R.string.welfare_sign_failed);
                break;
            case MSG_TASK:
                view.getBaseActivity().hideWaiting();
                // A missing "bonus" field or text that does not parse shows 0 in the toast.
                ToastUtil.show(ApplicationInit.baseContext.getString(R.string.welfare_task_reward_received,
                        intOf(text, "bonus")));
                loadData(false);
                break;
            case MSG_TASK_FAIL:
                view.getBaseActivity().hideWaiting();
                showFailure(text, R.string.welfare_request_failed);
                break;
            case MSG_DRAW:
                ToastUtil.show(ApplicationInit.baseContext.getString(R.string.welfare_draw_received, intOf(text, "gold")));
                loadData(false);
                break;
            case MSG_REPLENISH_INFO:
                SignReplenishBean replenish = SignReplenishBean.getIns(text);
                if (replenish != null && page != null && page.getSign_info() != null) {
                    // hasBookmark is passed as false from here.
                    view.showReplenishDialog(page.getSign_info().getReplenish_days(), false, replenish);
                }
                break;
            case MSG_REPLENISH:
                view.dismissGuideDialog();
                ToastUtil.show(ApplicationInit.baseContext.getString(R.string.welfare_replenish_done, intOf(text, "days")));
                loadData(false);
                break;
            // These three failures share the generic text; the page and sign failures are handled
            // above with their own handling.
            case MSG_DRAW_FAIL:
            case MSG_REPLENISH_INFO_FAIL:
            case MSG_REPLENISH_FAIL:
                showFailure(text, R.string.welfare_request_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Hands each part of the page to the view in a fixed order; a page without sign info counts as
     * zero signed days with day 0 as today.
     */
    private void showPage(WelfareSignBean page) {
        view.setTitle(page.getTitle());
        view.showAssets(page.getAsset_info());
        view.showConfig(page.getConfig());
        view.bindHeaderClick();
        view.showMarquee(page.getMarquee());
        WelfareSignBean.SignInfoBean info = page.getSign_info();
        int signCount = info == null ? 0 : info.getSign_count();
        // For example, with no sign info the view gets showDrawList(list, 0) and then
        // showSignTasks(null, 0).
        view.showDrawList(page.getDraw_list(), info == null ? 0 : info.getToday());
        view.showSignTasks(info == null ? null : info.getSign_task(), signCount);
        view.showLeftBanners(page.getLeft_banner());
        view.showRightBanners(page.getRight_banner());
        view.showWelfareBanners(page.getWelfare_banner());
        view.showTasks(page.getTasks());
        view.showBottomTip(page.getBottom_tip());
        // An empty gif address falls back to the placeholder.
        if (TextUtils.isEmpty(page.getSign_gif())) {
            view.showGifPlaceholder();
        } else {
            view.showGifFromUrl(page.getSign_gif());
        }
        // Today's sign happens when the shown page finds it not done yet.
        if (info != null && !info.isSigned() && Boolean.TRUE.equals(view.isVisibleToUser())
                && !Boolean.TRUE.equals(view.isSignDialogShowing())) {
            // The sign starts only while the tab is visible and no sign dialog is open; otherwise
            // it waits for a later load or a click on the sign picture.
            sign();
        }
    }

    private static void showFailure(String message, int fallback) {
        // With no server text the fallback string resource is shown.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(fallback);
        } else {
            ToastUtil.show(message);
        }
    }

    /**
     * Reads one integer field of the JSON answer; null text, JSON that is not an object, a missing
     * field or a value that is not numeric all give 0. For example, {"gold":30} read for "gold"
     * gives 30.
     */
    private static int intOf(String json, String name) {
        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            return object != null && object.has(name) ? object.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static SharedPreferences prefs() {
        // A private preferences file under the application context, shared by every presenter.
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
