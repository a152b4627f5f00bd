/*
 * Fetches a text response from the action's url through FormatUtils and acts on it. parseContent
 * splits the response into an optional message and an optional nested action string. A message
 * sends 4501 to a main-looper handler; otherwise executeAction parses the nested action with the
 * "action:" prefix, creates its type and runs it on the same WebView. execute returns 0 for a
 * non-empty response and -1 otherwise.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ToastHelper;
import com.baidu.shucheng91.download.DownloadSource;
import com.baidu.shucheng91.download.FormatUtils;
import com.nd.android.pandareaderlib.util.LogUtil;

public class DynamicNdAction extends ActionType {

    private String action = null;
    private Handler handler;
    /**
     * Evaluates to 4, the length of "msg:" that comes before the message text.
     */
    private static final int MSG_PREFIX_LENGTH = "msg".length() + ":".length();
    /**
     * Evaluates to 2, the length of the "$$" separator between the message and the action.
     */
    private static final int DELIMITER_LENGTH = "$$".length();
    WebView webView;
    String message = null;

    public DynamicNdAction() {
        handler = new DynamicHandler(this, android.os.Looper.getMainLooper());
    }

    @Override
    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        super.execute(view, action, handler);
        this.webView = view;
        int result = -1;
        FormatUtils utils = FormatUtils.create(DownloadSource.get);

        String responseString = utils.getStringValue(action.getUrl(), -1);
        if (!TextUtils.isEmpty(responseString)) {
            parseContent(responseString);

            if (!TextUtils.isEmpty(message)) {
                this.handler.sendEmptyMessage(4501);
            } else {
                executeAction(view);
            }

            result = 0;
        }

        return result;
    }

    /**
     * Any Throwable while parsing, creating or running the nested action is logged, not thrown. An
     * unparsable action or a type that cannot be created is skipped. The nested type runs with a
     * null handler and false.
     */
    private void executeAction(WebView view) {
        try {
            NdAction ndAction = NdAction.parse(action, "action:");
            if (ndAction != null) {
                ActionType type = ActionType.create(getContext(), ndAction.getActionName());
                if (type != null) {
                    type.setContext(getContext());
                    type.execute(view, ndAction, null, false);
                }
            }
        } catch (Throwable e) {
            LogUtil.error(e);
        }
    }

    // 解析 "msg:<消息>$$<action>" 或 "action..." 形式的内容
    private void parseContent(String content) {
        // Example: "msg:hello$$action:x" finds "$$" at 9, so the message is "hello" (characters 4
        // to 9) and the action is "action:x". "msg:hello" alone sets only the message. "msg$$x"
        // finds "$$" at 3, below 4, so it shows a toast and sets neither. Content starting with
        // "action" is kept whole, and any other content sets nothing.
        if (content.startsWith("msg")) {
            int index = content.indexOf("$$");

            if (index < 0) {
                message = content.substring(MSG_PREFIX_LENGTH);
            } else if (index >= MSG_PREFIX_LENGTH) {
                message = content.substring(MSG_PREFIX_LENGTH, index);
                action = content.substring(index + DELIMITER_LENGTH);
            } else {
                ToastHelper.show(2131100138);
            }
        } else if (content.startsWith("action")) {
            action = content;
        }
    }
}
