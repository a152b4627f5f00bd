/*
 * Passes an action that carries a pull_tag to a ByteListener. With no listener set, it tries to
 * call onByte on the current activity through reflection. If that throws, it opens the action URL
 * through ActivityRouter. Both entry points end in doAction, which returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.shucheng91.ActivityRouter;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.lang.reflect.Method;

public class ReadBtyeNdAction extends ActionType {

    private ByteListener byteListener;

    @Override
    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {
        // The WebView is ignored; the web path is identical to doAction with fromWebView false.
        return doAction(ndAction, handler, false);
    }

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        // Base handling always gets fromWebView as false.
        super.doAction(ndAction, handler, false);

        if (ndAction != null) {
            int pullTag = ParseUtils.parseInt(ndAction.getParam("pull_tag"), -1);
            if (pullTag != -1) {
                if (this.byteListener != null) {
                    this.byteListener.onByte(pullTag, ndAction);
                } else {
                    try {
                        // The method is looked up on the interface and invoked on the activity.
                        // invoke throws when the activity is null or does not implement
                        // ByteListener, which sends control to the catch block.
                        Method method = ByteListener.class.getMethod("onByte", int.class, NdAction.class);
                        if (method != null) {
                            method.invoke(getActivity(), pullTag, ndAction);
                        }
                    } catch (Exception e) {
                        // Fallback path: logs, then opens the target that
                        // DisplayUtil.resolveTarget returns for the URL and passes the same URL in
                        // the bundle under "url".
                        LogUtil.e("$$  invoke default!!!");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", ndAction.getUrl());
                        ActivityRouter.open(getActivity(), DisplayUtil.resolveTarget(ndAction.getUrl()), bundle);
                    }
                }
            }
        }

        return 0;
    }

    public void setByteListener(ByteListener byteListener) {
        this.byteListener = byteListener;
    }
}
