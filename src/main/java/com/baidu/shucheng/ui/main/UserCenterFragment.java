/*
 * Drives the personal center page. The layout is inflated once and then reused; each onViewCreated
 * binds the views and registers listeners with AccountManager, HomeConfig and a local patch
 * broadcast, so that account, config and patch events repaint the page. Account callbacks are
 * posted to the UI thread and reach updateUserInfo, which fills balances, the VIP card,
 * bound-phone state, the coupon dot and the sign-in widgets, or hides the user-only parts when the
 * info is null. A touch listener and a ValueAnimator share scrollOffset and minOffset to slide the
 * header's top margin between 0 and a negative limit taken from the VIP card height. One shared
 * click listener throttles taps and routes them to other screens, many of them behind a login
 * check, and onDestroy removes what registerListeners added.
 */
package com.baidu.shucheng.ui.main;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.computron.env.EnvChecker;
import cn.computron.stat.Analytics;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import com.baidu.netprotocol.ConfigBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.netprotocol.VipRemindBean;
import com.baidu.shucheng.modularize.common.BookOpener;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.BindPhoneActivity;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng.ui.comment.MyCommentListActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.download.DownloadStatusUtils;
import com.baidu.shucheng.ui.home.HomeActivity;
import com.baidu.shucheng.ui.message.MessageActivity;
import com.baidu.shucheng.ui.teenagemode.TeenageModeHelper;
import com.baidu.shucheng.ui.view.scrollview.ObservableScrollView;
import com.baidu.shucheng.util.ReadStateStore;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.ResultCallback;
import com.baidu.shucheng91.common.DrawableUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.util.GifLoader;
import com.baidu.shucheng91.util.ImmersiveHelper;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.util.Utils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import lib.core.base.net.url.UrlConfig;
import lib.core.base.patch.PatchChecker;
import com.baidu.shucheng91.common.widget.dialog.CustomDialog;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.nd.android.pandareaderlib.util.Logger;
import com.baidu.pandareader.engine.util.ScreenUtils;
import com.nd.android.pandareader.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The view fields stay null until bindViews runs from onViewCreated, so the helpers that can run
 * earlier or from callbacks check them first. onPageShow is public and is run by the host each
 * time the page comes into view, separately from the fragment lifecycle.
 */
public class UserCenterFragment extends BaseFragment {

    /**
     * Set once the bind-phone tip has been shown, so bindPhoneInfo starts the tip and its shake at
     * most once per fragment instance.
     */
    private boolean hasShownTip;
    private TextView tipText;
    /**
     * True from the shake animation's start until its end; startTipAnimation returns at once while
     * it is set, so repeated calls do not restart a running shake.
     */
    private boolean isAnimating;
    private FrameLayout missionCenterLayout;
    private TextView subtitleText;
    private View signButton;
    private ImageView signImage;
    private ImageView signBadgeImage;
    private TextView signDaysText;
    private View signInPanel;
    private View userInfoContainer;
    /**
     * Filled by requestVipRemind and read by showVipRemindIfNeeded on page show. It is set back to
     * null only when the dialog's close button or its image is tapped.
     */
    private VipRemindBean vipRemind;

    private LinearLayout gameLayout;
    private TextView gameText;
    /**
     * Guards the top bar adjustment and the pre-login call in onPageShow so they run once.
     * onViewCreated clears it when there is saved state.
     */
    private boolean isPreLoginDone;

    private RoundImageView avatarView;
    private TextView levelText;
    private TextView pandaCoinText;
    private TextView giftCoinText;
    private TextView balanceText;
    private TextView goldText;
    private FrameLayout cardLayout;
    private FrameLayout cloudLayout;
    private FrameLayout favoritesLayout;
    private TextView aboutText;
    private TextView feedbackText;
    private TextView bindPhoneNickText;
    private TextView bindPhoneButton;

    private FrameLayout downloadLayout;
    private ObservableScrollView scrollView;

    private TextView bannerText;
    private TextView unreadBadge;
    private TextView vipStatusText;
    private TextView vipUrlDescText;
    private TextView vipTitleText;
    private TextView vipSubtitleText;

    private ImageView signInIcon;
    private ImageView signInBadge;
    private TextView signInDaysText;

    private ViewFlipper signInFlipper;
    private View signInDoneView;
    private TextView signInMessageText;
    private View hintLayout;
    private TextView hintText;
    private TextView noticeText;

    private View rootView;
    /**
     * Lets updateLoginPanel make the sign-in panel visible only on the first allowed call; later
     * allowed calls leave its visibility as it is.
     */
    private boolean isFirstShow = true;
    private ImageLoader imageLoader = new ImageLoader();
    private NetRequest requestManager = new NetRequest();
    private BroadcastReceiver patchReceiver;
    private Observer configObserver;
    /**
     * Link from the user info's read-time block; tapping the read-time entry does nothing while it
     * is null or empty.
     */
    private String readTimeUrl;
    GifImageView gifView;
    private AccountDataChangeListener userInfoListener;
    private AccountDataChangeListener userChangeListener;
    private View couponDot;
    private View headerView;
    /**
     * Current top margin of the header in pixels. The touch listener clamps it between minOffset
     * and 0, and offsetAnimator moves it toward minOffset.
     */
    private float scrollOffset = 0.0f;
    /**
     * Lowest header margin, zero or negative. It stays 0 until scheduleOffsetAnimation measures
     * the VIP card, and updateUserInfo sets it back to 0 when the user info becomes null.
     */
    private float minOffset;
    /**
     * The header slide most recently started by animateHeader; the touch listener cancels it when
     * a touch begins, and updateUserInfo cancels it when the user info becomes null.
     */
    private ValueAnimator offsetAnimator;
    private View withdrawView;

    /**
     * Captured once in initHeaderViews. applyHeaderOffset changes its topMargin and sets it on the
     * header again, which makes the header lay out at the new offset.
     */
    private LinearLayout.LayoutParams headerParams;
    private View signInItemView;
    private View vipCardView;
    /**
     * The download status subscription made by the latest onPageShow; onDestroy disposes it.
     */
    private Disposable subscription;

    /**
     * Takes no arguments; all setup happens in onCreateView, onViewCreated and onPageShow.
     */
    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * animateHeader always runs toward minOffset, so this slides the header back to its tucked
     * position rather than to margin 0, with no start delay.
     */
    private void resetHeaderOffset() {
        animateHeader(0);
    }

    /**
     * Restores the guest look: default avatar and name, a hidden unread badge, zero balances, and
     * no coupon dot or notice. Passing null days to updateSignIn selects the unsigned image with
     * the 'new' badge.
     */
    private void resetUserUi() {
        avatarView.setImageResource(R.drawable.ucenter_default_avatar);
        levelText.setText(R.string.ucenter_guest_name);
        unreadBadge.setText(null);
        unreadBadge.setVisibility(View.INVISIBLE);
        pandaCoinText.setText("0");
        giftCoinText.setText("0");
        balanceText.setText("0");
        couponDot.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        updateSignIn(false, null, "");
    }

