/*
 * Runs the share panel for one book. openShareDialog fetches the share data from the server on
 * first use, binds the platform buttons and an optional gift card, builds a ShareInfo, and shows
 * the panel. A platform tap writes the chosen type into the working ShareInfo, hands it to the
 * matching helper, and then puts back a copy taken before the tap. Success arrives through either
 * broadcast receiver or through handleActivityResult, and each path ends in onShareSucceeded,
 * which notifies the server, reports stats, calls the listener and dismisses the panel. Receivers
 * are registered only after a successful fetch; unregisterReceivers removes them and drops
 * shareInfo, so the next open fetches again.
 */
package com.baidu.shucheng91.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netprotocol.ShareDataBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.main.MainActivity;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.bookread.cartoon.util.ScreenShotHelper;
import com.baidu.shucheng91.bookread.ndb.view.anim.AnimationEndListener;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.DownloadUtils;
import com.baidu.shucheng91.menu.AbsPopupMenu;
import com.baidu.shucheng91.menu.PageNavigator;
import com.baidu.shucheng91.share.adapter.ShareGridAdapter;
import com.baidu.shucheng91.share.qq.ShareAuthHelper;
import com.baidu.shucheng91.share.weibo.ShareInfo;
import com.baidu.shucheng91.share.weibo.WeiboShareHelper;
import com.baidu.shucheng91.util.ListUtils;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.weixin.WeiXinShareHelper;
import com.baidu.shucheng91.zone.personal.GiftAssetsDialog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享面板类
 */
public class ShareDialog2 extends AbsPopupMenu {

    /**
     * Local broadcast action. handleActivityResult sends it when the Tencent callback completes,
     * and shareSuccReceiver listens for it.
     */
    public static String SHARE_SUCC_ACTION = "com.nd.android.pandaread.ShareSucc";
    /**
     * 分享目标类型
     */
    private int shareType = 0;
    /**
     * Evaluated once, when the dialog is constructed. Taps 1 and 2 stop with a toast when it is
     * false.
     */
    private boolean canShare = WeiXinShareHelper.getInstance().isWeiXinInstalled();

    private ShareDataBean shareData;
    /**
     * 分享信息
     */
    private ShareInfo shareInfo;
    /**
     * 分享时使用
     */
    private ShareInfo pendingShareInfo;
    private Activity activity;
    private NetRequest requestManager;
    private String bookId;
    private String bookName;
    /**
     * 礼品面板
     */
    private View giftView;
    /**
     * 弹出面板
     */
    private View panel;
    private GridLayoutManager manager;

    /**
     * Screen size as it was at the last bind. screenSizeChanged compares against the width, and
     * bindShareData compares height to width to choose between the portrait and landscape layouts.
     */
    private int cachedScreenW;
    private int cachedScreenH;

    /**
     * Set by setBookName and cleared at the end of every bindGiftView, so the gift card appears
     * only on the bind that follows a setBookName call.
     */
    private boolean hasBookName;

    /**
     * Holds the screenshot and its file path between calls to createShareImage, so an existing
     * shot can be saved again without taking a new one.
     */
    private ScreenShotHelper shotCache = new ScreenShotHelper();

    /**
     * When this is non-empty, createShareImage returns it instead of producing a screenshot.
     */
    private String customUrl;
    /**
     * 分享来源{@link #setShareSource}。
     */
    private int shareSource;

    /**
     * 是否是夜间主题。
     */
    private boolean isNightTheme;

    /**
     * Convenience constructor that uses the day theme (isNightTheme false).
     */
    public ShareDialog2(Activity activity, NetRequest requestManager, String bookId, boolean showNavigation) {
        this(activity, requestManager, bookId, showNavigation, false);
    }

    public ShareDialog2(Activity activity, NetRequest requestManager, String bookId, boolean showNavigation, boolean isNightTheme) {
        super(activity, showNavigation);
        setMenuLayout(R.layout.share_dialog);
        this.activity = activity;
        this.bookId = bookId;
        // A null requestManager is replaced with a new NetRequest, so every later pull call has a
        // target.
        this.requestManager = requestManager == null ? new NetRequest() : requestManager;
        // This check runs after super has already received the activity. A null activity ends
        // construction with IllegalArgumentException.
        if (this.activity == null) {
            throw new IllegalArgumentException("The activity must not be null.");
        }
        // Starts with three columns. bindShareData resets the span count each time it binds more
        // than two platforms.
        manager = new GridLayoutManager(this.activity, 3);
        // Captures the screen size now, so that a later openShareDialog can detect a rotation and
        // rebind the panel.
        cachedScreenW = ScreenUtils.getScreenWidth(this.activity);
        cachedScreenH = ScreenUtils.getScreenHeight(this.activity);

        this.isNightTheme = isNightTheme;
    }

