/*
 * Shows a third-party login page in a web view inside the login screen. newInstance stores the
 * page URL and platform name as arguments; onViewCreated reads them, and bindViews loads the URL
 * and tags the web view with the platform. bindViews also passes the web view, title, refresh
 * group and a hidden loading overlay to WebViewController. From onCreate to onDestroy the fragment
 * listens for a local login-closed broadcast; on receipt it toasts success, sets RESULT_OK and
 * notifies a LoginCallback host. Back steps through web history first; with none left, it toasts a
 * cancel message and asks LoginActivity to show the login form.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng.ui.common.WebViewController;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.DialogUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import com.baidu.shucheng.ui.frame.BaseFragment;

public class LoginWebFragment extends BaseFragment {

    private String url;
    private String platform;
    /**
     * Captured in onCreate and reused by setResultOk and onDestroy, so registering and
     * unregistering go through the same LocalBroadcastManager.
     */
    private FragmentActivity activity;
    private RefreshGroup refreshGroup;
    private FrameLayout loadingContainer;
    private TextView titleView;
    private BaseWebView webView;
    private View rootView;
    /**
     * The platform in the success toast comes from the broadcast's extra_platform, not from this
     * fragment's platform argument. A missing or empty extra gives an empty name.
     */
    BroadcastReceiver loginClosedReceiver = new BroadcastReceiver() {

        private String extractPlatform(Intent intent) {
            String platform = "";
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("extra_platform"))) {
                platform = intent.getStringExtra("extra_platform");
            }
            return platform;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String platform = extractPlatform(intent);

            ToastUtil.showFormat(R.string.login_succeeded_on, platform);
            // The toast shows even when the fragment is detached. The result and the callback need
            // an activity, so they are skipped then.
            if (getActivity() != null) {
                Utils.hideSoftInput(getActivity());
                setResultOk();
                if (getActivity() instanceof LoginFragment.LoginCallback) {
                    ((LoginFragment.LoginCallback) getActivity()).onLoginSuccess();
                }
            }
        }
    };

    private void setResultOk() {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    public static LoginWebFragment newInstance(String url, String platform) {
        Bundle extra = new Bundle();
        extra.putString("url", url);
        extra.putString("extra_platform", platform);
        LoginWebFragment fragment = new LoginWebFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * Null arguments, as when the fragment is built without newInstance, leave url and platform
     * null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            platform = args.getString("extra_platform");
        }
    }

    /**
     * Builds the overlay that WebViewController controls: a full-size FrameLayout added to
     * refreshGroup, with a centered ProgressBar whose width and height come from
     * tip_game_loading_size. The overlay starts GONE. It needs refreshGroup, so bindViews calls it
     * after finding that view and before creating the controller.
     */
    private void setupLoadingView() {
        if (getActivity() instanceof Activity) {
            DialogUtils.prepare(getActivity());
        }

        int size = getResources().getDimensionPixelSize(R.dimen.tip_game_loading_size);
        loadingContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        refreshGroup.addView(loadingContainer, params);
        ProgressBar loadingView = new ProgressBar(getActivity());
        loadingView.setIndeterminateDrawable(getResources().getDrawable(R.drawable.login_web_loading));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = size;
        lp.height = size;
        lp.gravity = Gravity.CENTER;
        loadingContainer.addView(loadingView, lp);
        loadingContainer.setVisibility(View.GONE);
    }

    private void bindViews() {

        titleView = (TextView) rootView.findViewById(R.id.title);
        refreshGroup = (RefreshGroup) rootView.findViewById(R.id.login_web_refresh_group);
        View refreshView = rootView.findViewById(R.id.login_web_refresh_view);

        // Consume touches so they do not pass through to views underneath
        rootView.findViewById(R.id.login_web_touch_guard).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        webView = (BaseWebView) rootView.findViewById(R.id.login_web_view);
        webView.loadUrl(url);
        // Stores the platform string on the web view as a tag under R.id.tag.
        webView.setTag(R.id.tag, platform);
        setupLoadingView();
        new WebViewController(webView, titleView, refreshGroup, loadingContainer, refreshView).init();

        View txBack = rootView.findViewById(R.id.web_back);

        ImageView mButtonPrev = (ImageView) txBack;
        mButtonPrev.setImageResource(R.drawable.web_close);
        txBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
            });

        ImageButton mButtonNext = (ImageButton) rootView.findViewById(R.id.web_top_button);
        // INVISIBLE rather than GONE, so the hidden top button still takes its place in the
        // layout.
        mButtonNext.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true in both branches. The cancel toast uses this fragment's platform argument,
     * which is null if no arguments were given.
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ToastUtil.show(ApplicationInit.baseContext.getString(R.string.login_cancelled_on, this.platform));
            if (this.hostActivity instanceof LoginActivity) {
                ((LoginActivity) this.hostActivity).showLoginFragment();
            }
        }
        return true;
    }

    /**
     * Registering in onCreate keeps the receiver active before the view exists and until
     * onDestroy, across view re-creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginClosedReceiver,
                new IntentFilter("com.nd.android.readerpanda.loginedClose"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_web, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginClosedReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews();
    }
}