    /**
     * Fades the status strip in over the first 50 dp of scroll and asks for a light status bar
     * once past a third of that. Example: if 50 dp is 150 px, scrollY 75 gives alpha 0.5 and,
     * being over 50, setLightStatusBar(true); scrollY 30 gives alpha 0.2 and
     * setLightStatusBar(false).
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updateTitleAlpha() {
        float height = Utils.dipToPx(50.0f);
        View title = rootView.findViewById(R.id.ucenter_status_strip);

        // Past the threshold the alpha is pinned at 1, so fast scrolls cannot leave the strip half
        // transparent.
        if (scrollView.getScrollY() < height) {
            title.setAlpha(scrollView.getScrollY() / height);
        } else {
            title.setAlpha(1.0f);
        }
        if (scrollView.getScrollY() < height / 3.0f) {
            ImmersiveHelper.setLightStatusBar(hostActivity, false);
        } else {
            ImmersiveHelper.setLightStatusBar(hostActivity, true);
        }
    }

    /**
     * Shows the mission entry and wires its click only when the config enables it; nothing here
     * hides it, so a disabled config leaves the visibility that the layout gave it.
     */
    private void showMissionCenter() {
        if (HomeConfig.isMissionCenterEnabled() && missionCenterLayout != null) {
            missionCenterLayout.setVisibility(View.VISIBLE);
            missionCenterLayout.setOnClickListener(menuClickListener);
        }
    }

    /**
     * Loads the reminder image asynchronously and shows it in a dialog sized to 84% of the shorter
     * screen side, with height four thirds of width. Example: on a 1080 x 1920 screen, width =
     * 1080 x 0.84 = 907.2, giving 907 px wide and 907.2 x 4 / 3 = 1209.6, giving 1209 px tall.
     */
    private void showVipRemindDialog() {
        new ImageLoader().load(-1, null, vipRemind.getImg(), 0, 0, (errCode, rst, url) -> {
            try {
                // The callback can arrive after the host has gone or with no image; in either case
                // nothing is shown and the show time is not recorded.
                if (getHostActivity() == null || getHostActivity().isFinishing() || DrawableUtils.isEmpty(rst)) {
                    return;
                }
                View view = View.inflate(hostActivity, R.layout.dialog_vip_remind, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.vip_remind_image);
                imageView.setImageDrawable(rst);
                int widthPix = ScreenUtils.getScreenWidth(hostActivity);
                int heightPix = ScreenUtils.getScreenHeight(hostActivity);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                int minSize = heightPix > widthPix ? widthPix : heightPix;
                double width = minSize * 0.84;
                lp.width = (int) width;
                lp.height = (int) (width * 4.0 / 3.0);
                imageView.setLayoutParams(lp);
                CustomDialog tempDialog = new VipRemindDialog(
                        UserCenterFragment.this, hostActivity, view);
                tempDialog.show();
                // Stores the show time that requestVipRemind checks, so no new reminder is fetched
                // until the interval has passed.
                Utils.saveVipRemindTime(System.currentTimeMillis());
                View closeImage = view.findViewById(R.id.vip_remind_close);
                closeImage.setOnClickListener(v -> {
                    vipRemind = null;
                    tempDialog.dismiss();
                });
                // The URL is read from vipRemind before the field is cleared; clearing it first
                // would make getUrl run on null.
                imageView.setOnClickListener(v -> {
                    ModuleRouter.navigate(getHostActivity(), vipRemind.getUrl());
                    vipRemind = null;
                    tempDialog.dismiss();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Only a reminder that has an image is shown; a reminder with no image is kept but never
     * displayed.
     */
    private void showVipRemindIfNeeded() {
        if (vipRemind == null || TextUtils.isEmpty(vipRemind.getImg())) {
            return;
        }
        showVipRemindDialog();
    }

    /**
     * Shakes the bind-phone tip up and down by 15% of its own height, three cycles over six
     * seconds, and hides it when the shake ends.
     */
    private void startTipAnimation() {
        if (isAnimating) {
            return;
        }
        // Clears any leftover animation before the new shake starts.
        tipText.clearAnimation();
        TranslateAnimation shake = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -0.15f,
                Animation.RELATIVE_TO_SELF, 0.15f);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setDuration(6000);
        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tip is hidden at the end, so it stays visible only for the length of the
                // shake.
                tipText.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        tipText.startAnimation(shake);
    }

    /**
     * subtitleText is null until bindViews runs. An empty configured subtitle falls back to the
     * default string.
     */
    private void updateSubtitle() {
        if (subtitleText == null) {
            return;
        }
        if (TextUtils.isEmpty(HomeConfig.getSubtitle())) {
            subtitleText.setText(R.string.ucenter_subtitle_default);
        } else {
            subtitleText.setText(HomeConfig.getSubtitle());
        }
    }

    /**
     * Works only while the parent HomeFragment reports the user center as showing. It then asks
     * AccountManager for fresh info, whose result comes back through the listeners added in
     * registerListeners, refreshes the subtitle and requests the unread count; under any other
     * parent it does nothing.
     */
    private void refreshUserInfo() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof HomeFragment) {
            if (((HomeFragment) fragment).isUserCenterShowing()) {
                AccountManager.getInstance().requestUserInfo(true, true);
                updateSubtitle();
                requestUnreadMessages();
            }
        }
    }

    /**
     * Passes the response's 'total' field to LoginChecker. A non-zero code, empty data, malformed
     * JSON or a missing 'total' key leave it untouched, because getInt throws and the exception is
     * caught; network errors are ignored.
     */
    private void requestTotalCount() {
        requestManager.request(NetRequest.RequestType.ACT, 7001,
                UrlBuilder.countUrl(), ApiResponse.class, null, null,
                new PullCallback<ApiResponse>() {

                    @Override
                    public void onPulled(int taskId, ApiResponse response,
                                         NetRequest.ResponseInfo info) {
                        try {
                            if (response != null && response.getCode() == 0 &&
                                    !TextUtils.isEmpty(response.getData())) {
                                JSONObject jo = new JSONObject(response.getData());
                                LoginChecker.updateTotal(jo.getInt("total"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int taskId, int errCode, NetRequest.ResponseInfo info) {

                    }
                }, true);
    }

    /**
     * Fetches a reminder only after the interval since the last shown time. Example: shown three
     * days ago, 259200000 ms is under the limit, so there is no request. A fetched result is only
     * stored and is shown by a later onPageShow.
     */
    private void requestVipRemind() {
        long lastRemindTime = Utils.getVipRemindTime();
        // remind at most once every ten days
        if (System.currentTimeMillis() - lastRemindTime < 864000000L) {
            return;
        }
        requestManager.request(NetRequest.RequestType.ACT, 7001, UrlBuilder.vipRemindUrl(), ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int taskId, ApiResponse response, NetRequest.ResponseInfo info) {
                try {
                    if (response != null && response.getCode() == 0 && !TextUtils.isEmpty(response.getData())) {
                        // Only a zero code with non-empty data replaces vipRemind; a parse failure
                        // is printed and leaves the previous value.
                        vipRemind = VipRemindBean.getIns(response.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int taskId, int errCode, NetRequest.ResponseInfo info) {

            }
        }, true);
    }

    /**
     * Runs from the patch broadcast receiver. When PatchChecker allows it, the panel is shown once
     * through isFirstShow; when it does not, the panel is hidden on every call.
     */
    public void updateLoginPanel() {
        FragmentActivity activity = getHostActivity();
        if (activity != null && PatchChecker.shouldShow(activity)) {
            if (isFirstShow) {
                View panel = signInPanel;
                if (panel != null) {
                    isFirstShow = false;
                    panel.setVisibility(View.VISIBLE);
                }
            }
        } else {
            hideSignInPanel();
        }
    }

    private void hideSignInPanel() {
        View panel = signInPanel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the header sits at offset 0 and the VIP card is visible. Posting to the card
     * defers the height read until the card has been laid out, so getHeight returns its real size.
     */
    private void scheduleOffsetAnimation() {
        View view = vipCardView;
        if (view != null && scrollOffset == 0.0f && view.getVisibility() == View.VISIBLE) {
            vipCardView.post(new Runnable() {
                @Override
                public void run() {
                    int height = vipCardView.getHeight();
                    // part of the VIP card that is tucked away under the header
                    minOffset = -height / 254.0f * 166.0f;
                    // Waits one second before sliding the header up to minOffset.
                    animateHeader(1000);
                }
            });
        }
    }

    /**
     * Each time the page comes into view it refreshes data and the mission entry, runs the login
     * and teenage-mode checks, subscribes to download status for the banner text, starts the
     * header slide, updates the status strip alpha and shows any pending VIP reminder.
     */
    public void onPageShow() {
        refreshUserInfo();
        showMissionCenter();
        LoginChecker.check(getContext());
        TeenageModeHelper.checkAndShow(getContext());
        // TextConsumer writes each emitted string into bannerText through a weak reference; the
        // field keeps only the newest subscription.
        subscription = DownloadStatusUtils.subscribe(this, new TextConsumer(this));
        scheduleOffsetAnimation();
        updateTitleAlpha();
        showVipRemindIfNeeded();
        View root = rootView;
        // rootView is null before onCreateView, so the one-time block waits for a view.
        if (root != null && !isPreLoginDone) {
            isPreLoginDone = true;
            ((BaseActivity) hostActivity).updateTopViewForFixedHeight(root.findViewById(R.id.ucenter_top_bar));
            try {
                // Pre-login with a 5000 ms timeout. Its result is not used, and anything it throws
                // is logged so the rest of page show is unaffected.
                JVerificationInterface.preLogin(getContext(), 5000, new PreLoginListener() {

                    @Override
                    public void onResult(int code, String content) {
                        // 预取号结果
                    }
                });
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * patchReceiver also works as the first-run flag: the config observer, the receiver and both
     * account listeners are added only once per instance, while the three requests below run on
     * every call. onDestroy removes each registration.
     */
    private void registerListeners() {
        if (patchReceiver == null) {
            patchReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    updateLoginPanel();
                }
            };
            // HomeConfig pushes new ConfigBean values through this observer into
            // updateUcenterConfig.
            HomeConfig.addObserver(configObserver = new ConfigObserver(this));
            LocalBroadcastManager bm = LocalBroadcastManager
                    .getInstance(ApplicationInit.baseContext);
            bm.registerReceiver(patchReceiver, new IntentFilter(
                    "com.baidu.shucheng.ACTION_ON_PATCH_UPDATED"));

            AccountManager am = AccountManager.getInstance();
            userInfoListener = createUserListener();
            am.addListener(userInfoListener);
            // This second listener only repaints from non-null info; updateUserInfo itself handles
            // a null value by hiding the user-only views.
            am.addListener(userChangeListener = new UserInfoChangeListener() {
                @Override
                public void onUserInfoChange(final UserInfoBean userInfo) {
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            updateUserInfo(userInfo);
                        }
                    });
                }
            });
        }

        // The requests go out after registration, so their results reach listeners that are
        // already registered.
        refreshUserInfo();
        requestTotalCount();
        requestVipRemind();
    }

    /**
     * Every callback is posted to the UI thread before it touches views. A null user info first
     * resets the page to the guest state and then lets updateUserInfo hide the user block and VIP
     * card and reset the header.
     */
    public AccountDataChangeListener createUserListener() {
        return new UserInfoChangeListener() {
            @Override
            public void onUserInfoChange(final UserInfoBean userInfo) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfo != null) {
                            updateUserInfo(userInfo);
                        } else {
                            resetUserUi();
                            updateUserInfo(null);
                        }
                    }
                });
            }

            @Override
            public void onUserAvatarChange(final Drawable avatar) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setAvatar(avatar);
                    }
                });
            }

