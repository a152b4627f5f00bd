package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * The comment endpoints: post a comment on a book (optionally placed at a chapter) and reply to
 * a comment. Made from UrlBuilder, so they follow the server setting.
 */
public class CommentRequestFactory {

    public static String getCommentUrl(String bookId, int chapterId, int showLocation, int starCount,
                                       String title, String content) {
        return UrlBuilder.build("/api/comment/post?bookid=" + UrlBuilder.encode(bookId) + "&crid=" + chapterId
                + "&location=" + showLocation + "&star=" + starCount + "&title=" + UrlBuilder.encode(title)
                + "&content=" + UrlBuilder.encode(content));
    }

    public static String getReplyUrl(String bookId, String commentId, int replyType, String content) {
        return UrlBuilder.build("/api/comment/reply?bookid=" + UrlBuilder.encode(bookId) + "&cmid="
                + UrlBuilder.encode(commentId) + "&type=" + replyType + "&content=" + UrlBuilder.encode(content));
    }
}
