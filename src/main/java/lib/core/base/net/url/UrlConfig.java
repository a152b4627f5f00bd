package lib.core.base.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * The web pages of the book service (help, agreements ...), as full URLs made from the one server
 * setting. Each part adds the pages only it opens.
 */
public class UrlConfig {

    public static String buildUrl(String url) {
        return UrlBuilder.build(url);
    }

    /** The page to report a fault in a book's chapter. */
    public static String chapterReportUrl(String bookId, String chapterId, String chapterName) {
        return UrlBuilder.build("/web/report?book_id=" + bookId + "&chapter_id=" + chapterId + "&chapter_name="
                + android.net.Uri.encode(chapterName));
    }

    /** A page URL kept under a key in the zone config (the older store's keyed pages); null before it is loaded. */
    public static String getUrl(String key) {
        return com.nd.android.pandareader.zone.style.StyleConfig.getUrl(key);
    }

    /** The page of the book-update reminders. */
    public static String getMentionUrl() {
        return UrlBuilder.build("/web/remind");
    }

    public static String getHelpUrl() {
        return UrlBuilder.build("/web/help");
    }

    public static String getUserAgreementUrl() {
        return UrlBuilder.build("/web/agreement");
    }

    public static String getPrivacyPolicyUrl() {
        return UrlBuilder.build("/web/privacy");
    }

    public static String getSeeExampleUrl() {
        return UrlBuilder.build("/web/example");
    }

    /** The rules of the daily sign-in (same page as the welfare tab's rules). */
    public static String getSignRuleUrl() {
        return getWelfareRuleUrl();
    }

    /** The rules of the welfare tab (sign-in, tasks, rewards). */
    public static String getWelfareRuleUrl() {
        return UrlBuilder.build("/web/welfare_rule");
    }

    /** How to send books from a computer over Wi-Fi. */
    public static String getFileTransferHelpUrl() {
        return UrlBuilder.build("/web/transfer");
    }

    public static String getAboutUrl() {
        return UrlBuilder.build("/web/about");
    }

    /** The signed-in user's automatic-purchase choices. */
    public static String getAutoBuyUrl() {
        return UrlBuilder.build("/web/autobuy");
    }

    /** The comment page; a web screen showing it asks the page before going back. */
    public static String getCommentUrl() {
        return UrlBuilder.toAbsolute("/web/comment");
    }

    /** The web page that checks a sign-in the app could not finish itself. */
    public static String getVerifyUrl() {
        return UrlBuilder.build("/web/verify");
    }

    /** The page that downloads a book to the device, signed for this device. */
    public static String getBookDownloadUrl(String bookId, String bookName, String sign) {
        return UrlBuilder.build("/web/bookdownload?bookid=" + UrlBuilder.encode(bookId) + "&bookname="
                + UrlBuilder.encode(bookName) + "&sign=" + UrlBuilder.encode(sign));
    }

    /** The recharge page, offering amount (hundredths of a coin; 0: any amount). */
    public static String getChargeUrl(long amount) {
        return UrlBuilder.build("/web/recharge?amount=" + amount);
    }

    /** The recharge page for any amount. */
    public static String getRechargeUrl() {
        return getChargeUrl(0);
    }

    /** The recharge page offering amount (hundredths of a coin, as text); null or empty: any amount. */
    public static String getRechargeUrl(String amount) {
        return amount == null || amount.isEmpty() ? getRechargeUrl() : UrlBuilder.build("/web/recharge?amount="
                + UrlBuilder.encode(amount));
    }

    /** The help page for a recharge whose payment did not arrive. */
    public static String getRechargeHelpUrl() {
        return UrlBuilder.build("/web/help?topic=recharge");
    }

    /** The "me" page's about entry (the about page, also when the SDK's test environment is on). */
    public static String aboutUrl() {
        return getAboutUrl();
    }

    public static String aboutPageUrl() {
        return getAboutUrl();
    }

    /** The user's reading cards. */
    public static String cardUrl() {
        return UrlBuilder.build("/web/card");
    }

    public static String feedbackUrl() {
        return UrlBuilder.build("/web/feedback");
    }

    /** The VIP membership page. */
    public static String memberUrl() {
        return UrlBuilder.build("/web/member");
    }

    /** The recharge page (for a book when bookId is given). */
    public static String rechargeUrl(String bookId) {
        return UrlBuilder.build("/web/recharge" + (bookId == null ? "" : "?bookid=" + UrlBuilder.encode(bookId)));
    }
}
