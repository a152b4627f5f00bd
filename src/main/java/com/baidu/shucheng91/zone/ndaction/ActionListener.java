package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;
import android.view.View;

import com.baidu.netprotocol.FormEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Told when a style form's button action (vote, flower, comment, reward ...) has been run, with
 * the action's answer in the extras.
 */
public interface ActionListener {

    /** Extras key: the action's state after the request (true: on, e.g. voted), as the widgets show it. */
    String FEDBACK_CANCEL = "fedback_cancel";
    /** Extras key: the new count as text. */
    String FEDBACK_COUNT = "fedback_count";
    /** Extras key: the chapter's comment count. */
    String DATA_CHAPTER_COMMENT_COUNT = "data_chapter_comment_count";

    void onActionInvoked(ActionType type, View source, FormEntity.StyleForm7 data, Bundle extras);

    /** The last answer of each kind of action, shared by the screens that show it. */
    class ActionCallback {
        public static final ActionCallback COMMEND_CALLBACK = new ActionCallback();
        private static final Map<ActionType, ActionCallback> CALLBACKS = new HashMap<ActionType, ActionCallback>();

        public boolean cancel;
        public Bundle extras;

        public static synchronized ActionCallback getActionCallback(ActionType type) {
            ActionCallback callback = CALLBACKS.get(type);
            if (callback == null) {
                callback = new ActionCallback();
                CALLBACKS.put(type, callback);
            }
            return callback;
        }

        public void onSuccess(boolean cancel, Bundle extras) {
            this.cancel = cancel;
            this.extras = extras;
        }
    }
}
