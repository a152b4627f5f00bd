/*
 * Base class for the reading actions. Both entry points record whether the call came from a web
 * view and keep the action's clickId parameter, then dispatch calls handleAction only when
 * isCurrentPage agrees. The reading subclasses in this package override handleAction and call
 * isCurrentPage again before they open anything, and that check relies on the stored clickId.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.zone.StyleActivity;

import java.io.File;

public abstract class ReadMetaNdAction extends ActionType {

    protected boolean fromWebView = false;
    /**
     * Not assigned in this class; ReadBookNdAction skips its statistic when it is non-null.
     */
    protected File bookFile = null;

    //点击链接的ID
    private String clickId;

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {

        // A non-null WebView counts as a web-originated call, and that flag is passed on to
        // doAction.
        fromWebView = webView != null;
        return doAction(ndAction, handler, fromWebView);
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        this.fromWebView = fromWebView;

        // When the action is null, clickId keeps whatever value an earlier call stored.
        if(ndAction != null){
            //获取到clickId参数的值
            clickId = ndAction.getParam("clickId");
        }

        dispatch(ndAction, handler, fromWebView);

        return 0;
    }

    /**
     * Returns true unless a clickId is present and the activity is a StyleActivity. In that case
     * setupViews must succeed and getLastActionTime must equal clickId parsed as an int, so
     * clickId "42" passes only when the last action time is 42. A null activity also counts as
     * current.
     */
    protected boolean isCurrentPage(){
        boolean flag = true;

        Activity activity = getActivity();

        if (activity != null) {
            if (!TextUtils.isEmpty(clickId) && activity instanceof StyleActivity) {

                StyleActivity styleActivity = (StyleActivity) activity;
                flag = false;
                //判断页是否正常初始化完成并判断最后一次点击链接的ID是否匹配
                if (styleActivity.setupViews()) {
                    if (styleActivity.getLastActionTime() == Integer.parseInt(clickId)) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }    

    protected void dispatch(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {
        if (isCurrentPage()) {
            handleAction(ndAction, handler, fromWebView);
        }
    }

    /**
     * Does nothing by default; subclasses put their opening logic here.
     */
    protected void handleAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

    }
}
