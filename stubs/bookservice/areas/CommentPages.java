// Stand-in part: the book service (the app's HTTP server): a book's comment pages, a comment's
// replies, likes, reports and deleting one's own comment.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comments of data/comments.json (a reply has "replyTo"; a deleted one "deleted"; one placed in a
 * chapter has "chapterId", and may quote its "paragraph" with the writer's "idea"), their writers from
 * users.json and their books from books.json / chapters.json. The user is the one of the request's
 * "session" (a row of "sessions").
 * <ul>
 * <li>/api/comment/category?bookid=: {bookinfo, tag: [{name, request_url, is_show}], new_notice}; the
 * tags are "Hot" (most liked first, shown first), "Newest" and "Latest chapter" (comments placed at the
 * book's last chapter). Code 1 for an unknown book.</li>
 * <li>/api/comment/tag?tag=hot|new|chapter&amp;bookid=&amp;pageid=&amp;pagesize=: a page of those comments,
 * {count, is_comic, latest_chapter_comment, book_comment_list}.</li>
 * <li>/api/comment/detail?bookid=&amp;cmid=&amp;page=&amp;pagesize=: {comment_info, bookinfo, comment_reply:
 * {count, comment_reply_list}} (replies oldest first); code 3 for no such comment.</li>
 * <li>/api/comment/like?bookid=&amp;cmid=: turns the user's like of the comment on or off: {liked, likes}.</li>
 * <li>/api/comment/report?bookid=&amp;cmid=&amp;reason=&amp;text=&amp;type=0|1: reports a comment (0) or a reply
 * (1); code 2 without a reason.</li>
 * <li>/api/comment/delete?bookid=&amp;cmid=&amp;type=: deletes the user's own comment or reply; code 4 when it
 * is somebody else's.</li>
 * </ul>
 * like, report and delete answer code 10001 without a signed-in user, code 3 for no such comment.
 * Page sizes may come as "10.0".
 */
public class CommentPages implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/comment/category", "/api/comment/tag", "/api/comment/detail",
                "/api/comment/like", "/api/comment/report", "/api/comment/delete"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", bookId);
        String user = user(ex, store);
        switch (ex.path()) {
            case "/api/comment/category":
                if (book == null) {
                    ex.fail(1, "no such book");
                    return;
                }
                JsonObject head = new JsonObject();
                head.add("bookinfo", bookInfo(store, book));
                JsonArray tags = new JsonArray();
                tags.add(tag(ex, "Hot", "hot", 1));
                tags.add(tag(ex, "Newest", "new", 0));
                tags.add(tag(ex, "Latest chapter", "chapter", 0));
                head.add("tag", tags);
                head.add("new_notice", JsonNull.INSTANCE);
                ex.ok(head);
                return;
            case "/api/comment/tag":
                tagPage(ex, store, book, user);
                return;
            case "/api/comment/detail":
                detail(ex, store, book, user);
                return;
            default:
                break;
        }
        if (user == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        JsonObject comment = comment(store, bookId, ex.param("cmid", ""));
        if (comment == null) {
            ex.fail(3, "no such comment");
            return;
        }
        if (ex.path().equals("/api/comment/like")) {
            List<JsonObject> mine = store.filter("comment_likes",
                    r -> r.get("commentId").getAsString().equals(id(comment)) && r.get("userId").getAsString().equals(user));
            JsonObject like = mine.isEmpty() ? null : mine.get(0);
            if (like == null) {
                like = new JsonObject();
                like.addProperty("commentId", id(comment));
                like.addProperty("userId", user);
                like.addProperty("on", false);
                store.add("comment_likes", like);
            }
            boolean on = !like.get("on").getAsBoolean();
            like.addProperty("on", on);
            comment.addProperty("likes", intOf(comment, "likes") + (on ? 1 : -1));
            JsonObject answer = new JsonObject();
            answer.addProperty("liked", on);
            answer.addProperty("likes", intOf(comment, "likes"));
            ex.ok(answer);
        } else if (ex.path().equals("/api/comment/report")) {
            if (ex.param("reason", "").trim().isEmpty()) {
                ex.fail(2, "no reason");
                return;
            }
            JsonObject report = new JsonObject();
            report.addProperty("commentId", id(comment));
            report.addProperty("userId", user);
            report.addProperty("reason", ex.param("reason", ""));
            report.addProperty("text", ex.param("text", ""));
            ex.ok(store.add("comment_reports", report));
        } else {
            if (!user.equals(text(comment, "userId"))) {
                ex.fail(4, "not your comment");
                return;
            }
            comment.addProperty("deleted", true);
            ex.ok(null);
        }
    }

    private static JsonObject tag(Exchange ex, String name, String key, int shown) {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("request_url", ex.baseUrl() + "/api/comment/tag?tag=" + key);
        tag.addProperty("is_show", shown);
        return tag;
    }

    private static void tagPage(Exchange ex, Store store, JsonObject book, String user) throws IOException {
        String bookId = ex.param("bookid", "");
        List<JsonObject> rows = store.filter("comments", r -> bookId.equals(text(r, "bookId")) && !r.has("replyTo")
                && !r.has("deleted"));
        Collections.reverse(rows);
        String tag = ex.param("tag", "new");
        int lastChapter = book == null ? 0 : lastChapter(store, bookId);
        if ("hot".equals(tag)) {
            rows.sort(Comparator.comparingInt((JsonObject r) -> intOf(r, "likes")).reversed());
        } else if ("chapter".equals(tag)) {
            rows.removeIf(r -> intOf(r, "chapterId") != lastChapter || lastChapter == 0);
        }
        JsonObject page = Store.page(rows, ex.intParam("pageid", 1), size(ex));
        JsonArray list = new JsonArray();
        for (JsonElement row : page.getAsJsonArray("list")) {
            list.add(commentJson(store, row.getAsJsonObject(), user));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", rows.size());
        answer.addProperty("is_comic", false);
        if ("chapter".equals(tag) && lastChapter > 0) {
            answer.addProperty("latest_chapter_comment", chapterName(store, bookId, lastChapter) + ": " + rows.size());
        }
        answer.add("book_comment_list", list);
        ex.ok(answer);
    }

    private static void detail(Exchange ex, Store store, JsonObject book, String user) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject comment = comment(store, bookId, ex.param("cmid", ""));
        if (book == null || comment == null || comment.has("replyTo")) {
            ex.fail(3, "no such comment");
            return;
        }
        List<JsonObject> replies = store.filter("comments",
                r -> id(comment).equals(text(r, "replyTo")) && !r.has("deleted"));
        JsonObject page = Store.page(replies, ex.intParam("page", 1), size(ex));
        JsonArray list = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("reply_id", id(r));
            reply.addProperty("cm_id", id(comment));
            reply.addProperty("book_id", bookId);
            reply.addProperty("user_id", text(r, "userId"));
            reply.add("userinfo", userInfo(store, text(r, "userId")));
            reply.addProperty("content", text(r, "content"));
            reply.addProperty("cm_time", text(r, "time"));
            reply.addProperty("report_status", reportStatus(store, r, user));
            list.add(reply);
        }
        JsonObject replyPage = new JsonObject();
        replyPage.addProperty("count", replies.size());
        replyPage.add("comment_reply_list", list);
        JsonObject answer = new JsonObject();
        answer.add("comment_info", commentJson(store, comment, user));
        answer.add("bookinfo", bookInfo(store, book));
        answer.add("comment_reply", replyPage);
        ex.ok(answer);
    }

    static JsonObject commentJson(Store store, JsonObject r, String user) {
        String bookId = text(r, "bookId");
        JsonObject c = new JsonObject();
        c.addProperty("cm_id", id(r));
        c.addProperty("book_id", bookId);
        c.addProperty("user_id", text(r, "userId"));
        c.add("userinfo", userInfo(store, text(r, "userId")));
        c.addProperty("cm_title", text(r, "title"));
        c.addProperty("cm_content", text(r, "content"));
        c.addProperty("cm_idea", text(r, "idea"));
        c.addProperty("paragraph", text(r, "paragraph"));
        c.addProperty("cm_time", text(r, "time"));
        c.addProperty("cm_reply", String.valueOf(store.filter("comments",
                x -> id(r).equals(text(x, "replyTo")) && !x.has("deleted")).size()));
        c.addProperty("cm_goodnum", intOf(r, "likes"));
        c.addProperty("cm_starlevel", intOf(r, "star"));
        c.addProperty("is_click_good", user != null && !store.filter("comment_likes", l -> id(r).equals(text(l, "commentId"))
                && user.equals(text(l, "userId")) && l.get("on").getAsBoolean()).isEmpty());
        c.addProperty("report_status", reportStatus(store, r, user));
        int chapter = intOf(r, "chapterId");
        if (chapter > 0) {
            c.addProperty("crid", String.valueOf(chapter));
            c.addProperty("crname", chapterName(store, bookId, chapter));
            c.addProperty("show_chapter_info", true);
        }
        return c;
    }

    /** 2 the user's own, 1 reported by the user, 0 otherwise. */
    private static int reportStatus(Store store, JsonObject r, String user) {
        if (user == null) {
            return 0;
        }
        if (user.equals(text(r, "userId"))) {
            return 2;
        }
        return store.filter("comment_reports", x -> id(r).equals(text(x, "commentId")) && user.equals(text(x, "userId")))
                .isEmpty() ? 0 : 1;
    }

    private static JsonObject bookInfo(Store store, JsonObject book) {
        String bookId = text(book, "id");
        JsonObject info = new JsonObject();
        info.addProperty("bookid", bookId);
        info.addProperty("bookname", text(book, "name"));
        info.addProperty("authorname", text(book, "author"));
        info.addProperty("frontcover", text(book, "cover"));
        info.addProperty("booktype", 1);
        List<JsonObject> stars = store.filter("comments", r -> bookId.equals(text(r, "bookId")) && intOf(r, "star") > 0);
        float score = 0;
        for (JsonObject r : stars) {
            score += intOf(r, "star") * 2f / stars.size();
        }
        info.addProperty("book_score", Math.round(score * 10) / 10f);
        int last = lastChapter(store, bookId);
        info.addProperty("last_chapter_id", last);
        info.addProperty("last_chapter_name", chapterName(store, bookId, last));
        return info;
    }

    private static JsonObject userInfo(Store store, String userId) {
        JsonObject u = store.find("users", "id", userId);
        JsonObject info = new JsonObject();
        info.addProperty("nick", u == null ? userId : text(u, "name"));
        info.addProperty("pic", u == null ? "" : text(u, "avatar"));
        info.addProperty("is_vip", u != null && u.has("vip") && u.get("vip").getAsBoolean());
        return info;
    }

    private static int lastChapter(Store store, String bookId) {
        int last = 0;
        for (JsonObject c : store.where("chapters", "bookId", bookId)) {
            last = Math.max(last, intOf(c, "index"));
        }
        return last;
    }

    private static String chapterName(Store store, String bookId, int index) {
        for (JsonObject c : store.where("chapters", "bookId", bookId)) {
            if (intOf(c, "index") == index) {
                return text(c, "name");
            }
        }
        return "";
    }

    private static JsonObject comment(Store store, String bookId, String id) {
        JsonObject c = store.find("comments", "id", id);
        return c == null || !bookId.equals(text(c, "bookId")) || c.has("deleted") ? null : c;
    }

    /** The signed-in user's id, or null. */
    static String user(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        return session == null ? null : text(session, "userId");
    }

    private static int size(Exchange ex) {
        try {
            return (int) Double.parseDouble(ex.param("pagesize", "10"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    private static String id(JsonObject r) {
        return text(r, "id");
    }

    private static String text(JsonObject r, String field) {
        return r.has(field) && !r.get(field).isJsonNull() ? r.get(field).getAsString() : "";
    }

    private static int intOf(JsonObject r, String field) {
        try {
            return r.has(field) ? r.get(field).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