            @Override
            public void onHintStateChange(boolean hasHint) {
                // After the superclass handles the hint change, a getUserInfo call is posted to
                // the UI thread.
                super.onHintStateChange(hasHint);
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().getUserInfo();
                    }
                });
            }
        };
    }


    /**
     * Only the first call inflates. Later calls return the same view after taking it out of its
     * old parent, because a view that still has a parent cannot be added to the new container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        return rootView;
    }

    /**
     * Reverses registerListeners and onPageShow: unregisters the patch receiver, removes both
     * account listeners and the config observer, disposes the download subscription, and empties
     * the sign-in flipper.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ApplicationInit.baseContext);
        bm.unregisterReceiver(patchReceiver);
        if (userInfoListener != null) {
            AccountManager.getInstance().removeListener(userInfoListener);
        }
        if (userChangeListener != null) {
            AccountManager.getInstance().removeListener(userChangeListener);
        }
        if (subscription != null) {
            subscription.dispose();
        }
        if (configObserver != null) {
            HomeConfig.deleteObserver(configObserver);
        }
        if (gifView != null) {
            gifView.destroyDrawingCache();
        }

        if (signInFlipper != null) {
            signInFlipper.removeAllViews();
        }

        super.onDestroy();
    }

    /**
     * Refreshing on every resume keeps balances and the unread count current after returning from
     * another screen; refreshUserInfo still does nothing unless the page is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * The views must be bound before registerListeners runs, because its refresh and its listener
     * callbacks write into them.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // With restored state the flag is cleared, so the next onPageShow again adjusts the top
        // bar and calls pre-login.
        if (savedInstanceState != null) {
            isPreLoginDone = false;
        }

        bindViews(rootView);
        registerListeners();
    }

    /**
     * Asks only while a session is logged in; the count from the callback goes to
     * updateUnreadCount.
     */
    public void requestUnreadMessages() {
        Logger.d("xxxxxx", "getUnreadMessage");
        if (UserSession.isLogin()) {
            FragmentActivity activity = getActivity();
            MessageActivity.getUnreadCount(activity, null, new ResultCallback() {
                @Override
                public void onResult(int total, long count) {
                    updateUnreadCount(count);
                    Logger.d("xxxxxx", "getUnreadMessage line = " + count);
                }
            });
        }
    }

    /**
     * Scrolls to the end after 500 ms, and only while the sign-in panel is visible; both
     * references are captured first so the runnable uses the views as they were at call time.
     */
    public void scrollToBottom() {
        final ObservableScrollView verticalScroll = scrollView;
        View panel = signInPanel;
        if (panel != null && panel.getVisibility() == View.VISIBLE && verticalScroll != null) {
            verticalScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verticalScroll.fullScroll(View.FOCUS_DOWN);
                }
            }, 500);
        }
    }

    /**
     * Lets a vertical drag at the top of the list pull the header down from minOffset toward 0,
     * and slides it back on release. Returning true while the offset is above minOffset consumes
     * the event, so the scroll view does not scroll during the pull.
     */
    private class TouchListener implements View.OnTouchListener {

        /**
         * 0 means no drag in progress; the first MOVE event seeds it.
         */
        float lastY = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no VIP card the header never moves and every event passes through to the scroll
            // view.
            if (vipCardView == null || vipCardView.getVisibility() == View.GONE) {
                return false;
            }
            // A new touch stops any running slide, so the finger takes over from wherever the
            // animation left scrollOffset.
            if (offsetAnimator != null && offsetAnimator.isRunning()) {
                offsetAnimator.cancel();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Seeding lastY on the first MOVE makes the first delta 0 instead of a jump
                    // from 0 to the raw Y.
                    if (lastY == 0f) {
                        lastY = event.getRawY();
                    }
                    if (lastY > headerView.getTop()) {
                        // Example: at offset -166 with minOffset -166, a 40 px drag down gives
                        // -126; a further 200 px gives 74, which the clamp below turns into 0.
                        scrollOffset += event.getRawY() - lastY;
                    }
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    lastY = 0;
                    break;
            }
            // the header only follows the finger while the list is at its top
            if (scrollView.getScrollY() <= 10) {
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                } else if (scrollOffset < minOffset) {
                    scrollOffset = minOffset;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    applyHeaderOffset();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    resetHeaderOffset();
                }
            } else {
                // Once the list has scrolled more than 10 px, the header counts as fully tucked
                // and the event is not consumed.
                scrollOffset = minOffset;
            }
            if (scrollOffset > minOffset) {
                return true;
            }
            return false;
        }

    }

    /**
     * Depends on scrollView already being assigned, which bindViews does just before calling this
     * method.
     */
    private void initHeaderViews(final View rootView) {

        vipStatusText = (TextView) rootView.findViewById(R.id.ucenter_vip_status);
        vipUrlDescText = (TextView) rootView.findViewById(R.id.ucenter_vip_url_desc);
        vipTitleText = (TextView) rootView.findViewById(R.id.ucenter_vip_title);
        vipSubtitleText = (TextView) rootView.findViewById(R.id.ucenter_vip_subtitle);
        headerView = rootView.findViewById(R.id.ucenter_header);
        vipCardView = rootView.findViewById(R.id.ucenter_vip_card);

        headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();

        scrollView.setOnTouchListener(new TouchListener());
    }

    /**
     * The cast truncates toward zero, so an animated value of -165.7 becomes a margin of -165.
     */
    private void applyHeaderOffset() {
        headerParams.topMargin = (int) scrollOffset;
        headerView.setLayoutParams(headerParams);
    }

    /**
     * When the binding status is 1, the default avatar is shown whatever image was loaded;
     * otherwise an empty drawable also falls back to the default.
     */
    private void setAvatar(Drawable avatar) {
        RoundImageView icon = avatarView;
        UserInfoBean info = AccountManager.getInstance().getUserInfo();
        if (info != null && info.getBindingPhoneInfo() != null
                && info.getBindingPhoneInfo().getStatus() == 1) {
            icon.setImageResource(R.drawable.ucenter_default_avatar);
            return;
        }
        if (icon != null) {
            if (DrawableUtils.isEmpty(avatar)) {
                icon.setImageResource(R.drawable.ucenter_default_avatar);
            } else {
                icon.setImageDrawable(avatar);
            }
        }
    }

    /**
     * One listener serves every clickable entry. It drops clicks while the host BaseActivity is
     * waiting and whenever Utils.checkClickInterval(1000) rejects them, then routes by view id.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            FragmentActivity activity = getActivity();

            if (activity instanceof BaseActivity
                    && ((BaseActivity) activity).isWaiting()) {
                return;
            }
            if (!Utils.checkClickInterval(1000)) {
                return;
            }
            switch (view.getId()) {
                // Both sign-in entries need a network connection and open BookOpener with a fixed
                // id.
                case R.id.ucenter_sign_button:
                case R.id.ucenter_sign_entry:
                    Analytics.onEvent(getHostActivity(), "user_sign");
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.show(R.string.network_unavailable);
                        return;
                    }
                    BookOpener.open(getContext(), "529");
                    break;

                case R.id.ucenter_about:
                case R.id.ucenter_about_item:
                    // The sign-in panel is hidden before leaving; EnvChecker picks between the
                    // page with a button and the plain page.
                    hideSignInPanel();
                    StatHelper.onEvent(getHostActivity(), "aboutXMKS", "selfCenter", "menu");
                    Analytics.onEvent(getHostActivity(), "user_about");

                    if (EnvChecker.check(getContext())) {
                        CommWebViewActivity.openWithButton(getHostActivity(),
                                UrlConfig.aboutUrl(), "");
                    } else {
                        CommWebViewActivity.open(getHostActivity(), UrlConfig.aboutPageUrl());
                    }

                    break;
                // openUrl goes through openWebPage, so the card, recharge and member pages open
                // only for a logged-in user.
                case R.id.ucenter_card:
                    openUrl(UrlConfig.cardUrl());
                    break;
                case R.id.ucenter_avatar:
                    Analytics.onEvent(getHostActivity(), "user_head");
                    openBindPhone();
                    break;
                case R.id.ucenter_cash:
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.show(R.string.network_unavailable);
                        return;
                    }
                    ModuleRouter.navigate(getContext(), "pandareader://action/navweb?path=%2Fuser%2Fcash");
                    break;
                // An already logged-in user opens the cloud screen directly; otherwise the login
                // screen starts and the cloud screen is not opened afterwards by this code.
                case R.id.ucenter_cloud:
                    AccountManager.getInstance().checkLogin(getHostActivity(), new AccountManager.LoginCallback() {
                        @Override
                        public void onNeedLogin(boolean cancelled) {
                            if (getHostActivity() instanceof BaseActivity) {
                                LoginActivity.start(getHostActivity());
                            }
                        }

                        @Override
                        public void onLoggedIn() {
                            CloudActivity.start(view.getContext());
                        }
                    });
                    break;
                case R.id.ucenter_recharge:
                    if (view.getId() == R.id.ucenter_recharge) {
                        Analytics.onEvent(getHostActivity(), "user_coin");
                    } else {
                        Analytics.onEvent(getHostActivity(), "user_recharge");

                    }
                    openUrl(UrlConfig.rechargeUrl(null));
                    break;
                case R.id.ucenter_comments:
                    AccountManager.getInstance().checkLogin(hostActivity, new AccountManager.LoginCallback() {
                        @Override
                        public void onNeedLogin(boolean cancelled) {
                            if (hostActivity instanceof BaseActivity) {
                                LoginActivity.start(hostActivity);
                            }
                        }

                        @Override
                        public void onLoggedIn() {
                            MyCommentListActivity.start(hostActivity);
                        }
                    });
                    break;
                // Opens the download center without any login or network check.
                case R.id.ucenter_download:
                    StatHelper.onEvent(getHostActivity(), "downloadCenter", null);
                    DownloadStatusUtils.openDownloadCenter(getHostActivity());
                    break;
                case R.id.ucenter_member:
                    openUrl(UrlConfig.memberUrl());
                    break;
                case R.id.ucenter_feedback:
                    StatHelper.onEvent(getHostActivity(), "askXMKS", "selfCenter", "menu");
                    Analytics.onEvent(getHostActivity(), "user_feedback");

                    CommWebViewActivity.openWithButton(getHostActivity(), UrlConfig.feedbackUrl(), "");
                    break;
                // With user info present it goes straight to the URL that updateGameEntry stored
                // in gameLayout's tag; without it, the same navigation waits behind checkLogin,
                // and the early return stops it from also running below.
                case R.id.ucenter_game:
                    StatHelper.onEvent(getHostActivity(), "myGame", "selfCenter", "menu");

                    UserInfoBean user = AccountManager.getInstance().getUserInfo();
                    if (user == null) {
                        AccountManager.getInstance().checkLogin(getHostActivity(), new AccountManager.LoginCallback() {
                            @Override
                            public void onNeedLogin(boolean cancelled) {
                                if (view.getContext() instanceof BaseActivity) {
                                    LoginActivity.start(view.getContext());
                                }
                            }

                            @Override
                            public void onLoggedIn() {
                                ModuleRouter.navigate(view.getContext(), (String) gameLayout.getTag());
                            }
                        });
                        return;
                    }
                    ModuleRouter.navigate(
                            view.getContext(), (String) gameLayout.getTag());
                    break;
                // Needs a live host and a network connection before the login check.
                case R.id.ucenter_coupons: {
                    Analytics.onEvent(getHostActivity(), "user_gift");
                    final Activity host = getHostActivity();
                    if (host == null) {
                        return;
                    }
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.show(R.string.network_unavailable);
                        return;
                    }
                    AccountManager.getInstance().checkLogin(host, new AccountManager.LoginCallback() {
                        @Override
                        public void onNeedLogin(boolean cancelled) {
                            if (host instanceof BaseActivity) {
                                LoginActivity.start(host);
                            }
                        }

                        @Override
                        public void onLoggedIn() {
                            ModuleRouter.navigate(getHostActivity(), "pandareader://action/navweb?path=%2Fprofile%2Fcoupons");
                            // After opening the coupons page, the dot is hidden and the current
                            // gift hint is stored, so updateUserInfo keeps the dot hidden until
                            // the server sends a different hint.
                            couponDot.setVisibility(View.GONE);
                            UserInfoBean data = AccountManager.getInstance().getUserInfo();
                            if (data != null && !TextUtils.isEmpty(data.getGiftHint())) {
                                ReadStateStore.put("coupon_expire_time_key", data.getGiftHint());
                            }
                        }
                    });
                    break;
                }
                case R.id.ucenter_coin:
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.show(R.string.network_unavailable);
                        return;
                    }
                    ModuleRouter.navigate(getContext(), "pandareader://action/navweb?path=%2Fuser%2Fcoin");
                    break;

                case R.id.ucenter_name:
                    openBindPhone();
                    break;

                case R.id.ucenter_favorites:
                    Analytics.onEvent(getHostActivity(), "user_read_progress");
                    FavoritesActivity.start(view.getContext());
                    break;
                // The host is captured in a final local so the login callback can start the
                // message screen from it.
                case R.id.ucenter_messages: {

                    final Activity host = getHostActivity();
                    if (host == null) {
                        return;
                    }
                    AccountManager.getInstance().checkLogin(host, new AccountManager.LoginCallback() {
                        @Override
                        public void onNeedLogin(boolean cancelled) {
                            if (host instanceof BaseActivity) {
                                LoginActivity.start(host);
                            }
                        }

                        @Override
                        public void onLoggedIn() {
                            host.startActivity(new Intent(host, MessageActivity.class));
                        }
                    });
                    break;
                }

                // Settings open without a login or network check.
                case R.id.ucenter_setting:
                    Analytics.onEvent(getHostActivity(), "user_setting");
                    StatHelper.onEvent(ApplicationInit.baseContext, "advanceSetting", null);
                    Setting.start(view.getContext());
                    break;
                case R.id.ucenter_mission:
                    StatHelper.onEvent(getHostActivity(), "myMissionCenterClick", "selfCenter", "menu");
                    // BookOpener is called with an empty id here.
                    BookOpener.open(getContext(), "");
                    break;
                case R.id.ucenter_read_time:
                    if (!TextUtils.isEmpty(readTimeUrl)) {
                        ModuleRouter.navigate(getContext(), readTimeUrl);
                    }
                    break;
                // The tip and its shake are stopped before the bind-phone screen opens.
                case R.id.ucenter_bind_phone:
                    tipText.setVisibility(View.GONE);
                    tipText.clearAnimation();
                    startBindPhone();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binding status 1 goes straight to the bind-phone screen. Any other user, including one with
     * no info, goes through checkLogin, and on success HomeActivity is launched.
     */
    private void openBindPhone() {
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        UserInfoBean info = AccountManager.getInstance().getUserInfo();
        if (info != null && info.getBindingPhoneInfo() != null
                && info.getBindingPhoneInfo().getStatus() == 1) {
            startBindPhone();
            return;
        }
        AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
            @Override
            public void onNeedLogin(boolean cancelled) {
                if (activity instanceof BaseActivity) {
                    LoginActivity.start(activity);
                }
            }

            @Override
            public void onLoggedIn() {
                HomeActivity.launch(activity);
            }
        });
    }

    /**
     * Shows a toast and stops when offline, so BindPhoneActivity only launches with a network
     * connection.
     */
    private void startBindPhone() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(R.string.network_unavailable);
            return;
        }
        BindPhoneActivity.launch(getContext(), null, null, 0);
    }

    /**
     * Passes empty title and source strings, so all three menu pages that use it open without
     * either.
     */
    private void openUrl(String url) {
        openWebPage(url, "", "");
    }

    /**
     * A null host ends the call quietly; otherwise the web page opens only once the user is logged
     * in, and a needed login starts LoginActivity when the host is a BaseActivity.
     */
    private void openWebPage(final String url, final String title, final String source) {
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
            @Override
            public void onLoggedIn() {
                CommWebViewActivity.openWithButtonAndUrl(activity, url, title, source);
            }

            @Override
            public void onNeedLogin(boolean cancelled) {
                if (activity instanceof BaseActivity) {
                    LoginActivity.start(activity);
                }
            }
        });
    }

    /**
     * Only with immersive support does it size the status strip to the status bar height, start it
     * transparent and recompute its alpha on each scroll. setOnScrollChangeListener is an API 23
     * View method.
     */
    private void initScrollListener(View rootView) {
        if (Utils.isImmersiveSupported()) {
            View statusBar = rootView.findViewById(R.id.ucenter_status_strip);
            ViewGroup.LayoutParams statusBarLo = statusBar.getLayoutParams();
            statusBarLo.height = Utils.getStatusBarHeight(hostActivity);
            statusBar.setLayoutParams(statusBarLo);
            statusBar.setAlpha(0.0f);
            scrollView
                    .setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX,
                                                   int scrollY, int oldScrollX, int oldScrollY) {
                            updateTitleAlpha();
                        }

                    });
        }
    }

    /**
     * Posted to the UI thread so the config observer can call it from any thread. An empty URL
     * hides the entry; otherwise the URL becomes the tag read by the click handler, and the icon
     * is loaded when given and hidden when not.
     */
    private void updateGameEntry(final String url, final String icon, final String text) {
        postOnUi(() -> {
            if (gameLayout == null || gameText == null) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                gameLayout.setVisibility(View.GONE);
            } else {
                gameLayout.setVisibility(View.VISIBLE);
                gameLayout.setTag(url);
                if (!TextUtils.isEmpty(icon) || !TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(text)) {
                        gameText.setText(text);
                    } else {
                        // A single space replaces text left over from an earlier config when the
                        // new one has only an icon.
                        gameText.setText(" ");
                    }
                    if (!TextUtils.isEmpty(icon)) {
                        GifLoader.load(icon, new GameIconListener(UserCenterFragment.this));
                    } else {
                        gifView.setVisibility(View.GONE);
                    }
                } else {
                    gifView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Animates from the current offset to minOffset over 400 ms after the given delay. Each frame
     * writes scrollOffset before applying it, so a touch that cancels the slide continues from the
     * in-between value.
     */
    private void animateHeader(long delay) {
        offsetAnimator = ValueAnimator.ofFloat(scrollOffset, minOffset);
        offsetAnimator.setDuration(400);
        offsetAnimator.setStartDelay(delay);
        offsetAnimator.addUpdateListener(animation -> {
            scrollOffset = (Float) animation.getAnimatedValue();
            applyHeaderOffset();
        });
        offsetAnimator.start();
    }

    /**
     * An empty notice hides the whole hint row, and any non-empty notice shows it.
     */
    private void updateNotice(final String notice) {
        if (TextUtils.isEmpty(notice)) {
            hintLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            noticeText.setText(notice);
        }
    }

    /**
     * Without binding info it shows the nickname and hides the bind button and tip. Status 0 shows
     * the main nick as the name; status 1 hides the notice, puts the main nick on its own line and
     * the guest name in the title; any other status shows the main nick and the service notice.
     */
    private void bindPhoneInfo(final UserInfoBean userInfo) {
        UserInfoBean.BindingPhoneInfo bindingPhoneInfo = userInfo.getBindingPhoneInfo();
        if (bindingPhoneInfo == null) {
            bindPhoneNickText.setVisibility(View.GONE);
            levelText.setText(userInfo.getNickName());
            bindPhoneButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipText.clearAnimation();
            return;
        }
        if (bindingPhoneInfo.getStatus() == 0) {
            bindPhoneNickText.setVisibility(View.GONE);
            levelText.setText(bindingPhoneInfo.getUser_main_nick());
        } else if (bindingPhoneInfo.getStatus() == 1) {
            hintLayout.setVisibility(View.GONE);
            bindPhoneNickText.setVisibility(View.VISIBLE);
            bindPhoneNickText.setText(bindingPhoneInfo.getUser_main_nick());
            levelText.setText(R.string.ucenter_guest_name);
        } else {
            bindPhoneNickText.setVisibility(View.GONE);
            levelText.setText(bindingPhoneInfo.getUser_main_nick());
            updateNotice(userInfo.getServiceAssets());
        }

        // The button is shown only when the server sends button text, and that text becomes its
        // label.
        if (!TextUtils.isEmpty(bindingPhoneInfo.getButton_text())) {
            bindPhoneButton.setVisibility(View.VISIBLE);
            bindPhoneButton.setText(bindingPhoneInfo.getButton_text());
        } else {
            bindPhoneButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bindingPhoneInfo.getDesction())) {
            // Requiring isResumed keeps the one-time tip from being used up while the page is not
            // in the foreground.
            if (!hasShownTip && isResumed()) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(bindingPhoneInfo.getDesction());
                startTipAnimation();
                hasShownTip = true;
            }
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    private void updateSignIn(final boolean state, final String days,
                              final String message) {
        // Returns quietly once the view is destroyed or before bindViews has set these views.
        if (isViewDestroyed() || signInFlipper == null || signButton == null
                || signInDoneView == null || signInDaysText == null) {
            return;
        }
        // Example: state true, days "5" and message "" fail this test, so the button branch shows
        // the signed image with the count 5.
        if (state && !TextUtils.isEmpty(message)) {
            signButton.setVisibility(View.GONE);
            signInFlipper.setVisibility(View.VISIBLE);
            signInIcon.setImageResource(R.drawable.ucenter_signed);
            signInBadge.setVisibility(View.GONE);
            signInDaysText.setVisibility(View.VISIBLE);
            signInDaysText.setText("您已连续签到" + days + "天");
            signInMessageText.setText(message);
            signInFlipper.startFlipping();
        } else {
            // The flipper is stopped before it is hidden, so it does not keep cycling out of
            // sight.
            signInFlipper.stopFlipping();
            signInFlipper.setVisibility(View.GONE);
            signButton.setVisibility(View.VISIBLE);
            if (days == null) {
                signImage.setImageResource(R.drawable.ucenter_sign_todo);
                signBadgeImage.setVisibility(View.VISIBLE);
                signBadgeImage.setImageResource(R.drawable.ucenter_sign_badge_new);
                signDaysText.setVisibility(View.GONE);
            } else {
                if (state) {
                    signImage.setImageResource(R.drawable.ucenter_signed);
                    signBadgeImage.setVisibility(View.GONE);
                    signDaysText.setVisibility(View.VISIBLE);
                    signDaysText.setText("您已连续签到" + days + "天");
                } else {
                    signImage.setImageResource(R.drawable.ucenter_sign_todo);
                    signBadgeImage.setVisibility(View.VISIBLE);
                    signBadgeImage.setImageResource(R.drawable.ucenter_sign_badge_todo);
                    signDaysText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills every user-dependent view from userInfo. A null value hides the user block and VIP
     * card and resets the header to margin 0 with minOffset 0, so scheduleOffsetAnimation can
     * measure the card again when a user returns.
     */
    private void updateUserInfo(final UserInfoBean userInfo) {

        if (userInfo != null) {

            updateNotice(userInfo.getServiceAssets());
            bindPhoneInfo(userInfo);

            if (!AccountManager.getInstance().isVisitor()) {
                hintText.setText(HomeConfig.getUserHint());
            } else {
                hintText.setText(R.string.ucenter_visitor_hint);
            }

            if (avatarView != null) {
                // The avatar loads asynchronously and goes through setAvatar, which applies the
                // binding-status and empty-image fallbacks.
                imageLoader.load(null, userInfo.getUserHeadImg(), 0,
                        new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onImageLoaded(int errcode,
                                                 final Drawable rst, String url) {

                                setAvatar(rst);
                            }
                        });
            }
            userInfoContainer.setVisibility(View.VISIBLE);
            // The card turning visible again is what triggers measuring it and tucking the header.
            if (vipCardView.getVisibility() == View.GONE) {
                vipCardView.setVisibility(View.VISIBLE);
                scheduleOffsetAnimation();
            }
            if (pandaCoinText != null) {
                pandaCoinText.setText(String.valueOf(userInfo
                        .getUserPandaCoin()));
            }
            if (giftCoinText != null) {
                // The gift coin value is truncated to an int before display; 12.9 shows as "12".
                giftCoinText.setText(String.valueOf((int) userInfo
                        .getUserPandaGiftCoin()));
            }
            if (balanceText != null) {
                balanceText.setText(userInfo.getUserBalance());
            }
            if (goldText != null) {
                goldText.setText(userInfo.getGoldNum());
            }

            if (withdrawView != null) {
                if (userInfo.getIsWithDraw() == 1) {
                    withdrawView.setVisibility(View.VISIBLE);
                } else {
                    withdrawView.setVisibility(View.GONE);
                }
            }

            // The dot shows only for a non-empty hint that differs from the one stored when the
            // coupons page was last opened. Example: stored "A" and current "A" keep it hidden;
            // current "B" shows it.
            final String couponHint = userInfo.getGiftHint();
            final String readCouponHint = ReadStateStore.getString("coupon_expire_time_key", null);
            if (TextUtils.isEmpty(couponHint)) {
                couponDot.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(couponHint, readCouponHint)) {
                    couponDot.setVisibility(View.GONE);
                } else {
                    couponDot.setVisibility(View.VISIBLE);
                }
            }
            final UserInfoBean.VipStatus vipStatus = userInfo.getVipStatus();
            if (vipStatus != null) {
                String mainStatus = vipStatus.getMainStatus();
                if (!TextUtils.isEmpty(mainStatus)) {
                    SpannableString ss = new SpannableString(mainStatus);
                    StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
                    StyleSpan normalStyle = new StyleSpan(Typeface.NORMAL);
                    // Text before '(' is bold and the bracketed part is normal: for "Member(3
                    // days)", "Member" is bold and "(3 days)" is not. Without both brackets the
                    // whole text is bold.
                    if (mainStatus.contains("(") && mainStatus.contains(")")) {
                        ss.setSpan(boldStyle, 0, mainStatus.indexOf("("), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ss.setSpan(normalStyle, mainStatus.indexOf("("),
                                mainStatus.indexOf(")") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        ss.setSpan(boldStyle, 0, mainStatus.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    vipStatusText.setText(ss);
                }
                vipUrlDescText.setText(vipStatus.getUrlDesc());
                vipTitleText.setText(vipStatus.getMainTitle());
                vipSubtitleText.setText(vipStatus.getSubTitle());

                // The click listener is replaced on each update, so it always uses the newest
                // VipStatus URL.
                vipCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModuleRouter.navigate(getContext(), vipStatus.getUrl());
                        StatHelper.onEvent(getContext(), "monthlyMember", "selfCenter", "menu");
                    }
                });
            }

            boolean signInStatus = userInfo.isSignIn();
            int signDays = userInfo.getSignCount();
            final String signText = signDays + "";
            String signDesc = "";
            // Without a read-time block the description stays empty, which puts updateSignIn in
            // the button branch, and readTimeUrl keeps its previous value.
            if (userInfo.getRead_time() != null) {
                signDesc = userInfo.getRead_time().getDesc();
                readTimeUrl = userInfo.getRead_time().getUrl();
            }
            updateSignIn(signInStatus, signText, signDesc);

            avatarView.setIsVipBig(userInfo.isVip());
        } else {
            avatarView.setIsVipBig(false);
            userInfoContainer.setVisibility(View.GONE);
            vipCardView.setVisibility(View.GONE);
            // The slide is cancelled before the offset is reset, so a running animation cannot
            // write over the 0 margin.
            if (offsetAnimator != null) {
                offsetAnimator.cancel();
            }
            scrollOffset = 0.0f;
            applyHeaderOffset();
            offsetAnimator = null;
            minOffset = 0.0f;

        }

    }

    /**
     * A null config or a missing section passes three nulls, which hides the game entry.
     */
    public void updateUcenterConfig(ConfigBean config) {
        String gameUrl = null;
        String gameIcon = null;
        String gameText = null;
        if (config != null) {
            ConfigBean.PersonalConfig ucenter = config.getUcenter_content();
            if (ucenter != null) {
                gameUrl = ucenter.game_url;
                gameIcon = ucenter.game_icon;
                gameText = ucenter.game_text;
            }
        }
        updateGameEntry(gameUrl, gameIcon, gameText);
    }

    /**
     * Caps the badge text at "99+": 5 shows "5" and 120 shows "99+". Zero or less clears it and
     * makes it INVISIBLE, which keeps its layout space.
     */
    private void updateUnreadCount(long unreadCount) {
        if (unreadBadge != null) {
            if (unreadCount > 0) {
                String text = unreadCount + "";
                if (unreadCount > 99) {
                    text = "99+";
                }
                unreadBadge.setText(text);
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setText(null);
                unreadBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * scrollView is found first because initHeaderViews attaches the touch listener to it, and
     * resetUserUi runs only after every view it touches has been bound.
     */
    private void bindViews(View rootView) {

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.ucenter_scroll);
        initHeaderViews(rootView);
        initScrollListener(rootView);

        avatarView = (RoundImageView) rootView.findViewById(R.id.ucenter_avatar);
        avatarView.setIsCircular(true);
        levelText = (TextView) rootView.findViewById(R.id.ucenter_name);
        userInfoContainer = rootView.findViewById(R.id.ucenter_user_info);

        pandaCoinText = (TextView) rootView.findViewById(R.id.ucenter_panda_coin);
        giftCoinText = (TextView) rootView.findViewById(R.id.ucenter_gift_coin);
        balanceText = (TextView) rootView.findViewById(R.id.ucenter_balance);
        goldText = (TextView) rootView.findViewById(R.id.ucenter_gold);
        cardLayout = (FrameLayout) rootView.findViewById(R.id.ucenter_card);
        cloudLayout = (FrameLayout) rootView.findViewById(R.id.ucenter_cloud);
        downloadLayout = (FrameLayout) rootView.findViewById(R.id.ucenter_download);
        gameLayout = (LinearLayout) rootView.findViewById(R.id.ucenter_game);
        gifView = (GifImageView) rootView.findViewById(R.id.ucenter_game_icon);
        gameText = (TextView) rootView.findViewById(R.id.ucenter_game_text);
        couponDot = rootView.findViewById(R.id.ucenter_coupon_dot);

        // Seeds the game entry from the cached config before the observer sends any update.
        updateGameEntry(HomeConfig.getGameUrl(), HomeConfig.getGameIcon(), HomeConfig.getGameText());

        favoritesLayout = (FrameLayout) rootView.findViewById(R.id.ucenter_favorites);
        aboutText = (TextView) rootView.findViewById(R.id.ucenter_about);
        feedbackText = (TextView) rootView.findViewById(R.id.ucenter_feedback);
        bannerText = (TextView) rootView.findViewById(R.id.ucenter_banner_text);
        unreadBadge = (TextView) rootView.findViewById(R.id.ucenter_unread);
        signInPanel = rootView.findViewById(R.id.ucenter_sign_panel);

        missionCenterLayout = (FrameLayout) rootView.findViewById(R.id.ucenter_mission);

        rootView.findViewById(R.id.ucenter_member).setOnClickListener(menuClickListener);

        hintText = (TextView) rootView.findViewById(R.id.ucenter_hint);
        subtitleText = (TextView) rootView.findViewById(R.id.ucenter_subtitle);
        noticeText = (TextView) rootView.findViewById(R.id.ucenter_notice);
        hintLayout = rootView.findViewById(R.id.ucenter_hint_layout);
        bindPhoneNickText = (TextView) rootView.findViewById(R.id.ucenter_bind_nick);
        bindPhoneButton = (TextView) rootView.findViewById(R.id.ucenter_bind_phone);

        tipText = (TextView) rootView.findViewById(R.id.ucenter_bind_tip);

        // The sign item and the message item are inflated on their own and then added to the
        // flipper below.
        signInItemView = View.inflate(getHostActivity(), R.layout.item_ucenter_sign, null);
        signInIcon = (ImageView) signInItemView.findViewById(R.id.ucenter_sign_item_icon);
        signInBadge = (ImageView) signInItemView.findViewById(R.id.ucenter_sign_item_badge);
        signInDaysText = (TextView) signInItemView.findViewById(R.id.ucenter_sign_item_days);

        withdrawView = rootView.findViewById(R.id.ucenter_withdraw);
        signInItemView.setOnClickListener(menuClickListener);

        signInFlipper = (ViewFlipper) rootView.findViewById(R.id.ucenter_sign_flipper);

        signInDoneView = View.inflate(getHostActivity(), R.layout.item_ucenter_sign_message, null);
        signInDoneView.setOnClickListener(menuClickListener);
        signInMessageText = (TextView) signInDoneView.findViewById(R.id.ucenter_sign_message);

        // rootView is reused across view recreations and bindViews runs on every onViewCreated, so
        // the old children are removed before the new items are added.
        signInFlipper.removeAllViews();
        signInFlipper.addView(signInItemView);
        signInFlipper.addView(signInDoneView);

        signButton = rootView.findViewById(R.id.ucenter_sign_button);
        signImage = (ImageView) rootView.findViewById(R.id.ucenter_sign_image);
        signBadgeImage = (ImageView) rootView.findViewById(R.id.ucenter_sign_badge);
        signDaysText = (TextView) rootView.findViewById(R.id.ucenter_sign_days);
        signButton.setOnClickListener(menuClickListener);
        updateSubtitle();
        resetUserUi();

        rootView.findViewById(R.id.ucenter_cash).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_coin).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_recharge).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_coupons).setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_about_item)
                .setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_comments)
                .setOnClickListener(menuClickListener);
        avatarView.setOnClickListener(menuClickListener);
        levelText.setOnClickListener(menuClickListener);
        cardLayout.setOnClickListener(menuClickListener);
        cloudLayout.setOnClickListener(menuClickListener);
        downloadLayout.setOnClickListener(menuClickListener);
        gameLayout.setOnClickListener(menuClickListener);
        favoritesLayout.setOnClickListener(menuClickListener);
        aboutText.setOnClickListener(menuClickListener);
        feedbackText.setOnClickListener(menuClickListener);
        bindPhoneButton.setOnClickListener(menuClickListener);
        rootView.findViewById(R.id.ucenter_messages).setOnClickListener(menuClickListener);

        ImageView settingView = (ImageView) rootView.findViewById(R.id.ucenter_setting);
        Utils.tintIcon(settingView);
        settingView.setOnClickListener(menuClickListener);
    }

    /**
     * The weak reference keeps HomeConfig's observer list from holding the fragment; the pushed
     * data must be a ConfigBean or null for the cast.
     */
    static class ConfigObserver implements Observer {
        WeakReference<UserCenterFragment> fragmentRef;

        ConfigObserver(UserCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void update(Observable observable, Object data) {
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.updateUcenterConfig((ConfigBean) data);
            }
        }
    }

    /**
     * Writes each emitted string into bannerText while the fragment is still reachable, and does
     * nothing once it has been collected.
     */
    static class TextConsumer implements Consumer<String> {
        WeakReference<UserCenterFragment> fragmentRef;

        TextConsumer(UserCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void accept(String text) throws Exception {
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.bannerText.setText(text);
            }
        }
    }


    /** The VIP reminder over the page: the reminder's image with a close button. */
    static class VipRemindDialog extends CustomDialog {
        private final View view;

        VipRemindDialog(UserCenterFragment fragment, Activity activity, View view) {
            super(activity);
            this.view = view;
        }

        /**
         * Returns the inflated reminder view handed to the constructor as the dialog's custom
         * content.
         */
        @Override
        public View getCustomView() {
            return view;
        }
    }

    /** Shows the game entry's GIF icon once it is fetched; no icon hides the view. */
    static class GameIconListener implements GifLoader.Listener {
        private final WeakReference<UserCenterFragment> fragmentRef;

        GameIconListener(UserCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoaded(String url, byte[] gif) {
            UserCenterFragment fragment = fragmentRef.get();
            // Returns quietly once the fragment has been collected or its GIF view is not bound.
            if (fragment == null || fragment.gifView == null) {
                return;
            }
            try {
                // A null payload becomes an exception, so the single catch logs it and hides the
                // icon, just as it does for a decode failure.
                if (gif == null) {
                    throw new IllegalStateException("no icon at " + url);
                }
                fragment.gifView.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(gif));
                fragment.gifView.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
                Logger.e(e);
                fragment.gifView.setVisibility(View.GONE);
            }
        }
    }
}
