// Stand-in part: the book service (the app's HTTP server): posting comments on a book and replies.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Comments in data/comments.json, in the common envelope.
 * <ul>
 * <li>/api/comment/list?bookid=..&amp;page=&amp;size=: a page of the book's comments (no replies), newest first, as the
 * detail's comment preview reads it: {count, is_comic, book_comment_list} (rows as /api/comment/tag gives them);</li>
 * <li>/api/comment/post?bookid=..&amp;crid=..&amp;location=0|1&amp;star=..&amp;title=..&amp;content=..: adds a
 * comment to the book or comic (code 1 no such book, 2 empty text, 10009 with {msg} for fewer than 5 characters);
 * answers the new comment;</li>
 * <li>/api/comment/reply?bookid=..&amp;cmid=..&amp;type=..&amp;content=..: adds a reply to that comment (code 3 no
 * such comment, 2 empty text).</li>
 * </ul>
 * The writer is the signed-in user of the "session" parameter (a row of "sessions"), else "guest".
 */
public class BookComments implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/comment/list", "/api/comment/post", "/api/comment/reply"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        if (ex.path().equals("/api/comment/list")) {
            List<JsonObject> rows = store.filter("comments", r -> bookId.equals(r.get("bookId").getAsString())
                    && !r.has("replyTo") && !r.has("deleted"));
            Collections.reverse(rows);
            JsonArray list = new JsonArray();
            String user = CommentPages.user(ex, store);
            for (JsonElement row : Store.page(rows, ex.intParam("page", 1), ex.intParam("size", 10)).getAsJsonArray("list")) {
                list.add(CommentPages.commentJson(store, row.getAsJsonObject(), user));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", rows.size());
            answer.addProperty("is_comic", false);
            answer.add("book_comment_list", list);
            ex.ok(answer);
            return;
        }
        String content = ex.param("content", "").trim();
        if (store.find("books", "id", bookId) == null && store.find("comics", "id", bookId) == null) {
            ex.fail(1, "no such book");
            return;
        }
        if (content.isEmpty()) {
            ex.fail(2, "empty comment");
            return;
        }
        if (ex.path().equals("/api/comment/post") && content.length() < 5) {
            JsonObject why = new JsonObject();
            why.addProperty("msg", "A comment needs at least 5 characters");
            ex.envelope(10009, "Not allowed", why);
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("bookId", bookId);
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        row.addProperty("userId", session == null ? "guest" : session.get("userId").getAsString());
        row.addProperty("content", content);
        row.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        row.addProperty("likes", 0);
        if (ex.path().equals("/api/comment/reply")) {
            JsonObject comment = store.find("comments", "id", ex.param("cmid", ""));
            if (comment == null || !bookId.equals(comment.get("bookId").getAsString())) {
                ex.fail(3, "no such comment");
                return;
            }
            row.addProperty("replyTo", comment.get("id").getAsString());
        } else {
            row.addProperty("title", ex.param("title", ""));
            row.addProperty("star", ex.intParam("star", 0));
            if (ex.intParam("location", 0) == 1) {
                row.addProperty("chapterId", ex.intParam("crid", 0));
            }
        }
        ex.ok(store.add("comments", row));
    }
}
