/*
 * Opens NdbDispatcher with a ComicSnsRequest bound to this type, carrying the action's url under
 * "url", and returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.dispatch.NdbDispatcher;

/**
 * 打开漫画讨论区
 */
public class GoComicSnsNdAction extends ActionType {

	@Override
	protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        NdbDispatcher.open(getContext(), new ComicSnsRequest(this).put("url", action.getUrl()));
		return 0;
	}

}
