package com.baidu.shucheng91.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlHelper;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng91.util.StorageUtils;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

public class WXURLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pendingIntent=getIntent();
        if(pendingIntent!=null){
            String action=pendingIntent.getAction();
            if(Intent.ACTION_VIEW.equals(action)||Intent.ACTION_MAIN.equals(action)){
                Uri data=pendingIntent.getData();
                if(data!=null){
                    String url=data.toString();
                    handleUrl(url);
                }
            }
        }
        // finish runs on every path, including when the intent, action or data does not match.
        finish();
    }

    private void handleUrl(String url) {
        // Empty strings and any other scheme are ignored.
        if (TextUtils.isEmpty(url) || !url.startsWith("pandareader://"))
            return;

        url = url.substring("pandareader://".length());
        if(!url.contains("href="))
            openZonePage(url);
        else
            openSearchPage(url);
    }
    private void openSearchPage(String searchUrl){
        String url=StorageUtils.filterUrlParams(searchUrl, "", "bookid");
        url= UrlHelper.buildUrl(url);
        CommWebViewActivity.start(this, url, "search");
    }
    private void openZonePage(String url){
        NdActionDispatcher.getInstance(this).dispatch(null, url, null, null, true);
    }
}
