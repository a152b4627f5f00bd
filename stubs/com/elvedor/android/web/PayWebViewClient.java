// Stand-in for the 91pay SDK's pay web page client: a plain WebViewClient that knows its page.
package com.elvedor.android.web;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.elvedor.android.channel.zhangyue.ZhangYueHelper;

public class PayWebViewClient extends WebViewClient {

    private Activity activity;
    private boolean needQuit;
    private boolean hideWaitCursor;
    private ZhangYueHelper zhangYueHelper;

    public void attach(Activity activity, boolean needQuit, boolean hideWaitCursor) {
        this.activity = activity;
        this.needQuit = needQuit;
        this.hideWaitCursor = hideWaitCursor;
    }

    public void setZhangYueHelper(ZhangYueHelper helper) {
        this.zhangYueHelper = helper;
    }
}