    /**
     * The same readiness check as openShareDialog, repeated on each platform tap. When it returns
     * false, a toast is shown and the tap's switch branch breaks without sharing.
     */
    private boolean checkDownloadReady() {
        if (!DownloadUtils.isReady()) {
            ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.download_source_error));
            return false;
        }
        return true;
    }

    /**
     * The common success path for every platform. It uses the shareType last set by
     * applyShareType, so the server notice, the stats and the listener all see the type from the
     * most recent tap. dismiss runs last.
     */
    private void onShareSucceeded() {
        requestGiftToast(shareType); //告服务器分享成功
        reportShareResult();
        if (onShareListener != null) {
            onShareListener.onShareSucceeded(shareType);
        }
        dismiss();
    }

    /**
     * Called only from requestShareData after a valid response, so the receivers exist only once
     * the panel has data.
     */
    private void prepareReceivers() {
        registerReceivers();
    }

    /**
     * 使用主题。
     */
    private void applyTheme() {
        ReadTheme readTheme;
        // Night mode takes whatever theme is current. Otherwise the named day theme is always
        // used, whatever the reader's current setting.
        if (isNightTheme) {
            readTheme = ThemeManager.getCurrentTheme();
        } else {
            readTheme = ThemeManager.getTheme("custom_day");
        }
        //主布局的背景。
        final View containerView = findMenuView(R.id.container);
        // mutate gives this drawable its own state, so changing its color does not recolor other
        // views that load the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.aleyn_system_page_bg).mutate();
        gradientDrawable.setColor(readTheme.getBackgroundColor());
        containerView.setBackgroundDrawable(gradientDrawable);
        //主标题文字。
        final TextView titleTxt = (TextView) findMenuView(R.id.tv_share_title);
        titleTxt.setTextColor(readTheme.getTitleColor());
        //分享目标列表。
        final RecyclerView platformList = (RecyclerView) findMenuView(R.id.share_view);
        // An adapter is installed only by bindShareData's grid branch. When the grid has no
        // ShareGridAdapter, this step is skipped and the two-slot layout keeps its colors.
        final RecyclerView.Adapter adapter = platformList.getAdapter();
        if (adapter instanceof ShareGridAdapter) {
            ((ShareGridAdapter) adapter).setTheme(readTheme);
            adapter.notifyDataSetChanged();
        }
        //分割线。
        final View splitLine = findMenuView(R.id.share_divider);
        splitLine.setBackgroundColor(readTheme.getDividerColor());
        //文字颜色。
        final TextView recommendTxt = (TextView) findMenuView(R.id.tv_share_platform);
        recommendTxt.setTextColor(readTheme.getTextColor());
    }

    /**
     * 注册分享成功广播。
     */
    private void registerReceivers() {
        // The success action goes through LocalBroadcastManager and stays in-process. The WeiXin
        // action is registered on the activity itself, so unregisterReceivers must remove the two
        // receivers separately.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_SUCC_ACTION);

        LocalBroadcastManager.getInstance(activity).registerReceiver(shareSuccReceiver, filter);
        IntentFilter weixinFilter = new IntentFilter();
        weixinFilter.addAction("wei_xin_share_code");
        activity.registerReceiver(weixinReceiver, weixinFilter);
    }

    /**
     * @return 当前屏宽是否与之前存储的不同(如从竖屏转成横屏)。
     */
    private boolean screenSizeChanged() {
        // Only the width is compared. For example, rotating from 1080x1920 gives width 1920, which
        // differs from the cached 1080, so both cached values are refreshed and the method returns
        // true.
        int width = ScreenUtils.getScreenWidth(activity);
        if (cachedScreenW == width) {
            return false;
        }
        cachedScreenW = width;
        cachedScreenH = ScreenUtils.getScreenHeight(activity);
        return true;
    }

    private void reportShareResult() { //在分享成功时调
        //分享结果统计
        if (shareType > 0 && shareType < 6) {
            StatHelper.onShareEvent(activity, "1", shareType, bookId);
        }
    }

    private void reportPageShow() {
        // Sent on every show, including re-shows that do not fetch again.
        Map<String, Object> param = new HashMap<>();
        param.put("book_id", bookId);
        StatHelper.onEvent(activity, "shareBookFloatPage", null, param);
    }

    @Override
    public void onContentChanged(String content) {
        // Reapplies the theme colors after the base class handles the content change.
        super.onContentChanged(content);
        applyTheme();
    }

    /**
     * Ignores the broadcast while the panel is hidden, so a result that arrives after dismiss does
     * not notify the server or call the listener a second time.
     */
    BroadcastReceiver shareSuccReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShowing()) {
                onShareSucceeded();
            }
        }
    };
    /**
     * Requires the success extra to be true. A missing extra defaults to false, so failure and
     * cancel intents do nothing here.
     */
    BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((!isShowing()) || (intent == null)) {
                return;
            }
            if (intent.getBooleanExtra("wei_xin_action_scu", false)) {
                //微信分享成功
                onShareSucceeded();
            }
        }
    };

    /**
     * 动画结束监听
     */
    class ClearAnimationListener extends AnimationEndListener {
        /**
         * The view whose animation is cleared once the animation ends.
         */
        private View view;

        public ClearAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.clearAnimation();
        }
    }

    @Override
    protected void playShowAnimation() {
        // The panel is made visible before its 250 ms animation starts. The gift card, when bound,
        // gets its own animation with the same duration.
        panel.setVisibility(View.VISIBLE);
        Animation animation = getShowAnimation();
        animation.setDuration(250);
        animation.setAnimationListener(new ClearAnimationListener(panel));
        panel.startAnimation(animation);
        if (giftView != null) {
            giftView.setVisibility(View.VISIBLE);
            animation = getExtraShowAnimation();
            animation.setDuration(250);
            animation.setAnimationListener(new ClearAnimationListener(giftView));
            giftView.startAnimation(animation);
        }
    }

    /**
     * 生成分享图片并返回其路径；设置了{@link #customUrl}时直接返回它。
     */
    public String createShareImage() {
        // After setCustomUrl with a non-empty value, this value is returned as is and no
        // screenshot is taken. setBookName clears it, which forces the screenshot path.
        if (!TextUtils.isEmpty(customUrl)) {
            return customUrl;
        }
        boolean result;
        // A new shot is taken when there is no cached path, no cached bitmap, a recycled bitmap,
        // or no gift card view. Otherwise the cached bitmap is reused.
        if (TextUtils.isEmpty(shotCache.getPath())
                || shotCache.getBitmap() == null
                || shotCache.getBitmap().isRecycled()
                || giftView == null) {
            // giftView may be null here, because the last condition above also sends the null case
            // into this branch.
            Bitmap bitmap = shotCache.takeShot(giftView, null);
            if (bitmap == null) {
                ToastUtil.showToast(R.string.share_image_error);
                return null;
            }
            String path = shotCache.getPath();
            result = BitmapUtils.saveBitmap(ShareDialog2.this.getContext(), bitmap, path);
        } else {
            // Saves the cached bitmap again to its existing path. A failed save falls through to
            // the error toast below.
            result = BitmapUtils.saveBitmap(ShareDialog2.this.getContext(), shotCache.getBitmap(), shotCache.getPath());
        }
        if (result) {
            return shotCache.getPath();
        }
        ToastUtil.showToast(R.string.share_image_error);
        return null;
    }

    @Override
    protected void playHideAnimation() {
        // Set to GONE before the hide animation starts, mirroring playShowAnimation, which sets
        // VISIBLE first.
        panel.setVisibility(View.GONE);
        Animation animation = getHideAnimation();
        animation.setDuration(250);
        animation.setAnimationListener(new ClearAnimationListener(panel));
        panel.startAnimation(animation);
        if (giftView != null) {
            giftView.setVisibility(View.GONE);
            animation = getExtraHideAnimation();
            animation.setDuration(250);
            animation.setAnimationListener(new ClearAnimationListener(giftView));
            giftView.startAnimation(animation);
        }
    }

    /**
     * Activity.onResult()需对应调。
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code goes to the Tencent SDK, which parses the result and calls one of
        // the three listener methods. Each method clears ShareAuthHelper.authCallback.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.showToast(R.string.share_canceled);
                    ShareAuthHelper.authCallback = null;
                }

                @Override
                public void onComplete(Object response) {
                    // Success is broadcast only while shareInfo is set. Because
                    // unregisterReceivers nulls it, a result that arrives after release is
                    // dropped.
                    if (shareInfo != null) {
                        // 发送分享成功的广播
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SHARE_SUCC_ACTION));
                        ShareAuthHelper.authCallback = null;
                    }
                }

                @Override
                public void onError(UiError error) {
                    ToastUtil.showToast(R.string.share_error);
                    ShareAuthHelper.authCallback = null;
                }
            });
        }

        // Passed on for every request code. The static handler is cleared in unregisterReceivers.
        SsoHandler ssoHandler = WeiboShareHelper.ssoHandler;
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 向服务器请求分享数据.
     */
    private void requestShareData(final Activity activity) {
        // requestParamA and requestParamB, set through setRequestParams, go into the share data
        // URL.
        requestManager.pull(
                NetRequest.RequestType.ACT,
                7001,
                UrlBuilder.getShareDataUrl(bookId, requestParamA, requestParamB),
                ApiResponse.class, null, null, new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int resultCode, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
                        // Success requires code 0, non-null content, and a parsed bean whose
                        // platform list is not null. Anything else falls through to the error
                        // handling below.
                        if (data != null && data.getCode() == 0) {
                            //返回码为0表示成功
                            String content = data.getData();
                            if (content != null) {
                                ShareDataBean shareDataBean = ShareDataBean.getIns(content);
                                if (shareDataBean != null && shareDataBean.getSharePlatformList() != null) {
                                    // Order matters. The receivers come first, then panel must be
                                    // set before bindShareData uses it, and shareInfo is filled
                                    // before show so that taps and a later openShareDialog see it.
                                    prepareReceivers();
                                    panel = findMenuView(R.id.container);
                                    bindShareData(panel, shareDataBean);
                                    fillShareInfo(shareDataBean);
                                    show();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).hideWaiting();
                                    }
                                    return;
                                }
                            }
                        }

                        //其他异常码错误码处理
                        if (shareListener != null && data != null && data.getCode() == 10004) {
                            shareListener.onShareDataMissing(bookId);
                        } else {
                            ToastUtil.showToast(activity.getString(R.string.error_share));
                        }

                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hideWaiting();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int errCode, NetRequest.ResponseInfo responseInfo) {
                        // 请求失败。
                        ToastUtil.showToast(activity.getString(R.string.error_share));
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hideWaiting();
                        }
                    }
                }, true);
    }

    public void openShareDialog() {
        // Checks download readiness before the bookId. An empty bookId stops with a toast before
        // any request is made.
        if (!DownloadUtils.isReady()) {
            ToastUtil.showToast(R.string.download_source_error);
            return;
        }
        Activity activity = this.activity;
        if (TextUtils.isEmpty(this.bookId)) {
            ToastUtil.showToast(activity.getString(R.string.error_share));
            return;
        }
        // MainActivity keeps a reference to this dialog, which onMenuDismissed clears again.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setShareDialog(this);
        }

        // shareInfo is null on the first open and again after unregisterReceivers, so in both
        // cases the data is fetched anew rather than reusing stale data.
        if (shareInfo == null) { //初始是null的
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showWaiting(false, 0);
            }
            requestShareData(activity);
        } else {
            //屏幕尺寸变化时重新绑定面板
            if (screenSizeChanged()) {
                bindShareData(panel, shareData);
            }
            show();
        }
    }

    /**
     * 绑定分享面板数据。
     */
    private void bindShareData(View panel, ShareDataBean shareData) {
        // Stored so that a rebind after rotation and the lv1/lv2 slot clicks can read the platform
        // list later.
        this.shareData = shareData;
        findMenuView(R.id.btn_close).setOnClickListener(clickListener);

        // panel itself has the id container, and findViewById checks the view's own id first, so
        // this returns panel.
        final View container = panel.findViewById(R.id.container);
        TextView titleTv = (TextView) panel.findViewById(R.id.tv_share_title);
        titleTv.setText(shareData.getWindowTitle());

        RecyclerView filterPickerView = (RecyclerView) panel.findViewById(R.id.share_view);
        filterPickerView.setLayoutManager(manager);
        RelativeLayout tableLayout = (RelativeLayout) panel.findViewById(R.id.rl);
        LinearLayout quickShareWeChat = (LinearLayout) panel.findViewById(R.id.lv1);
        ImageView tableIv1 = (ImageView) panel.findViewById(R.id.share_iv1);
        TextView tableTv1 = (TextView) panel.findViewById(R.id.tv1);
        // 第一个平台
        quickShareWeChat.setOnClickListener(clickListener);

        LinearLayout quickShareQQ = (LinearLayout) panel.findViewById(R.id.lv2);
        ImageView tableIv2 = (ImageView) panel.findViewById(R.id.share_iv2);
        TextView tableTv2 = (TextView) panel.findViewById(R.id.tv2);
        // 第二个平台
        quickShareQQ.setOnClickListener(clickListener);

        FrameLayout closeLayout = (FrameLayout) panel.findViewById(R.id.close);
        // 关闭分享框
        closeLayout.setOnClickListener(clickListener);

        // An empty or null list skips the platform layout entirely; only the gift card below is
        // bound.
        if (ListUtils.size(shareData.getSharePlatformList()) > 0) {
            if (shareData.getSharePlatformList().size() > 2) {
                final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams ml = (ViewGroup.MarginLayoutParams) layoutParams;
                    ml.leftMargin = (int) getContext().getResources().getDimension(R.dimen.share_title_divider_margin);
                    ml.rightMargin = (int) getContext().getResources().getDimension(R.dimen.share_title_divider_margin);
                    ml.bottomMargin = (int) getContext().getResources().getDimension(R.dimen.share_title_divider_margin);
                }
                // In portrait, span count equals the platform count, putting all items in one row.
                // For example, with width 1080 and 100 dp equal to 300 px, three platforms give
                // padding (1080 - 900) / 2 = 90 on each side, while four give (1080 - 1200) / 2 =
                // -60, so no margin is set.
                if (cachedScreenH > cachedScreenW) {
                    manager.setSpanCount(shareData.getSharePlatformList().size());
                    filterPickerView.setLayoutManager(manager);
                    // Six or more platforms keep whatever margins the layout had.
                    if (shareData.getSharePlatformList().size() < 6) {
                        int padding = (cachedScreenW - shareData.getSharePlatformList().size()
                                * Utils.dipToPx(activity, 100.0f)) / 2;
                        if (padding > 0) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterPickerView.getLayoutParams();
                            params.leftMargin = padding;
                            params.rightMargin = padding;
                        }
                    }
                } else {
                    // In landscape, a fixed three columns are used and side margins are reset to
                    // 0, undoing any portrait padding from an earlier bind.
                    manager.setSpanCount(3);
                    filterPickerView.setLayoutManager(manager);
                    if (shareData.getSharePlatformList().size() < 6) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterPickerView.getLayoutParams();
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                }


                filterPickerView.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.GONE);

                // Uses the same theme choice as applyTheme, so the first paint already matches the
                // theme that show applies.
                ShareGridAdapter adapter = new ShareGridAdapter(activity, shareData.getSharePlatformList(),
                        isNightTheme ? ThemeManager.getCurrentTheme() :
                                ThemeManager.getTheme("custom_day"));
                adapter.setOnItemClickListener(platformClickListener);
                filterPickerView.setAdapter(adapter);
            } else {
                filterPickerView.setVisibility(View.GONE);
                tableLayout.setVisibility(View.VISIBLE);
                if (shareData.getSharePlatformList().size() == 1) {
                    quickShareWeChat.setVisibility(View.VISIBLE);
                    setPlatformIcon(shareData.getSharePlatformList().get(0), tableIv1, tableTv1);
                } else if (shareData.getSharePlatformList().size() == 2) {
                    quickShareWeChat.setVisibility(View.VISIBLE);
                    quickShareQQ.setVisibility(View.VISIBLE);
                    setPlatformIcon(shareData.getSharePlatformList().get(0), tableIv1, tableTv1);
                    setPlatformIcon(shareData.getSharePlatformList().get(1), tableIv2, tableTv2);
                }
            }
        }
        // Runs on every bind, so the gift card is reset each time according to hasBookName.
        bindGiftView(shareData);
    }

    /**
     * 填充分享礼品面板。
     */
    private void bindGiftView(ShareDataBean shareData) {
        // The gift card is shown only when setBookName ran since the last bind. Otherwise it is
        // hidden.
        if (hasBookName) {
            Utils.setViewLayerType(findMenuView(R.id.gif1), 1);
            Utils.setViewLayerType(findMenuView(R.id.gif2), 1);

            giftView = findMenuView(R.id.gift);
            giftView.setVisibility(View.VISIBLE);
            TextView nickNameText = (TextView) findMenuView(R.id.text_nick_name);
            TextView bookNameText = (TextView) findMenuView(R.id.text_book_name);
            TextView timeText = (TextView) findMenuView(R.id.text_time);
            ImageView iconImage = (ImageView) findMenuView(R.id.icon_img);
            ImageView qrImage = (ImageView) findMenuView(R.id.qr_img);

            bindNickName(nickNameText);
            if (!TextUtils.isEmpty(bookName)) {
                // The name is wrapped in book-title brackets and left unchanged when empty.
                bookNameText.setText("《" + bookName + "》");
            }
            // Stamps the card with the current time at bind, not at share.
            timeText.setText(Utils.DATE_FORMAT.format(new Date()));
            loadImage(shareData.getIcon(), iconImage);
            // The QR code encodes the raw share URL from the server, before fillShareInfo appends
            // share_platform.
            setQrCode(qrImage, shareData.getUrl());
        } else {
            findMenuView(R.id.gift).setVisibility(View.GONE);
        }
        // Consumes the flag, so a later rebind, for example after rotation, hides the card unless
        // setBookName is called again.
        hasBookName = false;
    }

    /**
     * Besides enabling the gift card for the next bind, this clears customUrl, and through
     * setCustomUrl sets share source 1, so platform taps attach a screenshot from
     * createShareImage.
     */
    public void setBookName(String bookName) {
        hasBookName = true;
        this.bookName = bookName;
        setCustomUrl((String) null);
    }

    /**
     * 设置用户昵称
     */
    private void bindNickName(final TextView nickView) {
        // 获取用户信息后设置昵称
        AccountManager.getInstance().getUserInfo(new UserInfoChangeListener() {
            @Override
            public void onUserInfoChange(final UserInfoBean userInfoBean) {
                // Posting to the view queues the update on the main thread, whatever thread the
                // account callback runs on. A null user hides the nickname field.
                nickView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfoBean != null) {
                            nickView.setText(userInfoBean.getNickName());
                        }else {
                            nickView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置二维码数据
     */
    private void setQrCode(ImageView imageView, String url) {
        // Builds the QR bitmap from the URL with the app's QR icon drawable passed in as well.
        Bitmap bitmap = BitmapUtils.createQrCode(url, BitmapFactory.decodeResource(imageView.getContext().getResources(), R.drawable.icon_qr), -1);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 根据图片地址填充图片域。
     */
    private void loadImage(String url, final ImageView imageView) {
        // Empty URLs are skipped, and invalid drawables are ignored, leaving the view's existing
        // image.
        if (!TextUtils.isEmpty(url)) {
            new ImageLoader().load(-1, null, url, 0,
                    0, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(int resultCode, Drawable result, String url) {
                            if (!DrawableUtils.isInvalid(result)) {
                                imageView.setImageDrawable(result);
                            }
                        }
                    });
        }
    }

    /**
     * 加载分享图标后分享到微信。
     *
     * @param shareInfo     分享信息
     * @param sharePlatform 微信分享目标
     */
    private void loadShareIcon(final ShareInfo shareInfo, final int sharePlatform) {
        // The description field holds the icon URL, because fillShareInfo copies the icon there.
        String imgUrl = shareInfo.getDescription();
        if (!TextUtils.isEmpty(imgUrl)) {
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).showWaiting(true, 0);
            }
            new ImageLoader().load(0, null, imgUrl,
                    0, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(int resultCode, Drawable result, String url) {
                            // Shares even when loading fails, just without a bitmap. The cast
                            // assumes the loader returns a BitmapDrawable.
                            if (result != null) {
                                Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                                shareInfo.setBitmap(bitmap);
                            }
                            WeiXinShareHelper.getInstance(activity).share(shareInfo, sharePlatform);
                        }
                    });
        } else {
            WeiXinShareHelper.getInstance(activity).share(shareInfo, sharePlatform);
        }
    }

    /**
     * 设置平台icon以及文本
     */
    private void setPlatformIcon(int platformCode, ImageView imageView, TextView textView) {
        // Codes 1 to 6 match the platform types that onItemClick handles. Any other code leaves
        // the icon and text unchanged.
        switch (platformCode) {
            case 1:
                imageView.setImageResource(R.drawable.share_weixin_loves);
                textView.setText(activity.getResources().getString(R.string.share_wei_xin_ls));
                break;
            case 2:
                imageView.setImageResource(R.drawable.share_friend_loves);
                textView.setText(activity.getResources().getString(R.string.share_wei_xin));
                break;
            case 3:
                imageView.setImageResource(R.drawable.share_sina_loves);
                textView.setText(activity.getResources().getString(R.string.share_sina));
                break;
            case 4:
                imageView.setImageResource(R.drawable.share_qq_loves);
                textView.setText(activity.getResources().getString(R.string.share_qq));
                break;
            case 5:
                imageView.setImageResource(R.drawable.share_qq_zone_loves);
                textView.setText(activity.getResources().getString(R.string.share_qq_zone));
                break;
            case 6:
                imageView.setImageResource(R.drawable.share_copy_link_loves);
                textView.setText(activity.getResources().getString(R.string.share_copy_link));
                break;
        }
        Utils.adjustImageView(imageView);
    }

    /**
     * 填充{@link #shareInfo}。
     */
    public void fillShareInfo(ShareDataBean shareDataBean) {
        // Always creates a new object, so taps never change the bean.
        shareInfo = new ShareInfo();
        shareInfo.setEnabled(true);
        shareInfo.setTitle(shareDataBean.getTitle());
        shareInfo.setShareText(shareDataBean.getDesc());
        shareInfo.setDescription(shareDataBean.getIcon());
        shareInfo.setImageUrl(shareDataBean.getUrl());
        shareInfo.setPackageName(shareDataBean.getIcon());
        shareInfo.setSubtitle(shareDataBean.getAuthor());
        shareInfo.setParams(shareDataBean.getPlatContents());
        String url = shareInfo.getImageUrl();
        // Adds an empty share_platform parameter. For example, "page?id=7" becomes
        // "page?id=7&share_platform=" and "page" becomes "page?share_platform=". applyShareType
        // later fills in the value.
        if (url.contains("?")) {
            url += "&share_platform=";
        } else {
            url += "?share_platform=";
        }
        shareInfo.setImageUrl(url);
    }

    /**
     * 记录分享类型，并按类型设置链接参数和分享文案。
     *
     * @param shareInfo 需非空。
     */
    public void applyShareType(ShareInfo shareInfo, int shareType) {
        // Stored in the field so onShareSucceeded can later report the type of this tap.
        this.shareType = shareType;
        // Fills the platform parameter. For example, "page?share_platform=" with type 3 becomes
        // "page?share_platform=3". shareInfo is changed in place.
        shareInfo.setImageUrl(Utils.replaceUrlParam(shareInfo.getImageUrl(), "share_platform", shareType + ""));

        // Only types 1 to 5 take their share text from params p1 to p5. Type 6 keeps the current
        // text.
        switch (this.shareType) {
            case 1:
                // 微信
                shareInfo.setShareText(shareInfo.getParam("p1"));
                break;
            case 2:
                // 微信
                shareInfo.setShareText(shareInfo.getParam("p2"));
                break;
            case 3:
                // QQ
                shareInfo.setShareText(shareInfo.getParam("p3"));
                break;
            case 4:
                // QQ空间
                shareInfo.setShareText(shareInfo.getParam("p4"));
                break;
            case 5:
                // 新浪微博
                shareInfo.setShareText(shareInfo.getParam("p5"));
                break;
        }
    }

    /**
     * 显示面板并刷新主题。
     */
    @Override
    public void show() {
        super.show();
        reportPageShow();
        applyTheme();
    }

    /**
     * 通知服务端分享成功，有赠品时弹出赠品对话框。
     */
    private void requestGiftToast(final int shareType) {
        // Types outside 1 to 5 and an empty bookId send no notice, so copy link never triggers a
        // gift.
        if (!TextUtils.isEmpty(bookId) && shareType > 0 && shareType < 6) {
            requestManager.pull(NetRequest.RequestType.ACT,
                    7001,
                    UrlBuilder.getShareNotifyUrl(bookId, shareType, requestParamA),
                    ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
                        @Override
                        public void onPulled(int resultCode, ApiResponse data, NetRequest.ResponseInfo responseInfo) {
                            try {
                                if (data != null && data.getCode() == 0 && !TextUtils.isEmpty(data.getData())) {
                                    Logger.debug("xxxxxx", "原生分享通知服务端成功" + data.toString());
                                    JSONObject jsonGiftToast = new JSONObject(data.getData());
                                    // getInt throws JSONException when "gift" is missing, and the
                                    // catch below swallows it. A gift of 0 or less, or a missing
                                    // metadata object, shows no dialog.
                                    int gift = jsonGiftToast.getInt("gift");
                                    if (gift > 0) {
                                        JSONObject jsonMetaData = jsonGiftToast.optJSONObject("metadata_toast");
                                        if (jsonMetaData != null) {
                                            GiftAssetsDialog.start(activity, jsonMetaData.toString());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int httpCode, int errCode, NetRequest.ResponseInfo responseInfo) {
                            Logger.debug("xxxxxx", "原生分享通知服务端失败");
                        }
                    }, true);
        }
    }


    /**
     * 平台项单击监听
     */
    private ShareGridAdapter.OnItemClickListener platformClickListener = new ShareGridAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int type) {
            // Taps less than 1000 ms apart are ignored.
            if (!Utils.isClickAllowed(1000)) {
                return;
            }

            // 保存未修改的副本，分享结束后恢复
            pendingShareInfo = new ShareInfo(shareInfo);
            ShareInfo current = shareInfo;
            if (current == null) return;
            // Share source 1, set by setCustomUrl or setBookName, attaches the screenshot path or
            // custom URL as extra data.
            if (shareSource == 1) {
                current.setPosition(1);
                current.setExtraData(createShareImage());
            }

            // Tap type and applied share type are not always the same. Taps 1 and 2 apply 1 and 2,
            // tap 3 applies 5, tap 4 applies 3, tap 5 applies 4, and tap 6 applies 6.
            switch (type) {
                case 1: // 分享微信
                    if (!canShare) {
                        ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.share_app_not_installed));
                        break;
                    }
                    if (!checkDownloadReady()) {
                        break;
                    }
                    applyShareType(current, 1);

                    // Taps 1 and 2 take the same path and differ only in the target value, 0 or 1,
                    // passed to the WeiXin helper.
                    loadShareIcon(current, 0);
                    break;
                case 2: // 分享微信
                    if (!canShare) {
                        ToastUtil.showToast(ApplicationInit.baseContext.getString(R.string.share_app_not_installed));
                        break;
                    }
                    if (!checkDownloadReady()) {
                        break;
                    }
                    applyShareType(current, 2);

                    loadShareIcon(current, 1);
                    break;
                case 3: // 分享新浪微博
                    if (!checkDownloadReady()) {
                        break;
                    }
                    // No install check here, only download readiness.
                    applyShareType(current, 5);

                    WeiboShareHelper.authorizeAndShare(activity, current);
                    break;
                case 4: // 分享QQ
                    if (!ShareAuthHelper.isAuthAvailable(activity.getApplicationContext())) {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                        break;
                    }
                    if (!checkDownloadReady()) {
                        break;
                    }
                    applyShareType(current, 3);

                    // 分享到QQ好友
                    if (Build.VERSION.SDK_INT >= 28) {
                        ShareQQActivity.start(activity, current);
                    } else {
                        ShareAuthHelper.getInstance(activity).share(current, false  /*bDirectlyShareToSpace*/);
                    }
                    break;
                case 5: // 分享QQ空间
                    if (!ShareAuthHelper.isAuthAvailable(activity.getApplicationContext())) {
                        ToastUtil.showToast(activity.getString(R.string.share_app_not_installed));
                        break;
                    }
                    if (!checkDownloadReady()) {
                        break;
                    }
                    applyShareType(current, 4);

                    // 分享到QQ空间
                    ShareAuthHelper.getInstance(activity).share(current, true  /*bDirectlyShareToSpace*/);
                    break;
                case 6:
                    // 复制链接
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // The copied text is the share URL with share_platform=6. No server notice
                        // follows, because only types 1 to 5 are reported.
                        applyShareType(current, 6);
                        ClipData clip = ClipData.newPlainText("book_share_url", current.getImageUrl());
                        clipboard.setPrimaryClip(clip);

                        ToastUtil.showToast(R.string.share_copy_link_success);
                    } else {
                        ToastUtil.showToast(R.string.share_copy_link_failed);
                    }
                    break;
            }
            shareInfo = pendingShareInfo;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both close controls are debounced by the same 1000 ms rule as platform taps.
                case R.id.btn_close:
                case R.id.close:
                    // 关闭分享弹层
                    if (!Utils.isClickAllowed(1000)) {
                        return;
                    }
                    dismiss();
                    break;
                case R.id.lv1:
                    if (platformClickListener != null) {
                        // Sends the stored platform code, not the slot position, so a slot behaves
                        // exactly like the same code tapped in the grid.
                        platformClickListener.onItemClick(shareData.getSharePlatformList().get(0));
                    }

                    break;
                case R.id.lv2:
                    if (platformClickListener != null) {
                        platformClickListener.onItemClick(shareData.getSharePlatformList().get(1));
                    }
                    break;
            }
        }
    };

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onMenuDismissed(PageNavigator pageNavigator) {
        // The receivers are unregistered on dismiss only when hosted by MainActivity. Other hosts
        // must call release.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setShareDialog((ShareDialog2) null);
            unregisterReceivers();
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Returning null declines to provide an action mode.
        return null;
    }

    /**
     * Called only for the server code 10004 in requestShareData.
     */
    private ShareDialogListener shareListener;

    public interface ShareDialogListener {
        void onShareDataMissing(String bookId);
    }

    /**
     * A value of 1 makes each platform tap attach createShareImage's result as extra data.
     */
    public void setShareSource(int shareSource) {
        this.shareSource = shareSource;
    }

    public void setShareListener(ShareDialogListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setListener(ShareDialogListener shareListener) {
        setShareListener(shareListener);
    }

    /** Told when a share went through (with its target type). */
    public interface OnShareListener {
        void onShareSucceeded(int shareType);
    }

    private OnShareListener onShareListener;

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /**
     * Alias for openShareDialog.
     */
    public void showShare() {
        openShareDialog();
    }

    /**
     * Alias for handleActivityResult. The host activity must forward its results here for the
     * Tencent and Weibo flows to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Alias for unregisterReceivers, for hosts other than MainActivity.
     */
    public void release() {
        unregisterReceivers();
    }

    /**
     * Both values go into the share data URL. Only requestParamA goes into the share notice URL.
     */
    private String requestParamA;
    private String requestParamB;

    public void setRequestParams(String requestParamA, String requestParamB) {
        this.requestParamA = requestParamA;
        this.requestParamB = requestParamB;
    }

    /**
     * Always switches the share source to 1, even for a null URL.
     */
    public void setCustomUrl(String url) {
        customUrl = url;
        setShareSource(1);
    }

    /**
     * 取消微信，QQ分享的接收广播，释放相关引用。
     */
    public void unregisterReceivers() {
        // Unregistering a receiver that was never registered is a no-op for LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(shareSuccReceiver);
        // Context.unregisterReceiver throws IllegalArgumentException for an unregistered receiver,
        // for example when the data fetch failed. That case is only logged.
        try {
            activity.unregisterReceiver(weixinReceiver);
        } catch (Exception e) {
            Logger.debug("xxxxxx", Log.getStackTraceString(e));
        }
        WeiboShareHelper.ssoHandler = null;
        // Clearing shareInfo makes the next openShareDialog fetch the data again and makes late
        // Tencent callbacks skip the success broadcast.
        shareInfo = null;
    }
}
