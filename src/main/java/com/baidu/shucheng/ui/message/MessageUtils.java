package com.baidu.shucheng.ui.message;

/**
 * Rules of the message screens.
 */
public class MessageUtils {

    /**
     * Only a private chat with a user (template type 199) is open: in other conversations (an
     * official room's notices) the other party is no user that can be reported, blocked or sent
     * pictures.
     */
    public static boolean isConversationLocked(int templateType, int otherUserId) {
        return !MessageTypeHelper.isChat(templateType, otherUserId);
    }
}
