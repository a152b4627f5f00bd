/*
 * Bottom sheet dialog showing a web page: onCreate sizes the root layout to a share of screen
 * height, builds a hidden loading layout inside the refresh group and hands the web view, title,
 * refresh group, loading layout and top bar to a WebViewHelper. dismiss destroys the web view and
 * show re-runs onCreate when it finds none, so the dialog can be shown and dismissed repeatedly.
 * The close button and the back key step back through the page history first and dismiss only when
 * there is none. showAndLoad and loadUrlIfChanged load pages into the current web view.
 */
package com.baidu.shucheng.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.common.DialogUtils;
import com.baidu.shucheng91.common.view.RefreshGroup;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.R;

import cn.bd.service.bdsys.SystemInfo;
import app.common.base.widget.dialog.BaseWebDialog;

public class WebDialog extends BaseWebDialog {

    /**
     * A heightRatio equal to this value makes the dialog fill the screen height; other values are
     * read as parts of HEIGHT_BASE.
     */
    public static int FULL_HEIGHT = 100;

    public static int HEIGHT_BASE = 100;

    private Context context;

    /**
     * Share of screen height for the root layout, in parts of HEIGHT_BASE, fixed at construction.
     */
    private final int heightRatio;

    private LinearLayout loadingLayout;

    private RefreshGroup refreshGroup;

    private BaseWebView webView;

    private TextView titleView;

    public WebDialog(Context context, int heightRatio) {
        super(context, R.style.Dialog_Style_CustomerDefine);
        this.context = context;
        this.heightRatio = heightRatio;
    }

    /**
     * Needs refreshGroup, so it can run only after onCreate has found it. The layout fills the
     * refresh group and stays GONE here; the spinner is square, web_loading_progress_size on each
     * side, 10 dp below the layout's top.
     */
    private void initLoadingView() {
        if (context instanceof Activity) {
            DialogUtils.prepare((Activity) context);
        }
        int progressWidth = context.getResources().getDimensionPixelSize(R.dimen.web_loading_progress_size);
        int progressMarginTop = Utils.dipToPx(10.0F);

        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        refreshGroup.addView(loadingLayout, lp);

        ProgressBar progressBar = new ProgressBar(context);
        Drawable progressDrawable = context.getResources().getDrawable(R.drawable.book_store_more_loading);
        progressBar.setIndeterminateDrawable(progressDrawable);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.width = progressWidth;
        llp.height = progressWidth;
        llp.gravity = Gravity.CENTER;
        llp.topMargin = progressMarginTop;
        loadingLayout.addView(progressBar, llp);

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true when it stepped back in the page history, false when there is no web view or no
     * earlier page.
     */
    private boolean goBackInWeb() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        // The web view is destroyed on every dismiss, after the dialog itself has been dismissed;
        // the next show builds a new one.
        super.dismiss();

        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // In full-height mode the window's fullscreen flag follows the host activity: it is added
        // when the activity is fullscreen, otherwise only the dim-behind flag is cleared. These
        // flags are set before super.onCreate.
        if (heightRatio == FULL_HEIGHT) {
            // 非 Activity 的上下文按全屏处理
            boolean fullScreen = true;
            if (context instanceof Activity) {
                int flags = ((Activity) context).getWindow().getAttributes().flags;
                fullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            if (fullScreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_web_dialog);
        RelativeLayout popRoot = (RelativeLayout) findViewById(R.id.pop_up_root_layout);
        if (heightRatio == FULL_HEIGHT) {
            final ViewGroup.LayoutParams layoutParams = popRoot.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            final ViewGroup.LayoutParams layoutParams = popRoot.getLayoutParams();
            // Example: heightRatio 60 on a 1920 px screen gives 1920 * 60 / 100 = 1152 px.
            // Multiplying before dividing keeps precision in integer math.
            layoutParams.height = (SystemInfo.getScreenHeight(context) * heightRatio) / HEIGHT_BASE;
        }
        titleView = (TextView) findViewById(R.id.title);
        refreshGroup = (RefreshGroup) findViewById(R.id.web_content_group);
        final View topView = findViewById(R.id.top_layout);

        View webParent = findViewById(R.id.common_web_parent);
        // Returning true consumes touches that reach this view, so they are not passed on to its
        // parents.
        webParent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        webView = (BaseWebView) findViewById(R.id.common_web);
        initLoadingView();
        // Must run after initLoadingView so the helper receives the built loading layout rather
        // than null.
        new WebViewHelper(webView, titleView, refreshGroup, loadingLayout, topView).init();

        View back = findViewById(R.id.back_view);
        ((ImageView)back).setImageResource(R.drawable.ic_account_close);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!goBackInWeb()) {
                    dismiss();
                }
            }
        });

        ImageButton more = (ImageButton) findViewById(R.id.more_button);
        // INVISIBLE rather than GONE keeps the button's space in the top bar.
        more.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!goBackInWeb()) {
                dismiss();
            }
            // The back key is consumed here whether it went back in the page or closed the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Gravity, animation and width are applied after super.show(), overriding the theme. Width
        // is set to the full screen width. onCreate runs by itself only on the first show, so after a
        // dismiss destroyed the web view it runs here again.
        if (webView == null && refreshGroup != null) {
            onCreate(null);
        }
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopDialogAnimationStyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = SystemInfo.getScreenWidth(context);
        window.setAttributes(lp);
    }

    public void reload() {
        // Does nothing while no web view exists, that is before the first show or after a dismiss.
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrlIfChanged(String url) {
        // webView is assigned in onCreate and cleared by dismiss, so the dialog must be showing.
        // TextUtils.equals also handles null URLs, and nothing is loaded when the URL is
        // unchanged.
        if (!TextUtils.equals(webView.getUrl(), url)) {
            webView.loadPage(url, true);
        }
    }

    public void showAndLoad(String url) {
        // show() must come first: it runs onCreate, which assigns webView, on the first show and
        // after a dismiss.
        show();
        webView.loadPage(url, true);
    }

}
