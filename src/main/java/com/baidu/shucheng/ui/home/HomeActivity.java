/*
 * Shows a user's home page: the own page when no "uid" extra is given, another user's page
 * otherwise. onCreate builds a UserHomePresenter and a UserHomeFollowPresenter, takes them back
 * through setPresenter and setFollowPresenter, and starts both. The home presenter owns a map of
 * list data and drives the screen through showUserHome, showErrorState and refreshList. List items
 * and the header follow button send clicks back through this activity to the presenters. The
 * follow presenter updates the shared UserHomeInfoBean and then calls onFollowStatusChanged, which
 * redraws from that bean.
 */
package com.baidu.shucheng.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netprotocol.UserHomeInfoBean;
import com.baidu.netprotocol.UserInfoBean;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.ui.bookdetail.BookDetailCallback;
import com.baidu.shucheng.ui.home.HomeCallback;
import com.baidu.shucheng.ui.home.UserHomeAdapter;
import com.baidu.shucheng91.SlidingBackActivity;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareader.R;

import java.util.Map;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 用户主页
 */
public class HomeActivity extends SlidingBackActivity implements View.OnClickListener,
        PresenterAttachable<HomePresenter>, HomeCallback, FollowItemListener<String>,
        DataListener<String>, BookDetailCallback.BookDetailListener {
    private View backButton;
    private Button followButton;
    private View headerView;
    private View titleBarView;

    private View errorView;
    private Button retryButton;

    private RecyclerView recyclerView;
    private UserHomeAdapter userHomeAdapter;

    private TextView nickNameView;
    private TextView loginHintView;

    /**
     * Assigned only in setPresenter. initRecyclerView and most handlers dereference it, so it must
     * be set before initView runs in onCreate.
     */
    private HomePresenter homePresenter;
    /**
     * Raw type, assigned when BaseFollowPresenter's constructor calls setFollowPresenter.
     */
    private FollowItemController followPresenter;

    /**
     * 初始化错误界面
     */
    private void initErrorView() {
        // A ViewStub can be inflated only once. If inflation fails, the exception is logged and
        // errorView stays null, which showErrorState treats as nothing to show.
        ViewStub stub = (ViewStub) findViewById(R.id.error_stub);
        try {
            errorView = stub.inflate();
            retryButton = errorView.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(this);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.user_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the presenter's data map, so refreshList only has to notify it.
        userHomeAdapter = new UserHomeAdapter(homePresenter.getData());
        recyclerView.setAdapter(userHomeAdapter);
        homePresenter.bindRecyclerView(recyclerView);
    }

    /**
     * 打开主页
     *
     * @param context 上下文
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * 打开用户的主页
     *
     * @param context 上下文
     * @param uid     用户id
     */
    public static void launchWithUid(Context context, String uid) {
        // A logged-out user is sent to the login screen instead of the page.
        if (!AccountManager.isLoggedIn()) {
            LoginActivity.start(context);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
            // When uid is the logged-in user's own id, no extra is added. The page then opens as
            // the own home, where the edit hint replaces the follow button.
            if (userInfo == null || !TextUtils.equals(userInfo.getUserID(), uid)) {
                intent.putExtra("uid", uid);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by Utils.isClickAllowed(200) are ignored, so quick repeated taps do not
        // send repeated requests.
        if (!Utils.isClickAllowed(200)) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_home_back:
                finish();
                break;
            case R.id.user_home_follow:
                // Acts on the page's own uid. On the own page that uid is empty and the button
                // stays hidden, so this is not reached there.
                onFollowClick(homePresenter.getUid());
                break;
            case R.id.retry_button:
                // Stays disabled until showErrorState enables it again, so one failure cannot
                // start two reloads.
                retryButton.setEnabled(false);
                homePresenter.reload();
                break;
            case R.id.user_home_edit_hint:
                homePresenter.onLoginHintClick();
                break;
            default:
        }
    }

    private void initView() {
        backButton = findViewById(R.id.user_home_back);
        backButton.setOnClickListener(this);
        followButton = findViewById(R.id.user_home_follow);
        followButton.setOnClickListener(this);
        nickNameView = findViewById(R.id.user_home_nick);
        headerView = findViewById(R.id.user_home_header);
        titleBarView = findViewById(R.id.user_home_title_bar);
        loginHintView = findViewById(R.id.user_home_edit_hint);
        loginHintView.setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        String uid = getIntent().getStringExtra("uid");
        // No reference is kept here. The follow presenter registers itself through
        // setFollowPresenter, and homePresenter is only set through setPresenter, which must have
        // happened before initView uses it.
        new UserHomePresenter(this, uid);
        new UserHomeFollowPresenter(this, uid);

        updateTopViewForFixedHeight(findViewById(R.id.user_home_header));
        initView();
        homePresenter.start();
        homePresenter.init();
        // Registers the follow presenter's broadcast receiver; stop in onDestroy removes it.
        followPresenter.start();

        // 注册评论监听
        Utils.registerListener(this, BookDetailCallback.getInstance(), "homeCommentListener");
    }

    @Override
    public void refreshList() {
        userHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasMoreComments() {
        return homePresenter.hasMoreComments();
    }

    @Override
    public void showUserHome() {
        if (recyclerView == null) {
            return;
        }
        if (errorView != null && errorView.isShown()) {
            errorView.setVisibility(View.GONE);
        }

        Map<Integer, Object> data = homePresenter.getData();
        // A map with at most one entry counts as no content: the list is hidden and the nickname
        // cleared.
        if (data == null || data.size() <= 1) {
            nickNameView.setText("");
            nickNameView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        // key 11 存放用户信息
        UserHomeInfoBean userHomeInfoBean = (UserHomeInfoBean) data.get(11);
        if (userHomeInfoBean == null || userHomeInfoBean.getUserInfo() == null) {
            return;
        }

        // Gives the follow presenter the same bean the adapter displays, so the counts it changes
        // appear after notifyDataSetChanged.
        followPresenter.setData(userHomeInfoBean);
        nickNameView.setText(userHomeInfoBean.getUserInfo().getNick());
        // An empty uid means the own page, so the edit hint is shown instead of a follow button.
        if (!TextUtils.isEmpty(homePresenter.getUid())) {
            followButton.setVisibility(View.VISIBLE);
            followPresenter.updateFollowButton(followButton, userHomeInfoBean.getUserInfo().getFollowStatus());
        } else {
            loginHintView.setVisibility(View.VISIBLE);
        }

        userHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void onFollowStatusChanged(int followStatus) {
        // The argument is not used. The status is read back from the bean that
        // UserHomeFollowPresenter has just updated, and the list is refreshed because follower or
        // following counts may have changed.
        UserHomeInfoBean userHomeInfoBean = (UserHomeInfoBean) homePresenter.getData().get(11);
        if (userHomeInfoBean == null || userHomeInfoBean.getUserInfo() == null) {
            return;
        }
        followPresenter.updateFollowButton(followButton, userHomeInfoBean.getUserInfo().getFollowStatus());
        userHomeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Stopping unregisters the follow presenter's receiver from LocalBroadcastManager, which
        // otherwise keeps delivering to it after the activity is gone.
        homePresenter.stop();
        followPresenter.stop();
        super.onDestroy();
    }

    @Override
    public void onCommentChanged(String key, String value) {
        homePresenter.onCommentChanged(key, value);
    }

    @Override
    public void showErrorState() {
        if (errorView == null) {
            initErrorView();
        }

        if (errorView == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the list's layout space while the error view is shown.
        recyclerView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
        nickNameView.setAlpha(1);
        // Forces the selected back button and full nickname opacity, whatever the scroll position.
        // updateTitleBar leaves these alone while the error view is shown.
        backButton.setSelected(true);
        nickNameView.setVisibility(View.VISIBLE);
        nickNameView.setText(R.string.network_unavailable);
        followButton.setVisibility(View.GONE);
        loginHintView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingState() {
        showWaiting(0);
    }

    @Override
    public void setPresenter(HomePresenter presenter) {
        this.homePresenter = presenter;
    }

    @Override
    public void setFollowPresenter(FollowItemController presenter) {
        this.followPresenter = presenter;
    }

    @Override
    public void updateTitleBar(float alpha, boolean isLight) {
        headerView.setAlpha(alpha);
        titleBarView.setAlpha(alpha);
        // While the error view is visible, the nickname alpha and tint set by showErrorState are
        // kept.
        if (errorView == null || !errorView.isShown()) {
            nickNameView.setAlpha(alpha);
            if (isLight) {
                loginHintView.setSelected(true);
                backButton.setSelected(true);
            } else {
                loginHintView.setSelected(false);
                backButton.setSelected(false);
            }
        }

        // The follow button stays hidden until the header is fully opaque. For example, alpha 0.6
        // gives 0 and alpha 1 gives 1.
        if (alpha >= 1) {
            followButton.setAlpha(alpha);
        } else {
            followButton.setAlpha(0);
        }
    }

    @Override
    public void onFansCountClick() {
        homePresenter.onFansCountClick();
    }

    @Override
    public void onCommentTabClick() {
        homePresenter.onCommentTabClick();
    }

    @Override
    public void onFollowCountClick() {
        homePresenter.onFollowCountClick();
    }

    @Override
    public void onRecentReadingClick() {
        homePresenter.onRecentReadingClick();
    }

    @Override
    public void onAvatarClick() {
        homePresenter.onAvatarClick();
    }

    @Override
    public void onLoadMoreComments() {
        homePresenter.onLoadMoreComments();
    }

    @Override
    public void onSignatureClick() {
        homePresenter.onSignatureClick();
    }

    @Override
    public void onFollowClick(String uid) {
        followPresenter.toggleFollow(uid);
    }

    @Override
    public void bindFollowButton(Button followButton, int status) {
        // Lets list rows style their own follow buttons with the same status rules as the header
        // button.
        followPresenter.updateFollowButton(followButton, status);
    }
}
