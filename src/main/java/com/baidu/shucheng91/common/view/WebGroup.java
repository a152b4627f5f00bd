package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container that holds a single InnerWebView filling it. A header refresh reloads
 * that view.
 */
public class WebGroup extends RefreshLayout implements HeaderRefreshListener {
    public WebGroup$InnerWebView getWebView() {
        return webView;
    }

    private WebGroup$InnerWebView webView;

    public WebGroup(Context context) {
        super(context);
        initView(context);
    }

    public WebGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setMode(3);
        setOnHeaderViewRefreshListener(this);
        webView = new WebGroup$InnerWebView(this, context);
        webView.setOnLongClickListener(new WebGroupLongClickListener(this));
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.setMargins(0, 0, 0, 0);
        addView(webView, flp);
    }

    @Override
    public void onHeaderPull(int pullx) {

    }

    @Override
    public void onHeaderRefresh() {
        // Goes through InnerWebView.reload, which may defer to a reload listener or step back from
        // an error page.
        if (webView != null) {
            webView.reload();
        }
    }

}
