/*
 * A WebView that ignores every load request once destroy has been called. Each constructor runs
 * init, which clears the blocking flag, calls an empty hook and passes the view to an external
 * initializer's init. loadUrl, loadData and loadDataWithBaseURL each check the flag and return
 * early when it is set, without calling the base WebView.
 */
package com.baidu.shucheng91.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SuperWebView extends WebView {
    
    public SuperWebView(Context context) {
        super(context);
        init();
    }
    
    public SuperWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SuperWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * 初始化.
     */
    private void init() {
        resetBlocked();
        initReserved();
        com.baidu.wx.pagerlib.view.helper.ViewInitializer.init(this);
    }

    /**
     * 加载阻塞标记.
     */
    private boolean loadBlocked;

    /**
     * 重置加载阻塞标记.
     */
    private void resetBlocked() {
        loadBlocked = false;
    }

    /**
     * 预留的初始化方法.
     */
    private void initReserved() {

    }

    @Override
    public void loadUrl(String url) {
        // Once destroy has run, the request is dropped without notice.
        if (loadBlocked) {
            return;
        }
        super.loadUrl(url);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (loadBlocked) {
            return;
        }
        super.loadData(data, mimeType, encoding);
    }


    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
            String mimeType, String encoding, String historyUrl) {
        if (loadBlocked) {
            return;
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }


    @Override
    public void destroy() {
        // The flag is set before the base destroy, so any load requested during or after
        // destruction returns early.
        loadBlocked = true;
        super.destroy();
    }
}
