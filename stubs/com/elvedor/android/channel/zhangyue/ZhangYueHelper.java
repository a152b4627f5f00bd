// Stand-in for the 91pay SDK's carrier quick-pay helper (China Unicom SMS pay through a web page):
// there is no carrier here, it registers nothing.
package com.elvedor.android.channel.zhangyue;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

public class ZhangYueHelper {

    public ZhangYueHelper(Application application, Activity activity, WebView webView) {
    }

    public void unRegisterReceiver() {
    }
}
