package com.baidu.shucheng.ui.message;

/**
 * Rules of the message screens.
 */
public class MessageUtils {

    /**
     * A conversation of a message template (any template type but 0, e.g. an official account's
     * notices) is locked: its other party is no user that can be reported, blocked or sent pictures.
     */
    public static boolean isConversationLocked(int templateType, int otherUserId) {
        return templateType != 0;
    }
}
