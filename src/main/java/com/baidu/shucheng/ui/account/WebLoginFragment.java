/*
 * Shows a login web page inside a fragment and reacts when that login completes. The url and
 * platform go in through newInstance arguments and are read back in onViewCreated. The url is then
 * loaded into a web view that WebViewHelper wires to the title, pull layout, loading container and
 * error view. A local broadcast receiver registered in onCreate and unregistered in onDestroy
 * handles success: it shows a toast, hides the keyboard, sets the activity result to OK and
 * notifies a LoginFragment.LoginCallback host. Back and close first step back through the web
 * history, and only when there is none left do they report a cancellation.
 */
package com.baidu.shucheng.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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

import com.baidu.shucheng.ui.common.WebViewHelper;
import com.baidu.shucheng.ui.frame.BaseFragment;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatusBarUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.UrlUtil;
import com.nd.android.pandareader.R;

public class WebLoginFragment extends BaseFragment {

    private View rootView;

    private String url;
    private String platform;
    private TextView titleView;
    private RefreshGroup refreshGroup;
    private BaseWebView webView;
    private FrameLayout loadingContainer;

    /**
     * Captured once in onCreate and reused by onDestroy and setResultOk, so the same activity is
     * used for the receiver lifecycle and the result.
     */
    private FragmentActivity registeredActivity;

    /**
     * Fires on the "loginedClose" action registered in onCreate. If the fragment is no longer
     * attached to an activity, only the toast is shown and no result or callback follows.
     */
    BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(R.string.login_success, extractPlatform(intent));
            if (getActivity() != null) {
                UrlUtil.hideKeyboard(getActivity());
                setResultOk();
                if (getActivity() instanceof LoginFragment.LoginCallback) {
                    ((LoginFragment.LoginCallback) getActivity()).onLoginSuccess();
                }
            }
        }

        // Falls back to an empty string when the intent is null or the extra is missing or empty,
        // so the toast always gets a non-null platform name.
        private String extractPlatform(Intent intent) {
            String name = "";
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("extra_platform"))) {
                name = intent.getStringExtra("extra_platform");
            }
            return name;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored so onDestroy unregisters from the same manager it registered with.
        registeredActivity = getActivity();
        LocalBroadcastManager.getInstance(registeredActivity).registerReceiver(loginSuccessReceiver,
                new IntentFilter("com.nd.android.readerpanda.loginedClose"));
    }

    /**
     * The "url" and "extra_platform" keys must stay in step with readArguments, which reads the
     * same keys back.
     */
    public static WebLoginFragment newInstance(String url, String platform) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("extra_platform", platform);
        WebLoginFragment fragment = new WebLoginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setResultOk() {
        if (registeredActivity != null) {
            registeredActivity.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_comm_pop_webview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews();
    }

    /**
     * Without arguments, url and platform keep their previous values, which are null on a fresh
     * fragment.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("url");
            this.platform = arguments.getString("extra_platform");
        }
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(android.support.compat.R.id.title);
        refreshGroup = (RefreshGroup) rootView.findViewById(R.id.book_store_pulllayout);
        View errorView = rootView.findViewById(R.id.book_store_errorview);
        // Returning true consumes every touch on the main container, so touches are not passed
        // through to whatever lies beneath the layout.
        rootView.findViewById(R.id.main_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView = (BaseWebView) rootView.findViewById(R.id.book_store_webview);
        webView.loadUrl(url);
        // Stores the platform on the web view itself under R.id.tag, so it travels with the view
        // to any code that holds only the view.
        webView.setTag(R.id.tag, platform);
        // Must run before the WebViewHelper is built, because it creates loadingContainer; called
        // afterwards, the helper would receive null.
        showLoading();
        WebViewHelper helper = new WebViewHelper(webView, titleView,
                refreshGroup, loadingContainer, errorView);
        helper.init();
        View leftView = rootView.findViewById(R.id.left_view);
        ((ImageView) leftView).setImageResource(R.drawable.close);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageButton rightView = (ImageButton) rootView.findViewById(R.id.right_view);
        rightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a full-size, centered container inside refreshGroup that holds a spinner sized by
     * common_loading_width in both width and height. The container starts as GONE and is handed to
     * WebViewHelper.
     */
    private void showLoading() {
        if (getActivity() instanceof Activity) {
            StatusBarUtils.applyTheme(getActivity());
        }
        Resources resources = getResources();
        int loadingSize = resources.getDimensionPixelSize(R.dimen.common_loading_width);
        loadingContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        containerParams.gravity = Gravity.CENTER;
        refreshGroup.addView(loadingContainer, containerParams);
        ProgressBar loadingView = new ProgressBar(getActivity());
        loadingView.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_loading_drawable));
        FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingViewParams.width = loadingSize;
        loadingViewParams.height = loadingSize;
        loadingViewParams.gravity = Gravity.CENTER;
        loadingContainer.addView(loadingView, loadingViewParams);
        loadingContainer.setVisibility(View.GONE);

    }

    /**
     * Both branches return true, so the back press is always treated as handled. The cancel toast
     * formats login_cancel with the platform name, and the web login is closed only when
     * hostActivity is a LoginActivity.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ToastUtil.show(ApplicationInit.appContext.getString(R.string.login_cancel, platform));
            if (hostActivity instanceof LoginActivity) {
                ((LoginActivity) hostActivity).closeWebLogin();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through registeredActivity rather than getActivity(), matching the manager
        // used in onCreate even when the fragment is already detached.
        LocalBroadcastManager.getInstance(registeredActivity).unregisterReceiver(loginSuccessReceiver);
    }
}
