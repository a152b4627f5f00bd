// Stand-in part: the book service (the app's HTTP server): what the reader's page shows of a chapter's readers (ideas per paragraph, likes, comments).
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * /api/note/counts?book_id=..&amp;chapter_id=..: the chapter's ideas counted per paragraph (table "notes", as
 * Notes keeps them), its likes and comments: {paragraph_cnt_list: [{paragraph, cnt}], like_count, is_like (the
 * session's user), comment_count (data/comments.json rows placed in the chapter)}.
 * /api/chapter/like?bookid=..&amp;chapterid=..&amp;session=..: turns the user's like of the chapter on or off (table
 * "chapter_likes"): {liked, likes}; 10001 not signed in.
 */
public class ChapterIdeas implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/note/counts", "/api/chapter/like"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String user = session == null ? null : session.get("userId").getAsString();
        if (ex.path().equals("/api/chapter/like")) {
            like(ex, store, user);
            return;
        }
        String bookId = ex.param("book_id", "");
        String chapterId = ex.param("chapter_id", "");
        Map<Integer, Integer> counts = new TreeMap<>();
        for (JsonObject note : store.filter("notes", r -> bookId.equals(r.get("bookId").getAsString())
                && chapterId.equals(r.get("chapterId").getAsString()))) {
            int paragraph = note.has("paragraph") ? note.get("paragraph").getAsInt() : 0;
            counts.merge(paragraph, 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("paragraph", count.getKey());
            row.addProperty("cnt", count.getValue());
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("paragraph_cnt_list", list);
        answer.addProperty("like_count", likes(store, bookId, chapterId, null).size());
        answer.addProperty("is_like", user != null && !likes(store, bookId, chapterId, user).isEmpty());
        answer.addProperty("comment_count", store.filter("comments", r -> r.has("bookId") && bookId.equals(r.get("bookId").getAsString())
                && r.has("chapterId") && chapterId.equals(r.get("chapterId").getAsString())
                && !r.has("replyTo") && !r.has("deleted")).size());
        ex.ok(answer);
    }

    private static void like(Exchange ex, Store store, String user) throws IOException {
        if (user == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String bookId = ex.param("bookid", "");
        String chapterId = ex.param("chapterid", "");
        List<JsonObject> mine = store.filter("chapter_likes", l -> bookId.equals(l.get("bookId").getAsString())
                && chapterId.equals(l.get("chapterId").getAsString()) && user.equals(l.get("userId").getAsString()));
        boolean liked = mine.isEmpty() || !mine.get(0).get("on").getAsBoolean();
        if (mine.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("bookId", bookId);
            row.addProperty("chapterId", chapterId);
            row.addProperty("userId", user);
            row.addProperty("on", true);
            store.add("chapter_likes", row);
        } else {
            mine.get(0).addProperty("on", liked);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("liked", liked);
        answer.addProperty("likes", likes(store, bookId, chapterId, null).size());
        ex.ok(answer);
    }

    /** The likes kept on of the chapter (only that user's when user is given). */
    private static List<JsonObject> likes(Store store, String bookId, String chapterId, String user) {
        return store.filter("chapter_likes", l -> bookId.equals(l.get("bookId").getAsString())
                && chapterId.equals(l.get("chapterId").getAsString()) && l.get("on").getAsBoolean()
                && (user == null || user.equals(l.get("userId").getAsString())));
    }
}
