/*
 * Base web view client that passes page load events to a listener and to the owning InnerWebView,
 * and routes the links a page opens. Each load start, finish or error first notifies the
 * InnerWebView, if the view is one, then the listener, which is created lazily as a default when
 * none was set. Links are checked in order: alipays links become intents and are launched, sms
 * links with a query become a send-to intent, and all others go to the action dispatcher with the
 * optional action handler.
 */
package com.baidu.shucheng91.common.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.util.StorageUtils;
import com.baidu.shucheng91.zone.DefaultWebClientListener;
import com.baidu.shucheng91.zone.ndaction.ActionResult;
import com.baidu.shucheng91.zone.ndaction.ActionResultListener;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.ndaction.NdActionHandler;
import com.nd.android.pandareaderlib.util.DebugUtils;

import java.net.URLDecoder;

/**
 * WebView全局性接口处理
 * 
 */
@SuppressLint("Override")
public abstract class SuperWebViewClient extends WebViewClient {

    /**
     * Declared volatile so the double-checked creation in getWebClientListener publishes a fully
     * built default listener to other threads.
     */
    private volatile WebClientListener webClientListener;
    /**
     * Passed to the dispatcher as is, and stays null if setNdActionHandler is never called.
     */
    private NdActionHandler ndActionHandler = null;
    private BaseActivity baseActivity;
    public void setWebClientListener(WebClientListener listener) {
        webClientListener = listener;
    }

    public SuperWebViewClient(BaseActivity baseActivity) {
        super();
        this.baseActivity = baseActivity;
    }

    /**
     * 
     * 处理开始加载的url请求
     * 
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view != null && view instanceof WebGroup.InnerWebView) {
            ((WebGroup.InnerWebView) view).onPageStart();
        }
        getWebClientListener().onPageStarted();
    }

    /**
     * 处理结束加载的url请求
     * 
     */
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view != null && view instanceof WebGroup.InnerWebView) {
            ((WebGroup.InnerWebView) view).onPageFinish();
        }
        getWebClientListener().onPageFinished();
        // Gives the web view focus once the page has loaded, as onReceivedError also does after a
        // failure.
        view.requestFocus();
    }

    /**
     * 返回错误信息
     * 
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view != null && view instanceof WebGroup.InnerWebView) {
            ((WebGroup.InnerWebView) view).onPageError();
        }

        getWebClientListener().onPageError();
        view.requestFocus();
    }

    /**
     * 处理https请求
     * 
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);// 证书错误时取消加载
    }

    /**
     * 读取WEB内的所有URL请求,返回true表示本应用处理这个请求
     * 
     * <pre>
     * alipays://com/www... alipays协议，调用alipays进行支付
     * intent://#Intent;scheme=alipays........;package=com.eg.android.AlipayGphone;end alipays协议，调用alipays进行支付
     * </pre>
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugUtils.log("url=" + url);
        // The view is configured from the check of the new URL before any branching, so this
        // happens even for links handled below.
        StorageUtils.configureWebView(view, StorageUtils.checkUrl(url));
        boolean b = false;
        boolean isAlipayIntent = false;
        if (!TextUtils.isEmpty(url)) {
            // Both a plain alipays link and an intent URL containing "scheme=alipays;" are sent
            // outside the page, and the link is consumed by returning true even when no app takes
            // the intent.
            if (url.startsWith("alipays://")) {
                isAlipayIntent = true;
            } else if (url.startsWith("intent://")) {
                if (url.contains("scheme=alipays;")) {
                    isAlipayIntent = true;
                }
            }
            if (isAlipayIntent) {
                Intent intent = parseAliIntent(url);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        if (url != null && url.startsWith("sms:")) {
            String[] us = url.split("\\?");
            if (us != null && us.length == 2) {
                // Only a link with exactly one "?" is handled: "sms:123?body=hi%20there" becomes
                // smsto:123 with the extra body "hi there"; a link without a query falls through
                // to the dispatcher.
                Uri smsUri = Uri.parse("smsto:" + us[0].substring("sms:".length()));
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                if (us[1].startsWith("body=")) {
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    sendIntent.putExtra("sms_body", URLDecoder.decode(us[1].substring("body=".length())));
                }
                baseActivity.startActivity(sendIntent);
                return true;
            }
        }
        // The listener is told about every link that reaches the dispatcher, whatever the
        // dispatcher returns.
        getWebClientListener().onOverrideUrlLoading();

        // The dispatcher's result is returned as is: true means the web view does not load the URL
        // itself, and false lets it load.
        b = NdActionDispatcher.getInstance(getBaseActivity())
                .dispatch(view, url, new NdActionListener(this), ndActionHandler, false);

        return b;
    }

    protected BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Uses double-checked locking on the class lock, so concurrent callers get one shared default
     * listener for this client.
     */
    protected WebClientListener getWebClientListener() {
        if (webClientListener == null) {
            synchronized (SuperWebViewClient.class) {
                if (webClientListener == null) {
                    webClientListener = new DefaultWebClientListener();
                }
            }
        }
        return webClientListener;
    }

    public void setNdActionHandler(NdActionHandler ndActionHandler) {
        this.ndActionHandler = ndActionHandler;
    }

    private Intent parseAliIntent(String aliIntent) {
        String[] split = aliIntent.split("#");
        String sche = "alipays";
        String pckg = "com.eg.android.AlipayGphone";
        if (split.length == 2) {
            String sche_head = "scheme=";
            String pckg_head = "package=";
            String[] args = split[1].split(";");
            for (String arg : args) {
                if (arg.startsWith(sche_head)) {
                    sche = arg.substring(sche_head.length());
                } else if (arg.startsWith(pckg_head)) {
                    pckg = arg.substring(pckg_head.length());
                } else if (arg.equals("end")) {
                    // Stops at "end", so arguments after it are ignored.
                    break;
                }
            }
        }
        if (aliIntent.startsWith("alipays://")) {
            sche = split[0];
        } else {
            sche = sche + split[0].substring("intent".length());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sche));
        // The DEFAULT and BROWSABLE categories match activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // setPackage limits resolution to that one app, so startActivity throws
        // ActivityNotFoundException when that app is missing, and the caller catches it.
        intent.setPackage(pckg);
        return intent;
    }

    /**
     * Hears the result of an action that a page link started; the page itself gets its answer
     * through the action, so the client has nothing more to do.
     */
    static class NdActionListener implements ActionResultListener {
        private final SuperWebViewClient client;

        NdActionListener(SuperWebViewClient client) {
            this.client = client;
        }

        @Override
        public void onActionResult(ActionResult result) {
        }
    }
}
