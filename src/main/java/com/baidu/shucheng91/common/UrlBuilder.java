package com.baidu.shucheng91.common;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netprotocol.UserLoginBean;
import com.baidu.shucheng.net.url.ServerConfig;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginPlatform;
import com.baidu.shucheng91.ApplicationInit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the book service's URLs: a path is put under {@link ServerConfig#baseUrl}, and the common
 * parameters are appended. The several names of "make a full URL" are the callers' own. Each part
 * adds the URL methods of its own endpoints below.
 */
public class UrlBuilder {

    /** A full URL for a path or URL, with the common parameters. */
    public static String build(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return appendCommonParams(toAbsolute(url));
    }

    public static String build(Context context, String url) {
        return build(url);
    }

    public static String buildUrl(String url) {
        return build(url);
    }

    public static String buildFullUrl(String url) {
        return build(url);
    }

    public static String getFullUrl(String url) {
        return buildFullUrl(url);
    }

    public static String toFullUrl(String url) {
        return build(url);
    }

    public static String completeUrl(String url) {
        return build(url);
    }

    /** The URL put under the server's address when it is a path; a URL with a scheme stays as it is. */
    public static String toAbsolute(String url) {
        if (url == null || url.contains("://") || url.startsWith("ndaction:") || url.startsWith("javascript:")) {
            return url;
        }
        return ServerConfig.baseUrl + (url.startsWith("/") ? "" : "/") + url;
    }

