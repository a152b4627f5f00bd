/*
 * Builds and maintains the personal-center screen: it inflates the layout, binds its views, routes
 * taps to the matching pages, and keeps the account, coin, sign-in, unread-message and
 * download-progress figures current. onViewCreated runs bindViews and then registerListeners,
 * which registers a local broadcast receiver for patch updates and two AccountManager listeners
 * whose callbacks hop to the host UI thread before touching views. initData and onResume re-query
 * account data only while the parent HomeFragment reports the personal tab as shown. Download
 * progress arrives through an RxJava subscription held by a weakly referencing consumer.
 * onDestroyView releases the receiver, both listeners and that subscription.
 */
package com.baidu.shucheng.ui.main;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.computron.stat.Analytics;

import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.modularize.common.UrlRouter;
import com.baidu.shucheng.modularize.view.RoundImageView;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.account.UserInfoChangeListener;
import com.baidu.shucheng.ui.account.AccountDataChangeListener;
import com.nd.android.pandareader.zone.sessionmanage.UserSession;
import com.baidu.shucheng.ui.cloud.CloudActivity;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.message.MessageActivity;
import com.baidu.shucheng.ui.view.scrollview.ObservableScrollView;
import com.baidu.shucheng.updatemgr.UpdateManager;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.DbResultCallback;
import com.baidu.shucheng91.common.DrawableUtil;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.download.NetworkUtil;
import com.baidu.shucheng91.favorite.FavoritesActivity;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.Setting;
import com.baidu.shucheng91.util.StatUtil;
import com.baidu.shucheng91.util.UrlUtil;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.zone.personal.SignActivity;
import com.nd.android.pandareader.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment {
    /**
     * Fetches the avatar image named in the user info; its callback passes the result to
     * updateAvatar.
     */
    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Created by createAccountListener; unlike userInfoBeanListener it also resets the screen when
     * the user info becomes null. Both are added in registerListeners and removed in
     * onDestroyView, so the references must be kept until then.
     */
    private AccountDataChangeListener userInfoListener;
    private AccountDataChangeListener userInfoBeanListener;
    private DataPullover imageHelper = new DataPullover();
    private TextView coinView;
    private TextView messageView;
    private TextView giftCoinView;
    private TextView nicknameView;
    private View aboutRedDot;
    private ObservableScrollView scrollView;
    private View userInfoContainer;
    private RoundImageView avatarView;
    private View rootView;
    private TextView signInView;
    private TextView signInDescView;
    private TextView aboutView;
    private TextView feedbackView;
    private FrameLayout accountContainer;
    private FrameLayout cloudContainer;
    private FrameLayout readProgressContainer;
    private View coinContainer;
    private FrameLayout downloadContainer;
    /**
     * Created in registerListeners and unregistered in onDestroyView against the same
     * application-context LocalBroadcastManager.
     */
    private BroadcastReceiver patchUpdateReceiver;
    /**
     * Set by initData; it stays null if initData never ran, which is why onDestroyView checks it
     * before disposing.
     */
    private Disposable disposable;
    // The update red dot is shown at most once
    private boolean aboutRedDotPending = true;
    private FrameLayout taskContainer;
    private TextView downloadProcessView;
    private TextView taskDescView;
    private TextView accountDescView;
    private TextView privilegeView;

    /**
     * Shared by every clickable entry that bindViews and showTaskEntry wire up; it dispatches on
     * the tapped view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            FragmentActivity fragmentActivity = PersonalFragment.this.getActivity();
            // Taps are ignored while a BaseActivity host reports it is waiting, and also when
            // UrlUtil.isClickAllowed(1000) returns false.
            if (!(fragmentActivity instanceof BaseActivity) || !((BaseActivity) fragmentActivity).isWaiting()) {
                if (UrlUtil.isClickAllowed(1000)) {
                    switch (view.getId()) {
                        case R.id.personal_avatar:
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_head");
                            PersonalFragment.this.openWebPage(ServerConfig.getUserCenterUrl());
                            break;
                        case R.id.personal_nickname:
                            // resetUserInfo puts the no_login string here and updateUserInfo
                            // replaces it with the nickname, so this tap opens login only while
                            // the logged-out text is showing.
                            if (PersonalFragment.this.nicknameView.getText().equals(PersonalFragment.this.getString(R.string.no_login))) {
                                LoginActivity.start(PersonalFragment.this.hostActivity());
                                break;
                            }
                            break;
                        case R.id.personal_about:
                        // The text entry and its container share this branch; opening the about
                        // page also hides the update red dot set by showUpdateRedDot.
                        case R.id.personal_about_container:
                            PersonalFragment.this.hideAboutRedDot();
                            StatUtil.logEventWithSource(PersonalFragment.this.hostActivity(), "aboutXMKS", "selfCenter", "menu");
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_about");
                            CommWebViewActivity.start((Context) PersonalFragment.this.hostActivity(), ServerConfig.getAboutUrl(), "");
                            break;
                        case R.id.personal_account:
                            PersonalFragment.this.openWebPage(ServerConfig.getAccountUrl());
                            break;
                        case R.id.personal_cloud:
                            CloudActivity.start(view.getContext());
                            break;
                        case R.id.personal_coin_container:
                            if (view.getId() == R.id.personal_coin_container) {
                                Analytics.a(PersonalFragment.this.hostActivity(), "user_coin");
                            } else {
                                Analytics.a(PersonalFragment.this.hostActivity(), "user_recharge");
                            }
                            // Both the coin container branch and openWebPage require a login
                            // before the recharge page opens.
                            PersonalFragment.this.openWebPage(ServerConfig.getRechargeUrl((String) null));
                            break;
                        case R.id.personal_comment:
                            PersonalFragment.this.openWebPage(ServerConfig.getCommentUrl());
                            break;
                        case R.id.personal_download:
                            StatUtil.logEvent(PersonalFragment.this.hostActivity(), "downloadCenter", (String) null);
                            DownloadManager.openDownloadCenter(PersonalFragment.this.hostActivity());
                            break;
                        case R.id.personal_feedback:
                            StatUtil.logEventWithSource(PersonalFragment.this.hostActivity(), "askXMKS", "selfCenter", "menu");
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_feedback");
                            CommWebViewActivity.start((Context) PersonalFragment.this.hostActivity(), ServerConfig.getFeedbackUrl(), "");
                            break;
                        case R.id.personal_gift_coin_container:
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_gift");
                            // hostActivity() can return null once the fragment is detached; the
                            // tap then does nothing.
                            final Activity activity = PersonalFragment.this.hostActivity();
                            if (activity != null) {
                                // A failed or cancelled login check opens LoginActivity only for a
                                // BaseActivity host; a successful one opens the coupon route
                                // through UrlRouter.
                                AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
                                    public void loginFail(boolean cancel) {
                                        if (activity instanceof BaseActivity) {
                                            LoginActivity.start(activity);
                                        }
                                    }

                                    public void logined() {
                                        UrlRouter.open(PersonalFragment.this.hostActivity(), "pandareader://action/navweb?path=%2Fprofile%2Fcoupons");
                                    }
                                });
                                break;
                            }
                            break;
                        case R.id.personal_message:
                            final Activity activity2 = PersonalFragment.this.hostActivity();
                            if (activity2 != null) {
                                // Same login gate as the gift-coin entry, but success opens the
                                // message list in the captured activity.
                                AccountManager.getInstance().checkLogin(activity2, new AccountManager.LoginCallback() {
                                    public void loginFail(boolean cancel) {
                                        if (activity2 instanceof BaseActivity) {
                                            LoginActivity.start(activity2);
                                        }
                                    }

                                    public void logined() {
                                        MessageActivity.start(activity2);
                                    }
                                });
                                break;
                            }
                            break;
                        case R.id.personal_read_progress:
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_read_progress");
                            FavoritesActivity.start(view.getContext());
                            break;
                        case R.id.personal_setting:
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_setting");
                            StatUtil.logEvent(ApplicationInit.appContext, "advanceSetting", (String) null);
                            Setting.start(view.getContext());
                            break;
                        case R.id.personal_signin_container:
                            Analytics.a(PersonalFragment.this.hostActivity(), "user_sign");
                            // Three outcomes: with no network a toast is shown; with no user info
                            // or a user not yet signed in today the sign-in activity opens;
                            // otherwise the sign-in web page opens behind the login check.
                            if (!NetworkUtil.isConnected()) {
                                ToastUtil.show(R.string.common_message_netConnectFail);
                                break;
                            } else if (AccountManager.getInstance().getUserInfo() == null || !AccountManager.getInstance().getUserInfo().isSignIn()) {
                                SignActivity.start(PersonalFragment.this.hostActivity, "529");
                                break;
                            } else {
                                PersonalFragment.this.openWebPage(ServerConfig.getSignInUrl());
                                break;
                            }
                        case R.id.personal_task:
                            StatUtil.logEventWithSource(PersonalFragment.this.hostActivity(), "myMissionCenterClick", "selfCenter", "menu");
                            PersonalFragment.this.openWebPage(ServerConfig.getTaskCenterUrl());
                            break;
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root is not attached here (attachToRoot is false); the fragment framework attaches
        // the returned view.
        this.rootView = layoutInflater.inflate(R.layout.fragment_personal, viewGroup, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // bindViews must run first: registerListeners ends with refreshAccountInfo, whose
        // callbacks write into the views bound here.
        bindViews(view);
        registerListeners();
    }

    /**
     * Skipped entirely when no session is logged in, so the badge keeps whatever resetUserInfo or
     * a previous count left. The count returned by the query is passed to updateMessageCount.
     */
    public void loadUnreadMessage() {
        Logger.log("xxxxxx", "getUnreadMessage");
        if (UserSession.isLoggedIn()) {
            MessageActivity.queryUnreadCount(getActivity(), null, new DbResultCallback() {
                @Override
                public void onResult(int tag, long count) {
                    PersonalFragment.this.updateMessageCount(count);
                    Logger.log("xxxxxx", "getUnreadMessage line = " + count);
                }
            });
        }
    }

    /**
     * Resuming re-requests account data and the unread count, subject to the tab check in
     * refreshAccountInfo.
     */
    public void onResume() {
        super.onResume();
        refreshAccountInfo();
    }

    /**
     * The subscription is kept in disposable so that onDestroyView can release it.
     */
    public void initData() {
        // Refreshes account data, reveals the task entry if enabled, starts PersonalDataLoader,
        // and subscribes to download progress. Views must already be bound, or the task entry
        // stays hidden and progress updates have no view to write to.
        refreshAccountInfo();
        showTaskEntry();
        PersonalDataLoader.load(getContext());
        // The consumer holds the fragment weakly, so the subscription does not keep a destroyed
        // fragment reachable.
        disposable = DownloadManager.subscribeProgress(this, new WeakFragmentConsumer(this));
    }

    /**
     * Works only when this fragment is nested in a HomeFragment whose personal tab is shown; in
     * any other parent nothing is refreshed. refresh(true) makes AccountManager report new data
     * through the registered listeners.
     */
    private void refreshAccountInfo() {
        Fragment r = getParentFragment();
        if (r instanceof HomeFragment) {
            if (((HomeFragment) r).isPersonalTabShown()) {
                AccountManager.getInstance().refresh(true);
                loadUnreadMessage();
            }
        }
    }

    /**
     * taskContainer is null before bindViews, so an early call neither shows the entry nor
     * attaches the click listener.
     */
    private void showTaskEntry() {
        if (HomeConfig.isTaskEnabled() && taskContainer != null) {
            taskContainer.setVisibility(View.VISIBLE);
            taskContainer.setOnClickListener(clickListener);
        }
    }

    /**
     * With no host or no pending update the dot is hidden. Otherwise it is shown only on the first
     * qualifying call, because aboutRedDotPending is cleared here. Once the about tap hides it,
     * later broadcasts do not show it again.
     */
    public void showUpdateRedDot() {
        FragmentActivity hostActivity = hostActivity();
        if (hostActivity == null || !UpdateManager.hasUpdate(hostActivity)) {
            hideAboutRedDot();
        } else if (this.aboutRedDotPending && this.aboutRedDot != null) {
            this.aboutRedDotPending = false;
            this.aboutRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-checked because the patch broadcast or a click could arrive before bindViews or after
     * the view is gone.
     */
    private void hideAboutRedDot() {
        if (this.aboutRedDot != null) {
            this.aboutRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Every lookup must succeed for the current layout; most of these views are used later without
     * null checks, and the avatar is made circular as soon as it is found.
     */
    private void bindViews(View view) {
        this.scrollView = (ObservableScrollView) view.findViewById(R.id.personal_scroll_view);
        this.avatarView = (RoundImageView) view.findViewById(R.id.personal_avatar);
        this.avatarView.setIsCircular(true);
        this.nicknameView = (TextView) view.findViewById(R.id.personal_nickname);
        this.userInfoContainer = view.findViewById(R.id.user_info_container);
        this.coinView = (TextView) view.findViewById(R.id.personal_coin);
        this.giftCoinView = (TextView) view.findViewById(R.id.personal_gift_coin);
        this.signInView = (TextView) view.findViewById(R.id.personal_signin);
        this.signInDescView = (TextView) view.findViewById(R.id.personal_signin_desc);
        this.accountContainer = (FrameLayout) view.findViewById(R.id.personal_account);
        this.cloudContainer = (FrameLayout) view.findViewById(R.id.personal_cloud);
        this.downloadContainer = (FrameLayout) view.findViewById(R.id.personal_download);
        this.readProgressContainer = (FrameLayout) view.findViewById(R.id.personal_read_progress);
        this.aboutView = (TextView) view.findViewById(R.id.personal_about);
        this.feedbackView = (TextView) view.findViewById(R.id.personal_feedback);
        this.downloadProcessView = (TextView) view.findViewById(R.id.personal_download_process);
        this.messageView = (TextView) view.findViewById(R.id.personal_message_tv);
        this.aboutRedDot = view.findViewById(R.id.personal_about_red_dot);
        this.taskContainer = (FrameLayout) view.findViewById(R.id.personal_task);
        this.taskDescView = (TextView) view.findViewById(R.id.tv_task_desc);
        this.accountDescView = (TextView) view.findViewById(R.id.tv_account_desc);
        this.privilegeView = (TextView) view.findViewById(R.id.tv_user_privilege);
        this.coinContainer = view.findViewById(R.id.rl_coin_container);
        // An empty configured description falls back to the built-in string; a configured one is
        // shown in red.
        if (TextUtils.isEmpty(HomeConfig.getAccountDesc())) {
            this.accountDescView.setText(R.string.account_desc);
        } else {
            this.accountDescView.setText(HomeConfig.getAccountDesc());
            this.accountDescView.setTextColor(getResources().getColor(R.color.red10));
        }
        // Starts in the logged-out state before any listener can deliver real user info.
        resetUserInfo();
        view.findViewById(R.id.personal_signin_container).setOnClickListener(this.clickListener);
        view.findViewById(R.id.personal_coin_container).setOnClickListener(this.clickListener);
        view.findViewById(R.id.personal_gift_coin_container).setOnClickListener(this.clickListener);
        view.findViewById(R.id.personal_about_container).setOnClickListener(this.clickListener);
        view.findViewById(R.id.personal_comment).setOnClickListener(this.clickListener);
        this.avatarView.setOnClickListener(this.clickListener);
        this.nicknameView.setOnClickListener(this.clickListener);
        this.accountContainer.setOnClickListener(this.clickListener);
        this.cloudContainer.setOnClickListener(this.clickListener);
        this.downloadContainer.setOnClickListener(this.clickListener);
        this.readProgressContainer.setOnClickListener(this.clickListener);
        this.aboutView.setOnClickListener(this.clickListener);
        this.feedbackView.setOnClickListener(this.clickListener);
        view.findViewById(R.id.personal_message).setOnClickListener(this.clickListener);
        // UrlUtil.setupIcon prepares the settings icon before it receives the shared click
        // listener.
        ImageView imageView = (ImageView) view.findViewById(R.id.personal_setting);
        UrlUtil.setupIcon(imageView);
        imageView.setOnClickListener(this.clickListener);
    }

    private void registerListeners() {
        // Each patch-update broadcast re-evaluates the about red dot through showUpdateRedDot.
        this.patchUpdateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                PersonalFragment.this.showUpdateRedDot();
            }
        };
        // Registered on the application context; onDestroyView unregisters the same receiver.
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).registerReceiver(this.patchUpdateReceiver, new IntentFilter("com.baidu.shucheng.ACTION_ON_PATCH_UPDATED"));
        AccountManager accountManager = AccountManager.getInstance();
        this.userInfoListener = createAccountListener();
        accountManager.addListener(this.userInfoListener);
        // The second listener only applies non-null data via updateUserInfo; its null handling is
        // limited to updateUserInfo's own else branch, which hides containers without resetting
        // the nickname or avatar.
        this.userInfoBeanListener = new UserInfoChangeListener() {
            @Override
            public void onUserInfoChanged(final UserInfoBean userInfoBean) {
                // Account callbacks may arrive off the main thread, so view updates are posted
                // through runOnHostUiThread.
                PersonalFragment.this.runOnHostUiThread(new Runnable() {
                    public void run() {
                        PersonalFragment.this.updateUserInfo(userInfoBean);
                    }
                });
            }
        };
        accountManager.addListener(this.userInfoBeanListener);
        // Runs after both listeners are added so that any immediate refresh result reaches this
        // screen.
        refreshAccountInfo();
    }

    /**
     * An empty or null privilege string hides the label instead of showing a blank line.
     */
    private void setPrivilege(String privilege) {
        if (TextUtils.isEmpty(privilege)) {
            this.privilegeView.setVisibility(View.GONE);
            return;
        }
        this.privilegeView.setVisibility(View.VISIBLE);
        this.privilegeView.setText(privilege);
    }

    /**
     * Restores the logged-out defaults: placeholder avatar, no_login nickname (which the nickname
     * tap checks), hidden badge, zero coins, hidden coin row and the not-signed-in prompt.
     */
    private void resetUserInfo() {
        this.avatarView.setImageResource(R.drawable.personal_avatar);
        this.nicknameView.setText(R.string.no_login);
        this.messageView.setText((CharSequence) null);
        this.messageView.setVisibility(View.INVISIBLE);
        this.coinView.setText("0");
        this.giftCoinView.setText("0");
        this.coinContainer.setVisibility(View.GONE);
        updateSignInView(false, (String) null);
    }

    /**
     * A non-null bean fills every field and shows the user info and coin rows. A null bean only
     * hides those rows and leaves the nickname and avatar unchanged.
     */
    private void updateUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            setPrivilege(userInfoBean.getServiceAssets());
            // When the account still needs binding, the task line shows the binding prompt instead
            // of the configured task description.
            if (!AccountManager.getInstance().needsBinding()) {
                this.taskDescView.setText(HomeConfig.getTaskDesc());
            } else {
                this.taskDescView.setText(R.string.binding_desc);
            }
            if (this.avatarView != null) {
                // The loader passes its result to updateAvatar, which falls back to the
                // placeholder when the drawable is invalid.
                this.imageLoader.pullDrawable(null, userInfoBean.getUserHeadImg(), 0, new ImageLoader.ImageLoadCallback() {
                    public void onImageLoaded(int id, Drawable drawable, String url) {
                        PersonalFragment.this.updateAvatar(drawable);
                    }
                });
            }
            this.nicknameView.setText(userInfoBean.getNickName());
            this.userInfoContainer.setVisibility(View.VISIBLE);
            if (this.coinView != null) {
                this.coinView.setText(String.valueOf(userInfoBean.getUserPandaCoin()));
            }
            if (this.giftCoinView != null) {
                // The gift-coin value is cast to int before display, so the text never shows a
                // decimal part.
                this.giftCoinView.setText(String.valueOf((int) userInfoBean.getUserPandaGiftCoin()));
            }
            // The count is turned into text here; updateSignInView shows it only when signedIn is
            // true.
            updateSignInView(userInfoBean.isSignIn(), "" + userInfoBean.getSignCount());
            this.coinContainer.setVisibility(View.VISIBLE);
            return;
        }
        this.userInfoContainer.setVisibility(View.INVISIBLE);
        this.coinContainer.setVisibility(View.GONE);
    }

    /**
     * The count is shown as digits from 1 to 99; larger counts show "..." (150 becomes "..."), and
     * zero or negative counts clear and hide the badge.
     */
    private void updateMessageCount(long count) {
        if (this.messageView != null) {
            if (count > 0) {
                String text = "" + count;
                if (count > 99) {
                    text = "...";
                }
                this.messageView.setText(text);
                this.messageView.setVisibility(View.VISIBLE);
                return;
            }
            this.messageView.setText((CharSequence) null);
            this.messageView.setVisibility(View.INVISIBLE);
        }
    }

    // Signed in: shows the sign count; otherwise the sign-in prompt
    private void updateSignInView(boolean signedIn, String signCount) {
        // Skipped when isHostInvalid() is true, since the prompt text is read from the host
        // activity's resources.
        if (!isHostInvalid()) {
            if (this.signInView != null) {
                this.signInView.setText(!signedIn ? hostActivity().getString(R.string.slide_memu_sign) : signCount);
                // The sign count is drawn at 20 and the prompt at 17, so a signed-in state such as
                // "7" stands out larger.
                this.signInView.setTextSize(signedIn ? 20.0f : 17.0f);
            }
            if (this.signInDescView != null) {
                TextView textView = this.signInDescView;
                textView.setText(signedIn ? R.string.keep_sign : R.string.free_gift_coin);
            }
        }
    }

    /**
     * Opens the page without the extra button type and button URL.
     */
    private void openWebPage(String url) {
        openWebPageWithLogin(url, "", "");
    }

    /**
     * Nothing happens without a host activity. A failed login opens LoginActivity only for a
     * BaseActivity host, and a successful one opens the web page with the given extras.
     */
    private void openWebPageWithLogin(final String url, final String buttonType, final String buttonUrl) {
        final Activity activity = hostActivity();
        if (activity != null) {
            AccountManager.getInstance().checkLogin(activity, new AccountManager.LoginCallback() {
                public void loginFail(boolean cancel) {
                    if (activity instanceof BaseActivity) {
                        LoginActivity.start(activity);
                    }
                }

                public void logined() {
                    CommWebViewActivity.startWithExtras(activity, url, buttonType, buttonUrl);
                }
            });
        }
    }

    /**
     * Falls back to the bundled placeholder whenever DrawableUtil.isInvalid rejects the drawable,
     * including a failed image load.
     */
    private void updateAvatar(Drawable drawable) {
        ImageView imageView = this.avatarView;
        if (imageView != null) {
            if (DrawableUtil.isInvalid(drawable)) {
                imageView.setImageResource(R.drawable.personal_avatar);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    // Scrolls to the bottom so the about entry with its red dot is visible
    public void scrollToAbout() {
        // Acts only while the red dot is visible. The 500 ms delay lets the scroll view lay out
        // its content before it is scrolled to the bottom.
        final ObservableScrollView observableScrollView = this.scrollView;
        View view = this.aboutRedDot;
        if (view != null && view.getVisibility() == View.VISIBLE && observableScrollView != null) {
            observableScrollView.postDelayed(new Runnable() {
                public void run() {
                    observableScrollView.fullScroll(130);
                }
            }, 500);
        }
    }

    /**
     * Each callback hands its view work to runOnHostUiThread rather than touching views directly.
     * This is the listener that onDestroyView removes.
     */
    public AccountDataChangeListener createAccountListener() {
        // Unlike userInfoBeanListener, this listener resets the screen to the logged-out state
        // when it receives null user info, and it also forwards avatar-only changes.
        return new UserInfoChangeListener() {
            @Override
            public void onUserInfoChanged(final UserInfoBean userInfoBean) {
                PersonalFragment.this.runOnHostUiThread(new Runnable() {
                    public void run() {
                        if (userInfoBean != null) {
                            PersonalFragment.this.updateUserInfo(userInfoBean);
                        } else {
                            PersonalFragment.this.resetUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onAvatarChanged(final Drawable drawable) {
                PersonalFragment.this.runOnHostUiThread(new Runnable() {
                    public void run() {
                        PersonalFragment.this.updateAvatar(drawable);
                    }
                });
            }

            @Override
            public void onStatusChanged(boolean hasHint) {
                // The base UserInfoChangeListener handling runs before the posted runnable.
                super.onStatusChanged(hasHint);
                PersonalFragment.this.runOnHostUiThread(new Runnable() {
                    public void run() {
                        if (AccountManager.getInstance().getUserInfo() != null) {

                        }
                    }
                });
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Releases everything registered in registerListeners and initData before the view is torn
        // down, so later broadcasts, account callbacks or progress emissions do not target views
        // of a destroyed screen.
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).unregisterReceiver(this.patchUpdateReceiver);
        if (this.userInfoListener != null) {
            AccountManager.getInstance().removeListener(this.userInfoListener);
        }
        if (this.userInfoBeanListener != null) {
            AccountManager.getInstance().removeListener(this.userInfoBeanListener);
        }
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Creates the fragment without arguments; all state is loaded from the singletons after the
     * view exists.
     */
    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    // Shows download progress without keeping the fragment alive
    static class WeakFragmentConsumer implements Consumer<String> {
        /**
         * Once the fragment is garbage-collected, get() returns null and emissions are dropped.
         */
        WeakReference<PersonalFragment> fragmentRef;

        WeakFragmentConsumer(PersonalFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void accept(String s) throws Exception {
            // Each emitted string replaces the download progress text as it is; no formatting is
            // applied here.
            PersonalFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.downloadProcessView.setText(s);
            }
        }
    }
}
