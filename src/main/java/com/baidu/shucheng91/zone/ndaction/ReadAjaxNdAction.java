/*
 * Hands an action that carries a numeric pull_tag parameter to the registered AjaxListener,
 * together with that tag; doAction always returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.util.ParseUtils;

public class ReadAjaxNdAction extends ActionType {

    private AjaxListener ajaxListener;

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        // Base handling always gets fromWebView as false, whatever the caller passed.
        super.doAction(ndAction, handler, false);

        if (ndAction != null) {
            // -1 serves both as the parse fallback and as the "no tag" marker, so an explicit tag
            // of -1 is never forwarded.
            int pullTag = ParseUtils.parseInt(ndAction.getParam("pull_tag"), -1);
            if (pullTag != -1) {
                if (this.ajaxListener != null) {
                    this.ajaxListener.onAjax(pullTag, ndAction);
                }
            }
        }

        return 0;
    }

    public void setAjaxListener(AjaxListener ajaxListener) {
        this.ajaxListener = ajaxListener;
    }
}
