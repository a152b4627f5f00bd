package com.baidu.shucheng.ui.message;

/**
 * Which screen a conversation opens in, from its template type and conversation type. The service
 * rooms are conversation types 1 (announcements), 2 (system notifications) and 3 (welfare, a
 * template room); a private chat with a user has template type 199 and the user's number as its
 * conversation type; other template types are secondary template rooms.
 */
public class MessageTypeHelper {

    public static final int TEMPLATE_CHAT = 199;

    public static boolean isAnnouncement(int templateType, int conversationType) {
        return templateType != TEMPLATE_CHAT && conversationType == 1;
    }

    public static boolean isSystemMessage(int templateType, int conversationType) {
        return templateType != TEMPLATE_CHAT && conversationType == 2;
    }

    public static boolean isChat(int templateType, int conversationType) {
        return templateType == TEMPLATE_CHAT;
    }

    public static boolean isTemplateMessage(int templateType, int conversationType) {
        return templateType != TEMPLATE_CHAT && conversationType == 3;
    }

    public static boolean isSecondaryTemplateMessage(int templateType, int conversationType) {
        return templateType != 0 && templateType != TEMPLATE_CHAT;
    }

    /** A notice (the announcement room) in the conversation list. */
    public static boolean isNoticeMessage(int templateType, int conversationType) {
        return isAnnouncement(templateType, conversationType);
    }

    /** A conversation with a user (a private chat). */
    public static boolean isConversationMessage(int templateType, int conversationType) {
        return isChat(templateType, conversationType);
    }

    /** A template room (welfare) shows a hint in the list while it has no text. */
    public static boolean showsEmptyContentHint(int templateType, int conversationType) {
        return isTemplateMessage(templateType, conversationType);
    }
}
