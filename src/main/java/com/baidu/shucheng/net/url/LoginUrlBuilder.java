package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * URLs of the account and user screens, made from the one server setting. Each part adds the
 * URL methods of its own endpoints.
 */
public class LoginUrlBuilder {

    public static String buildUrl(String url) {
        return UrlBuilder.build(url);
    }

    public static String completeUrl(String url) {
        return UrlBuilder.build(url);
    }

    /** Rewards the book with amount coins of the signed-in reader. */
    public static String getRewardUrl(String bookId, int amount) {
        return UrlBuilder.build("/api/support/reward?bookid=" + UrlBuilder.encode(bookId) + "&amount=" + amount);
    }

    /** Gives the book count of the signed-in reader's monthly tickets. */
    public static String getSendTicketUrl(String bookId, int count) {
        return UrlBuilder.build("/api/support/ticket?bookid=" + UrlBuilder.encode(bookId) + "&count=" + count);
    }

    /** Recommends the book (once a week per reader). */
    public static String getRecommendBookUrl(String bookId) {
        return UrlBuilder.build("/api/support/recommend?bookid=" + UrlBuilder.encode(bookId));
    }

    /** The books recommended at the end of the book. */
    public static String build(String bookId) {
        return UrlBuilder.build("/api/end/recommend?bookid=" + UrlBuilder.encode(bookId));
    }

    /** The book's most liked comments, for the end page (the chapter the reader ended at is not asked for). */
    public static String buildComments(String bookId, int chapterId) {
        return UrlBuilder.build("/api/comment/tag?tag=hot&bookid=" + UrlBuilder.encode(bookId) + "&pageid=1&pagesize=10");
    }

    /** One welfare page of the today-free helper (its books, or its modules). */
    public static String getWelfarePageUrl(String pageId) {
        return UrlBuilder.build("/api/welfare/page?id=" + UrlBuilder.encode(pageId));
    }

    /** The coupon of a today-coupon welfare page. */
    public static String getTodayCouponUrl(String pageId) {
        return UrlBuilder.build("/api/welfare/coupon?id=" + UrlBuilder.encode(pageId));
    }

    /** The service action a page names (do_api: a path, or a full URL), e.g. receiving a coupon. */
    public static String getDoApiUrl(String doApi) {
        return UrlBuilder.build(doApi);
    }

    /**
     * A page of a message room's messages (room: the other party's number for a chat, else the
     * service room): newer than lastId (newer) or older than it, at most count of them.
     */
    public static String build(boolean newer, String room, String lastId, String count) {
        return UrlBuilder.build("/api/message/list?uid=" + UrlBuilder.encode(room) + "&newer=" + (newer ? 1 : 0)
                + "&last_id=" + UrlBuilder.encode(lastId) + "&count=" + UrlBuilder.encode(count));
    }

    public static String buildMessageListUrl(boolean newer, String room, String lastId, String count) {
        return build(newer, room, lastId, count);
    }

    public static String getChatListUrl(boolean newer, String room, String lastId, String count) {
        return build(newer, room, lastId, count);
    }

    public static String buildNotificationUrl(boolean newer, String room, String lastId, String count) {
        return build(newer, room, lastId, count);
    }

    /** The signed-in user's conversations: each room's newest message (UserMessageBean.UserMessage). */
    public static String getConversationsUrl() {
        return UrlBuilder.build("/api/message/conversations");
    }

    /** Sends a text (or an "[img]url[/img]") to the room; the answer holds the messages after lastId. */
    public static String getSendMessageUrl(String room, long lastId, String content) {
        return UrlBuilder.build("/api/message/send?uid=" + UrlBuilder.encode(room) + "&last_id=" + lastId
                + "&content=" + UrlBuilder.encode(content));
    }

    /** Where a chat picture is uploaded (multipart POST); answers {code, result: {img_url}}. */
    public static String getUploadUrl() {
        return UrlBuilder.build("/api/message/upload");
    }

    /** Deletes the room's messages with those ids ("12,15"). */
    public static String buildDeleteUrl(String room, String ids) {
        return UrlBuilder.build("/api/message/delete?uid=" + UrlBuilder.encode(room) + "&ids=" + UrlBuilder.encode(ids));
    }

    /** Reports the chat's other party. */
    public static String getReportUrl(String room) {
        return UrlBuilder.build("/api/message/report?uid=" + UrlBuilder.encode(room));
    }

    /** Puts the chat's other party on the user's blacklist. */
    public static String getBlacklistUrl(String room) {
        return UrlBuilder.build("/api/message/blacklist?uid=" + UrlBuilder.encode(room));
    }

    /** A page (from index, at most size books) of the signed-in reader's cloud favourites. */
    public static String buildFavoriteListUrl(int index, int size) {
        return UrlBuilder.build("/api/favorite/list?index=" + index + "&size=" + size);
    }

    /** Deletes the books with these ids from the signed-in reader's cloud favourites. */
    public static String buildDeleteFavoriteUrl(java.util.List<String> bookIds) {
        return UrlBuilder.build("/api/favorite/delete?bookids=" + UrlBuilder.encode(android.text.TextUtils.join(",", bookIds)));
    }

    /** Which of these local favourites (book ids) can be uploaded: answers their ids, comma-separated. */
    public static String getFavoriteSyncUrl(java.util.List<String> bookIds) {
        return UrlBuilder.build("/api/favorite/sync?bookids=" + UrlBuilder.encode(android.text.TextUtils.join(",", bookIds)));
    }

    /** Adds the books with these ids (comma-separated) to the signed-in reader's cloud favourites. */
    public static String getFavoriteUploadUrl(String bookIds) {
        return UrlBuilder.build("/api/favorite/upload?bookids=" + UrlBuilder.encode(bookIds));
    }

    /** The benefits page (banner, prize draw, tasks and benefit books). */
    public static String getBenefitUrl() {
        return buildUrl("/api/benefit");
    }

    /** The older login forms' name: the picture code of a login type. */
    public static String buildVerifyCodeUrl(String loginType) {
        return UrlBuilder.getCaptchaUrl(loginType);
    }

    /** The older bind check's name: sends a code to the bound phone. */
    public static String getRebindCodeUrl() {
        return UrlBuilder.sendRebindCodeUrl();
    }

    /** The older bind check's name: checks the code sent to the bound phone. */
    public static String getVerifyCodeUrl(String code) {
        return UrlBuilder.rebindPhoneUrl(code);
    }

    /** The older episode list's name: a page of an audio book's episodes. */
    public static String buildChapterListUrl(String bookId, int pageIndex, int pageSize, int order) {
        return UrlBuilder.buildChapterListUrl(bookId, pageIndex, pageSize, order);
    }
}
