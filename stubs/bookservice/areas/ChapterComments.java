// Stand-in part: the book service (the app's HTTP server): the comments placed in one chapter, for the reader's comment menu.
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
 * /api/comment/chapter?bookid=&amp;chapterid=&amp;page=&amp;size=: a page of the comments of data/comments.json
 * placed in that chapter (their "chapterId"), newest first, as {count, is_comic, book_comment_list} with
 * each comment as CommentPages writes it (the user of "session" sees their likes).
 */
public class ChapterComments implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/comment/chapter"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        String chapterId = ex.param("chapterid", "");
        List<JsonObject> rows = store.filter("comments", r -> bookId.equals(r.has("bookId") ? r.get("bookId").getAsString() : "")
                && r.has("chapterId") && chapterId.equals(r.get("chapterId").getAsString())
                && !r.has("replyTo") && !r.has("deleted"));
        Collections.reverse(rows);
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String user = session == null ? null : session.get("userId").getAsString();
        JsonObject page = Store.page(rows, ex.intParam("page", 1), ex.intParam("size", 10));
        JsonArray list = new JsonArray();
        for (JsonElement row : page.getAsJsonArray("list")) {
            list.add(CommentPages.commentJson(store, row.getAsJsonObject(), user));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", rows.size());
        answer.addProperty("is_comic", false);
        answer.add("book_comment_list", list);
        ex.ok(answer);
    }
}
