/*
 * After the base web handling, reloads the WebView. The exception is when a handler is present and
 * the view's tag under expandTagResId equals "reload_expand"; then message 3101 goes to the
 * handler instead. It returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

public class ReloadNdAction extends ActionType {

	/**
	 * Resource id used as the tag key; its tag is compared with expandTag.
	 */
	public static int expandTagResId = 2131099675;
	
	public static String expandTag = "reload_expand";
	
    @Override
    public int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        super.doWebAction(webView, ndAction, handler);
        // Without a handler the tag is not consulted and the page always reloads.
        if(handler!=null){
			Object tag = webView.getTag(expandTagResId);
			if(tag!=null && expandTag.equals(tag)){
				handler.sendEmptyMessage(3101);
			}else{
				webView.reload();
			}
        }else{
            webView.reload();
        }

        return 0;
    }
}
