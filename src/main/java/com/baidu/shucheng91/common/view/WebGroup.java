/*
 * Wraps a custom web view in a pull-to-refresh layout: pulling the header reloads the page, and
 * the page client's finish or error callback ends the refresh. The group creates and owns a single
 * InnerWebView, which keeps a back reference to the group and reports visibility through it. A
 * reload first asks an optional listener, and goes back from the error page or a blank page
 * instead of reloading it. After release() destroys the view, getWebView still returns it.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.shucheng91.common.HtmlUtil;
import com.nd.android.pandareaderlib.util.DebugUtils;

public class WebGroup extends RefreshLayout implements HeaderRefreshListener {
    public InnerWebView getWebView() {
        return webView;
    }

    private InnerWebView webView;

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
        webView = new InnerWebView(this, context);
        webView.setOnLongClickListener(new WebGroupLongClickListener(this));
        // The web view fills the group, anchored top-left with no margins.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.TOP | Gravity.LEFT;
        flp.setMargins(0, 0, 0, 0);
        addView(webView, flp);
    }

    /** Ends the group's web view: taken out of the group and destroyed. */
    public void release() {
        // Ends any refresh in progress before the view goes away, so the header does not stay in
        // its refreshing state.
        refreshComplete();
        removeView(webView);
        webView.destroy();
    }

    @Override
    public void onHeaderPull(int pullx) {

    }

    @Override
    public void onHeaderRefresh() {
        // A header pull goes through InnerWebView.reload, so the reload listener and the
        // error-page handling apply to pulls too.
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * 
     * 支持滚动webwiew 注意：该WebVew自定义滚动, 考虑getScrollY()用法.
     */
    public static class InnerWebView extends SuperWebView
    {
        /**
         * Animated offsets from this scroller are applied in computeScroll.
         */
        private Scroller scroller;

        private ReloadListener reloadListener;
        private LoadUrlListener loadUrlListener;
        /**
         * 构建一个WebView.
         * 
         * @param group
         *            所属的WebGroup
         * @param context
         *            上下文
         */
        public InnerWebView(WebGroup group, Context context)
        {
            super(context);
            this.owner = group;
            initScroller(context);
        }

        private void initScroller(Context context)
        {
            this.scroller = new Scroller(context);
            setFocusableInTouchMode(true);
        }

        /**
         * Called by the framework while drawing; while the scroller is active, it moves to the
         * current offset, or to the final one once finished, and invalidates to get the next
         * frame.
         */
        public void computeScroll()
        {
            super.computeScroll();
            if (scroller.computeScrollOffset())
            {
                if (scroller.isFinished())
                {
                    scrollTo(scroller.getFinalX(), scroller.getFinalY());
                } else
                    scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();

            }
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
        }

        public void loadDataWithBaseURL(String baseUrl, String data,
                                        String mimeType, String encoding, String historyUrl) {
            // Only the history URL is normalized; the base URL is passed on as given.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, HtmlUtil.normalizeUrl(historyUrl));
        }

        @Override
        public void reload()
        {
            try
            {
                // The URL is read before the listener is asked, so the listener sees the page
                // currently shown.
                String originUrl = this.getUrl();
                if (reloadListener != null && reloadListener.onReload(this, originUrl))
                {
                    return ;
                }
                // Reloading the local error page or about:blank would only show that page again,
                // so the view steps back to the previous history entry instead.
                if ("file:///android_asset/NetConnectError.htm".equals(originUrl)
                        || "about:blank".equals(originUrl))
                {
                    goBack();
                } else
                {
                    super.reload();
                }
            } catch (Exception e)
            {
                // Any exception while reloading is logged and swallowed, so a header pull does not
                // throw out of reload.
                DebugUtils.logError(e);
            }
        }

        /**
         * Visibility is mirrored onto the group, and getVisibility reports the group's, so hiding
         * the view also hides the refresh header.
         */
        public void setVisibility(int visibility)
        {
            super.setVisibility(visibility);
            this.owner.setVisibility(visibility);
        }

        public int getVisibility()
        {
            return this.owner.getVisibility();
        }

        /**
         * Set once in the constructor; every group callback below goes through it.
         */
        final WebGroup owner;

        public void onPageStart()
        {

        }

        /**
         * Both a finished load and an error end the group's refresh, so the header resets whether
         * or not the load worked.
         */
        public void onPageFinish()
        {
            owner.refreshComplete();
        }

        public void onPageError()
        {
            owner.refreshComplete();
        }

        public void setOnReloadListener(ReloadListener listener)
        {
            reloadListener = listener;
        }

        public void setOnLoadUrlListener(LoadUrlListener listener)
        {
            loadUrlListener = listener;
        }

        public final WebGroup getWebGroup()
        {
            return this.owner;
        }

        /** The group that refreshes and owns this web view (release() ends both). */
        public final WebGroup getController()
        {
            return this.owner;
        }

    }


    /**
     * Asked before a reload; true means the listener has handled it.
     */
    public interface ReloadListener {
        boolean onReload(InnerWebView webView, String url);
    }

    /**
     * Set on the web view by code that follows its page loads.
     */
    public interface LoadUrlListener {
    }

    /**
     * Consumes a long press on the page, so the web view opens no text selection.
     */
    static class WebGroupLongClickListener implements OnLongClickListener {
        private final WebGroup group;

        WebGroupLongClickListener(WebGroup group) {
            this.group = group;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }
}
