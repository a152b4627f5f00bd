/*
 * Forwards an action that carries a pull_tag to a CommentListener. When no listener is set, it
 * reflectively calls onComment on the current activity and only logs if that fails. doAction
 * always returns 0.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.util.ParseUtils;
import com.nd.android.pandareaderlib.util.LogUtil;

import java.lang.reflect.Method;

public class ReadCommentNdAction extends ActionType {

    private CommentListener commentListener;

    @Override
    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        // Base handling always gets fromWebView as false.
        super.doAction(ndAction, handler, false);

        if (ndAction != null) {
            int pullTag = ParseUtils.parseInt(ndAction.getParam("pull_tag"), -1);
            // -1 is both the parse fallback and the "no tag" marker, so an absent tag does
            // nothing.
            if (pullTag != -1) {
                if (this.commentListener != null) {
                    this.commentListener.onComment(pullTag, ndAction);
                } else {
                    try {
                        // invoke throws when the activity is null or does not implement
                        // CommentListener; the exception is logged and the action goes no further.
                        Method method = CommentListener.class.getMethod("onComment", int.class, NdAction.class);
                        if (method != null) {
                            method.invoke(getActivity(), pullTag, ndAction);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }

        return 0;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }
}