    /** Adds the client's version ("ver") to a service URL that does not carry it yet. */
    public static String appendCommonParams(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith(ServerConfig.baseUrl)) {
            return url;
        }
        url = appendSession(url);
        String version = ApplicationInit.clientVersion;
        if (TextUtils.isEmpty(version) || url.contains("?ver=") || url.contains("&ver=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "ver=" + encode(version);
    }

    /** The value encoded for a URL's query (UTF-8); null becomes "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---- older screens (oldscreens) ----

    /** Checks the signed-in user in for today and answers the month's check-ins. */
    public static String getCheckinUrl() {
        return build("/api/checkin/month?checkin=1");
    }

    /** The older profile editor's save (form POST: nickname, gender, image as Base64). */
    public static String getUserEditUrl() {
        return build("/api/user/profile/edit");
    }

    // ---- account ----

    /** Adds the signed-in user's session ("session") to a service URL that does not carry it yet. */
    public static String appendSession(String url) {
        UserLoginBean login = AccountManager.getLoginInfo();
        if (!AccountManager.isLoggedIn() || login == null || url.contains("?session=") || url.contains("&session=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "session=" + encode(login.getSessionId());
    }

    /** The signed-in user's profile. */
    public static String getUserInfoUrl() {
        return build("/account/userinfo");
    }

    /** Checks the teenage-mode password. */
    public static String getVerifyPasswordUrl(String password) {
        return build("/account/teenage/verify?password=" + encode(password));
    }

    /** Sets the teenage-mode password (turning the mode on), or changes it when reset. */
    public static String getSetPasswordUrl(String password, boolean reset) {
        return build("/account/teenage/password?password=" + encode(password) + "&reset=" + (reset ? 1 : 0));
    }

    /** Turns teenage mode off with its password. */
    public static String getCloseTeenageModeUrl(String password) {
        return build("/account/teenage/close?password=" + encode(password));
    }

    /** Sends a login SMS code; flag is the phone number, optionally followed by "&join=...". */
    public static String getSendSmsCodeUrl(String flag) {
        return build("/account/sms/send?phone=" + flag);
    }

    /** Whether a login of this type ("login", "smslogin") needs an image captcha now. */
    public static String getCaptchaStatusUrl(String loginType) {
        return build("/account/captcha/status?type=" + encode(loginType));
    }

    /** The image captcha of a login of this type. */
    public static String getCaptchaUrl(String loginType) {
        return build("/account/captcha/image?type=" + encode(loginType));
    }

    public static String getPasswordLoginUrl(String phone, String password, String captcha) {
        return build("/account/login/password?phone=" + encode(phone) + "&password=" + encode(password)
                + "&captcha=" + encode(captcha));
    }

    public static String getSmsLoginUrl(String phone, String code, String captcha) {
        return build("/account/login/sms?phone=" + encode(phone) + "&code=" + encode(code)
                + "&captcha=" + encode(captcha));
    }

    // ---- settings ----

    /** The user's four push switches as the server keeps them. */
    public static String getPushSettingUrl() {
        return build("/push/setting");
    }

    /** Stores the four push switches (1 on, 0 off) on the server. */
    public static String getPushSettingUpdateUrl(int bookUpdate, int notDisturb, int welfare, int activity) {
        return build("/push/setting/update?book_update=" + bookUpdate + "&not_disturb=" + notDisturb
                + "&welfare=" + welfare + "&activity=" + activity);
    }

    public static String getUpdatePushSettingUrl(int bookUpdate, int notDisturb, int welfare, int activity) {
        return getPushSettingUpdateUrl(bookUpdate, notDisturb, welfare, activity);
    }

    /** The books whose update notices the signed-in user gets. */
    public static String getBookNotifyListUrl() {
        return build("/push/books");
    }

    /** A book's chapters (JSON array of {index, name, price, free}). */
    /** The book id ("bookid") a link's URL names, or null. */
    public static String extractBookId(String url) {
        return TextUtils.isEmpty(url) ? null : com.baidu.shucheng91.util.Utils.parseUrlParams(url).get("bookid");
    }

    public static String parseId(String url) {
        return extractBookId(url);
    }

    /** An online NDB book's description (type 1 a book, 2 a comic, 3 a magazine). */
    public static String getNdbBookUrl(long id, int type) {
        return build("/api/ndb/book?id=" + id + "&type=" + type);
    }

    /** The picture of an online NDB book's page. */
    public static String getNdbPageUrl(long id, int type, int index) {
        return build("/api/ndb/page?id=" + id + "&type=" + type + "&index=" + index);
    }

    /** The text of an online NDB book's chapter (book service /api/ndb/chapter). */
    public static String getNdbChapterUrl(long id, int type, int index) {
        return build("/api/ndb/chapter?id=" + id + "&type=" + type + "&index=" + index);
    }

    public static String getChapterListUrl(String bookId) {
        return build("/api/chapters?bookid=" + encode(bookId));
    }

    /** A page (1-based) of the book's chapter list; order 0 first to last. */
    public static String getChapterListUrl(String bookId, int pageIndex, int pageSize, int order) {
        return build("/api/chapters?bookid=" + encode(bookId) + "&pi=" + pageIndex + "&ps=" + pageSize + "&order=" + order);
    }

    /** A page (1-based) of a book's chapter list for the older chapter-list screen (ZoneChapter list + total). */
    public static String getNovelChapterPageUrl(String bookId, int pageIndex, int pageSize) {
        return build("/api/novel/chapters?bookid=" + encode(bookId) + "&pi=" + pageIndex + "&ps=" + pageSize);
    }

    /** The text of an online book's chapter for the reader (with the session: a bought chapter). */
    /** Tells the service that the book's reading mode was switched on or off (the reply is not read). */
    public static String buildModeUrl(String bookId, boolean enabled) {
        return appendSession(build("/userdo/readmode?bookid=" + encode(bookId) + "&on=" + (enabled ? 1 : 0)));
    }

    /** The real-time-bidding ad address of the book (= AdUrlBuilder.getAdUrl: none configured). */
    public static String getRtbAdInfo(String bookId) {
        return common.ad.mask.data.AdUrlBuilder.getAdUrl(bookId);
    }

    /** A book's price record (free chapters, read-aloud right): BookPriceBean. */
    public static String bookPriceUrl(String bookId) {
        return build("/api/book/price?bookid=" + encode(bookId));
    }

    /** Whether the signed-in user bought the EPUB book: EpubBuyInfoBean. */
    public static String epubBuyInfoUrl(String bookId) {
        return build("/api/book/epubbuy?bookid=" + encode(bookId));
    }

    /** The signed-in user's kept reading progress of the book (by id, or by the shelf key of a local file). */
    public static String buildCloudProgressUrl(String bookId, String shelfKey) {
        return appendSession(build("/cloud/progress/get?bookid=" + encode(bookId) + "&key=" + encode(shelfKey)));
    }

    /** The audio-book edition of the book. */
    public static String buildSameAudioUrl(String bookId) {
        return build("/api/book/same_audio?bookid=" + encode(bookId));
    }

    /** The book's catalogue information for the reader (BookChapterCatalogBean: its VIP and free periods). */
    public static String getBookCatalogUrl(String bookId) {
        return build("/api/book/catalog?bookid=" + encode(bookId));
    }

    public static String getChapterTextUrl(String bookId, int chapterIndex) {
        return appendSession(build("/api/chapter/text?bookid=" + encode(bookId) + "&index=" + chapterIndex));
    }

    /** A book's comment page head: the book, the comment tags (each with its list URL), the notice. */
    public static String getCommentCategoryUrl(String bookId, String from) {
        return build("/api/comment/category?bookid=" + encode(bookId) + "&from=" + encode(from));
    }

    /** A comment with its replies; the caller appends page and pagesize. */
    public static String getCommentReplyUrl(String bookId, String commentId) {
        return build("/api/comment/detail?bookid=" + encode(bookId) + "&cmid=" + encode(commentId));
    }

    /** Sends a reply to a comment. */
    public static String getSendReplyUrl(String bookId, String commentId, int replyType, String content) {
        return com.baidu.shucheng.net.url.CommentRequestFactory.getReplyUrl(bookId, commentId, replyType, content);
    }

    /** Turns the signed-in user's like of a comment on or off. */
    public static String buildCommentUrl(String bookId, String commentId) {
        return build("/api/comment/like?bookid=" + encode(bookId) + "&cmid=" + encode(commentId));
    }

    /** Reports a comment (type 0) or a reply (type 1) with a reason. */
    public static String buildReportCommentUrl(String bookId, String commentId, String reason, String text, int type) {
        return build("/api/comment/report?bookid=" + encode(bookId) + "&cmid=" + encode(commentId) + "&reason="
                + encode(reason) + "&text=" + encode(text) + "&type=" + type);
    }

    /** Deletes the signed-in user's comment (type 0) or reply (type 1). */
    public static String buildDeleteCommentUrl(String bookId, String commentId, int type) {
        return build("/api/comment/delete?bookid=" + encode(bookId) + "&cmid=" + encode(commentId) + "&type=" + type);
    }

    /** The program the app pushes as a notice: {title, content, href}. */
    public static String getPushAppUrl() {
        return build("/push/app");
    }

    /** Subscribes (1) or unsubscribes (0) the signed-in user to a book's update notices. */
    public static String getBookSubscribeUrl(String bookId, boolean subscribe) {
        return build("/push/subscribe?bookid=" + encode(bookId) + "&sub=" + (subscribe ? 1 : 0));
    }

    /** Unbinds the signed-in user's third-party account (0 WeChat, 1 QQ, 2 Weibo). */
    public static String getUnbindOAuthUrl(int type) {
        return build("/account/oauth/unbind?type=" + type);
    }

    /**
     * Updates the signed-in user's gender ("-1" keeps it) and, when a new password is given, the
     * password (the old one when one is set).
     */
    public static String buildUpdateUserInfoUrl(String authCode, String gender, String oldPassword, String newPassword) {
        return build("/account/update?authCode=" + encode(authCode) + "&gender=" + encode(gender)
                + "&oldPassword=" + encode(oldPassword) + "&password=" + encode(newPassword));
    }

    /** The app's home configuration (HomeConfig). */
    public static String getHomeConfigUrl() {
        return build("/config/home");
    }

    /** Binds the phone behind a carrier one-key login token (Base64) to the signed-in user. */
    public static String getOneKeyLoginUrl(String token) {
        return build("/account/bind/onekey?token=" + encode(token));
    }

    /** The comic category screen's conditions (CartoonCategoryBean). */
    public static String getCartoonCategoryUrl() {
        return build("/api/cartoon/category");
    }

    /** A comic's chapters (ZoneChapter list, each with chapterUrl: its page images). */
    public static String getCartoonChaptersUrl(String bookId) {
        return build("/api/cartoon/chapters?bookid=" + encode(bookId));
    }

    /** A page of a comic's chapters (ZoneChapter list) in an order (0: first to last). */
    public static String buildCatalogUrl(String bookId, int page, int pageSize, int order) {
        return build("/api/cartoon/chapters?bookid=" + encode(bookId) + "&pi=" + page + "&ps=" + pageSize
                + "&order=" + order);
    }

    /** What a comic's end page shows (ComicEndInfoBean): a book to read next, recommendations, comments. */
    public static String buildEndInfoUrl(String bookId) {
        return build("/api/cartoon/end?bookid=" + encode(bookId));
    }

    /** Posts a comment on the book at a chapter (location 1: at the chapter's end), with stars and title. */
    public static String buildCommentUrl(String bookId, int chapterId, int location, int star, String title,
                                         String content) {
        return build("/api/comment/post?bookid=" + encode(bookId) + "&crid=" + chapterId + "&location=" + location
                + "&star=" + star + "&title=" + encode(title) + "&content=" + encode(content));
    }

    /** A comic's download offer from a chapter on (MultiGroupBean: chapter groups, prices, balance). */
    public static String getCartoonGroupUrl(String bookId, String chapterId) {
        return build("/api/pay/comic/group?bookid=" + encode(bookId) + "&chapterid="
                + encode(chapterId == null ? "" : chapterId));
    }

    /** One chapter of a comic (ZoneChapter): by id, else by index. */
    public static String getCartoonChapterUrl(String bookId, String chapterId, int chapterIndex) {
        return build("/api/cartoon/chapter?bookid=" + encode(bookId) + "&chapterid="
                + encode(chapterId == null ? "" : chapterId) + "&index=" + chapterIndex);
    }

    /** A page of a comic category's list (CartoonCategoryDataBean), in a rank type's order. */
    public static String getCategoryUrl(int categoryId, int typeId, int page, int pageSize) {
        return build("/api/cartoon/category/list?category=" + categoryId + "&type=" + typeId
                + "&pi=" + page + "&ps=" + pageSize);
    }

    /** The server's read-aloud switches (TtsConfigBean). */
    public static String getTtsConfigUrl() {
        return build("/api/tts/config");
    }

    /** A page of an audio book's episodes (ZoneChapter list); order 0 first to last. */
    public static String buildChapterListUrl(String bookId, int pageIndex, int pageSize, int order) {
        return build("/api/listen/chapters?bookid=" + encode(bookId) + "&pi=" + pageIndex + "&ps=" + pageSize
                + "&order=" + order);
    }

    /** Uploads a batch of listening records, the JSON list in the "data" parameter. */
    public static String buildListenRecordUrl(String body) {
        return build("/api/listen/record?data=" + encode(body));
    }

    /** End-of-listen reports are posted here as JSON ({"data": [...]}). */
    public static String getListenEndReportUrl() {
        return build("/api/listen/endreport");
    }

    /** The url of an online book, as a readonline link carries it: the book's page with id, name and site. */
    public static String readOnlineParams(String bookId, String bookName, String siteId) {
        return build("/api/book?id=" + encode(bookId) + "&name=" + encode(bookName) + "&siteid=" + encode(siteId));
    }

    public static String getReadOnlineUrl(String bookId, String bookName, String siteId) {
        return readOnlineParams(bookId, bookName, siteId);
    }

    public static String build(String bookId, String bookName, String siteId) {
        return readOnlineParams(bookId, bookName, siteId);
    }

    /** The cards of a module page (book store tab). */
    public static String getModulePageUrl(String pageId) {
        return build("/store/page?id=" + encode(pageId));
    }

    /** Gives a book of the store's free-book card to the signed-in user. */
    public static String getReceiveBookUrl(String bookId) {
        return build("/store/receive?bookid=" + encode(bookId));
    }

    /** Sends an SMS code for binding this phone number to the signed-in user. */
    public static String sendBindCodeUrl(String phone) {
        return build("/account/bind/send?phone=" + encode(phone));
    }

    /** Binds the phone number with the SMS code sent to it. */
    public static String bindPhoneUrl(String phone, String code) {
        return build("/account/bind/phone?phone=" + encode(phone) + "&code=" + encode(code));
    }

    /** Sends an SMS code to the phone number bound now, before binding another. */
    public static String sendRebindCodeUrl() {
        return build("/account/rebind/send");
    }

    /** Checks the SMS code sent to the phone number bound now. */
    public static String rebindPhoneUrl(String code) {
        return build("/account/rebind/verify?code=" + encode(code));
    }

    /** The signed-in user's linked accounts: bound phone and third-party accounts. */
    public static String getClientOAuthUrl() {
        return build("/account/oauth");
    }

    /** Renames the signed-in user. */
    public static String getUpdateNickNameUrl(String nickName) {
        return build("/api/user/nickname?nickname=" + encode(nickName));
    }

    /** Sets the signed-in user's picture (form POST "image": the picture in Base64). */
    public static String getUpdateAvatarUrl() {
        return build("/api/user/avatar");
    }

    /** A book's support page data: its monthly tickets and recommendations with the reader's own. */
    public static String getSupportInfoUrl(String bookId) {
        return build("/api/support/info?bookid=" + encode(bookId));
    }

    /** The remedy reward a reader of the book is offered. */
    public static String getRemedyRewardUrl(String bookId) {
        return build("/api/remedy/reward?bookid=" + encode(bookId));
    }

    public static String getOAuthInfoUrl() {
        return getClientOAuthUrl();
    }

    /**
     * Signs in with (or, when binding, links to the signed-in user) a third-party account, with
     * the credentials its sign-in service handed back.
     */
    public static String buildLoginUrl(boolean isBinding, LoginPlatform platform) {
        return build("/account/login/platform?platform=" + platform.getPlatform() + "&bind=" + (isBinding ? 1 : 0)
                + "&token=" + encode(platform.getToken()) + "&uid=" + encode(platform.getUid())
                + "&openid=" + encode(platform.getOpenId()) + "&code=" + encode(platform.getCode()));
    }

    // ---- book detail ----

    /** A book's detail (header, similar books, topic); siteId "0" is the app's own site. */
    public static String getBookDetailUrl(String bookId, String siteId, String formatType) {
        return build("/api/book/detail?bookid=" + encode(bookId) + "&siteid=" + encode(siteId)
                + "&format=" + encode(formatType));
    }

    /** A page of a book's comments, newest first. */
    public static String getCommentListUrl(String bookId, int page, int size) {
        return build("/api/comment/list?bookid=" + encode(bookId) + "&page=" + page + "&size=" + size);
    }

    // ---- share ----

    /** The share data of a book (panel title, targets, texts, link); chapterId and type may be null. */
    public static String getShareDataUrl(String bookId, String chapterId, String type) {
        return build("/api/share/data?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId)
                + "&type=" + encode(type));
    }

    /** Tells the service that a book was shared to a target (1..5); the answer may carry a gift. */
    public static String getShareNotifyUrl(String bookId, int shareType, String chapterId) {
        return build("/api/share/notify?bookid=" + encode(bookId) + "&sharetype=" + shareType
                + "&chapterid=" + encode(chapterId));
    }

    /** The story of a today-story welfare page. */
    public static String getTodayStoryUrl(String pageId) {
        return build("/api/welfare/story?id=" + encode(pageId));
    }

    /** Same as {@link #readOnlineParams}: the url a readonline link of the book carries. */
    public static String buildReadUrl(String bookId, String bookName, String siteId) {
        return readOnlineParams(bookId, bookName, siteId);
    }

    /**
     * The new-user gifts of this device (and user, with a session): realTime asks for them to be
     * granted now; clientInfo is the client's common parameters.
     */
    public static String buildPrivilegeUrl(String deviceId, String sessionId, boolean realTime, String clientInfo) {
        return build("/api/gift/privilege?deviceid=" + encode(deviceId) + "&sessionid=" + encode(sessionId)
                + "&realtime=" + (realTime ? 1 : 0) + (clientInfo == null || clientInfo.isEmpty() ? "" : "&" + clientInfo));
    }

    /** The operation pop-up of the bookshelf (for users who are not new). */
    public static String getOldUserDialogUrl() {
        return build("/api/gift/opwindow");
    }

    /** Receives a book (or, with an empty book id, the privilege package) of a pop-up's activity. */
    public static String getReceiveUrl(String activityId, String bookId) {
        return build("/api/gift/opwindow/receive?actid=" + encode(activityId) + "&bookid=" + encode(bookId));
    }

    /** The reader's open-read reward of a book (cache = the book is read from its cached copy). */
    public static String getOpenReadRewardUrl(String bookId, boolean isCacheBook) {
        return build("/api/read/reward?book_id=" + encode(bookId) + "&cache=" + (isCacheBook ? 1 : 0));
    }

    /** The search page's hot keywords. */
    public static String getHotKeywordUrl() {
        return build("/api/search/hot");
    }

    /** All hot keywords, most searched first. */
    public static String getHotKeyRankUrl() {
        return build("/api/search/hot?rank=1");
    }

    /**
     * A page of the search results of one kind (1 books, 2 comics, 3 audio books); the filter's
     * choices go along when given.
     */
    public static String getSearchResultUrl(String keyword, int type, int page, int size, String letter,
                                            String wordCount, String rank, boolean accuracy) {
        return build("/api/search/book?keyword=" + encode(keyword) + "&type=" + type + "&page=" + page + "&size=" + size
                + (TextUtils.isEmpty(letter) ? "" : "&letter=" + encode(letter))
                + (TextUtils.isEmpty(wordCount) ? "" : "&words=" + encode(wordCount))
                + (TextUtils.isEmpty(rank) ? "" : "&rank=" + encode(rank)) + (accuracy ? "&exact=1" : ""));
    }

    /** Sets the signed-in user's bio (signature). */
    public static String getUpdateSignatureUrl(String signature) {
        return build("/api/user/bio?bio=" + encode(signature));
    }

    /** The books the user (the signed-in one when uid is empty) read lately. */
    public static String getRecentReadingUrl(String uid) {
        return build("/api/user/recent?uid=" + encode(uid));
    }

    /** A user's home page (the signed-in user's when uid is empty). */
    public static String getUserHomeUrl(String uid) {
        return build("/api/user/home?uid=" + encode(uid));
    }

    /** A page of the comments a user wrote. */
    public static String getUserCommentsUrl(String uid, int page, int size) {
        return build("/api/user/comments?uid=" + encode(uid) + "&page=" + page + "&size=" + size);
    }

    /** The signed-in user follows uid. */
    public static String getFollowUrl(String uid) {
        return build("/api/user/follow?uid=" + encode(uid));
    }

    /** The signed-in user stops following uid. */
    public static String getUnfollowUrl(String uid) {
        return build("/api/user/unfollow?uid=" + encode(uid));
    }

    /** A page of the users uid follows. */
    public static String getFollowsUrl(String uid, int page, int size) {
        return build("/api/user/follows?uid=" + encode(uid) + "&page=" + page + "&size=" + size);
    }

    /** A page of a category column's books (column type: 2000/4000 grids, 98/99/6000 lists), with its filter values. */
    public static String buildCategoryUrl(int categoryType, java.util.Map<String, Integer> filters, int pageSize, int page) {
        StringBuilder url = new StringBuilder("/api/category/column?type=" + categoryType);
        if (filters != null) {
            for (java.util.Map.Entry<String, Integer> filter : new java.util.TreeMap<>(filters).entrySet()) {
                url.append('&').append(encode(filter.getKey())).append('=').append(filter.getValue());
            }
        }
        return build(url + "&page=" + page + "&size=" + pageSize);
    }

    /** A page of the VIP books of a category, by fee (0 free for members, 1 discounted). */
    public static String buildVipCategoryUrl(int category, int fee, int pageSize, int page) {
        return build("/api/category/vip?category=" + category + "&fee=" + fee + "&page=" + page + "&size=" + pageSize);
    }

    /** The filters of a category (column type) and the URL of its book pages. */
    public static String getCategoryFilterUrl(String columnType) {
        return build("/api/category/filter?type=" + encode(columnType));
    }

    /** A page of the users following uid. */
    public static String getFansUrl(String uid, int page, int size) {
        return build("/api/user/fans?uid=" + encode(uid) + "&page=" + page + "&size=" + size);
    }

    /** Reports a chapter of a book for a reason (1-based) from the reader. */
    public static String getReportUrl(String bookId, String chapterId, int reason, String sourceName, String sourceUrl) {
        return build("/api/report?book_id=" + encode(bookId) + "&chapter_id=" + encode(chapterId) + "&reason=" + reason
                + "&source_name=" + encode(sourceName) + "&source_url=" + encode(sourceUrl));
    }

    /** Buys one chapter of a book with the signed-in user's coins (the buy a check's offer links to). */
    public static String getBuyChapterUrl(String bookId, String chapterId) {
        return build("/api/pay/buy?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId));
    }

    /** The buy check of a book (chapterId empty) or one of its chapters: price, balance, offer. */
    public static String getCheckBuyUrl(String bookId, String chapterId) {
        return build("/api/pay/check?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId));
    }

    /** The buy check of a batch (a book bundle): batchBookId names the batch, bookId its picked books (ids separated by commas), couponId the coupon. */
    public static String buildBatchBuyUrl(String batchBookId, String bookId, String couponId) {
        return build("/api/bundle/check?batchid=" + encode(batchBookId) + "&bookid=" + encode(bookId)
                + "&couponid=" + encode(couponId));
    }

    /** The batch-buy offer of a book's chapters from chapterId on (MultiGroupBean). */
    public static String buildBatchBuyUrl(String chapterId, String bookId) {
        return build("/api/pay/batch?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId));
    }

    /** The books of a book bundle (combination book) bcid. */
    public static String getCombinationBookUrl(int bcid) {
        return build("/api/bundle/books?bcid=" + bcid);
    }

    /** The buy check of audio chapters (ids separated by commas). */
    public static String buildAudioCheckUrl(String bookId, String chapterIds) {
        return build("/api/pay/check?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterIds) + "&audio=1");
    }

    /** Places a recharge order of amount (hundredths) paid through channel ("wxpay", "alipay"). */
    public static String buildOrderAndRechargeUrl(String productId, int payType, String channel, String amount) {
        return build("/api/pay/order?productid=" + encode(productId) + "&paytype=" + payType + "&channel="
                + encode(channel) + "&amount=" + encode(amount));
    }

    /** The state of a recharge order: code 0 paid, 1 waiting. */
    public static String buildOrderStatusUrl(String orderId) {
        return build("/api/pay/order/status?orderid=" + encode(orderId));
    }

    /** What the cash purchase of key (a chapter "bookId:chapterId", or an order) costs. */
    public static String buildInquiryUrl(String key) {
        return build("/api/purchase/inquiry?key=" + encode(key));
    }

    /** Places the cash order of key, paid through payType (2 Alipay, 7 WeChat). */
    public static String buildPayUrl(String key, int payType) {
        return build("/api/purchase/pay?key=" + encode(key) + "&paytype=" + payType);
    }

    /** The state of a placed cash order (its inquiry key). */
    public static String buildOrderInquiryUrl(String inquiry) {
        return build("/api/purchase/order?inquiry=" + encode(inquiry));
    }

    /**
     * Publishes a note (idea) on marked text of a chapter: the paragraph, the marked range in it, the
     * paragraph's digest and the marked text; a chapter comment sends 0 / "" for those.
     */
    public static String buildNoteCommentUrl(String bookId, String chapterId, int source, String content, int paragraph,
            int start, int end, String paragraphMd5, String sign) {
        return build("/api/note/publish?book_id=" + encode(bookId) + "&chapter_id=" + encode(chapterId) + "&source=" + source
                + "&content=" + encode(content) + "&paragraph=" + paragraph + "&start=" + start + "&end=" + end
                + "&paragraph_md5=" + encode(paragraphMd5) + "&sign=" + encode(sign));
    }

    /** How many readers have an account ({"total": n}). */
    public static String countUrl() {
        return build("/api/ucenter/count");
    }

    /** The VIP reminder to show on the "me" page ({"img", "url"}; code 1 when there is none). */
    public static String vipRemindUrl() {
        return build("/api/ucenter/vipremind");
    }

    /** A page of the comments placed in a chapter of a book. */
    public static String buildCommentListUrl(String bookId, String chapterId, int page, int size) {
        return build("/api/comment/chapter?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId) + "&page=" + page
                + "&size=" + size);
    }

    /** Same as buildCommentUrl(bookId, commentId): turns the user's like of a comment on or off. */
    public static String buildCommentLikeUrl(String bookId, String commentId) {
        return buildCommentUrl(bookId, commentId);
    }

    /** A page of the readers' ideas (notes) published on a chapter (chapterIds: the paragraphs asked for, comma-separated; empty: all). */
    public static String getNoteIdeasUrl(String bookId, String chapterId, String chapterIds, int page, int size) {
        return build("/api/note/ideas?book_id=" + encode(bookId) + "&chapter_id=" + encode(chapterId) + "&chapter_ids="
                + encode(chapterIds) + "&page=" + page + "&size=" + size);
    }

    /** A chapter's ideas counted per paragraph (ChapterNoteBean), with its likes and comment count, for the page. */
    public static String getChapterNotesUrl(String bookId, String chapterId) {
        return build("/api/note/counts?book_id=" + encode(bookId) + "&chapter_id=" + encode(chapterId));
    }

    /** Turns the user's like of a reader's idea (note) on or off. */
    public static String getLikeIdeaUrl(String bookId, String ideaId) {
        return build("/api/note/like?book_id=" + encode(bookId) + "&cm_id=" + encode(ideaId));
    }

    /** The gift box of a page ("source": the page's tag), for the signed-in user. */
    public static String getGiftBoxScanUrl(String source) {
        return build("/api/giftbox/scan?source=" + encode(source));
    }

    /** Opens the gift box of a page once its countdown is over. */
    public static String getGiftBoxOpenUrl(String source) {
        return build("/api/giftbox/open?source=" + encode(source));
    }

    /** The welfare tab's page for the signed-in user (assets, sign-in state, banners, tasks). */
    public static String getWelfareSignUrl() {
        return build("/api/welfare/sign/info");
    }

    /** Signs the user in for today. */
    public static String getSignUrl() {
        return build("/api/welfare/sign/do");
    }

    /** Receives the reward of the first sign task whose goal the user has reached. */
    public static String getTaskReceiveUrl() {
        return build("/api/welfare/sign/task");
    }

    /** Draws the gold reward for signing needDays days. */
    public static String getSignDrawUrl(int needDays) {
        return build("/api/welfare/sign/draw?days=" + needDays);
    }

    /** Receives the reward of the reached level of a reading task. */
    public static String getTaskReportUrl(int taskId, String taskUniq) {
        return build("/api/welfare/task/receive?taskid=" + taskId + "&taskuniq=" + encode(taskUniq));
    }

    /** Draws the prize of the reward level for signing needDays days. */
    public static String getPrizeDrawUrl(int needDays) {
        return build("/api/sign/prize?days=" + needDays);
    }

    /** What a catch-up sign offers the user now. */
    public static String getReplenishInfoUrl() {
        return build("/api/welfare/sign/replenish/info");
    }

    /** Makes up the days missed this week, as far as the user's catch-up signs reach. */
    public static String getReplenishSignUrl() {
        return build("/api/welfare/sign/replenish");
    }

    /** The VIP cards on sale (the VIP purchase page). */
    public static String getPurchaseMemberUrl() {
        return build("/api/member/cards");
    }

    /** The purchase dialog of one VIP card: price, balance and the ways to pay. */
    public static String getMemberDialogUrl(String vipCardId) {
        return build("/api/member/dialog?cardid=" + encode(vipCardId));
    }

    /**
     * A VIP order: price and pmPrice (the coins deducted) in cents, channel 0 cash, 1 coins plus
     * cash, 2 coins alone; payType 7 WeChat, 2 Alipay, 0 none.
     */
    public static String getPurchaseOrderUrl(String price, String pmPrice, int channel, int payType, String vipCardId) {
        return build("/api/member/order?cardid=" + encode(vipCardId) + "&price=" + encode(price) + "&pmprice="
                + encode(pmPrice) + "&channel=" + channel + "&paytype=" + payType);
    }

    /** The state of the user's auto-renew signing (orderId null: the last one). */
    public static String getPollingStateUrl(String orderId) {
        return build("/api/member/sign/state" + (orderId == null ? "" : "?orderid=" + encode(orderId)));
    }

    /** Renews an expired auto-renew signing. */
    public static String getContinueSignUrl() {
        return build("/api/member/sign/continue");
    }

    /** An auto-renew signing through Alipay / WeChat. */
    public static String getAlipayEntrustUrl() {
        return build("/api/member/sign?paytype=2");
    }

    public static String getWechatEntrustUrl() {
        return build("/api/member/sign?paytype=7");
    }

    /** The VIP channel page: the user's VIP state, its header texts and the page of cards it shows. */
    public static String getVipChannelUrl() {
        return build("/api/vip/channel");
    }

    /** The batch-buy offers of a book from a chapter on (chapterId empty: from the reading place). */
    public static String getSaleInfoUrl(String chapterId, String bookId) {
        return build("/api/pay/sale?bookid=" + encode(bookId) + "&chapterid=" + encode(chapterId));
    }

    /** Turns auto-buy of a book's next chapters on (1) or off (0). */
    public static String getAutoBuyUrl(String bookId, int select) {
        return build("/userdo/autopay?bookid=" + encode(bookId) + "&auto=" + select);
    }
}
