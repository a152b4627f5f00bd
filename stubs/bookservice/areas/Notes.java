// Stand-in part: the book service (the app's HTTP server): readers' ideas (notes) published from the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/note/publish?session=..&amp;book_id=..&amp;chapter_id=..&amp;content=..&amp;paragraph=..&amp;start=..&amp;end=..
 * &amp;paragraph_md5=..&amp;sign=..: keeps the signed-in user's idea in table "notes" and answers its
 * {"cm_id"}. Code 10001 without a known session, 10009 (with {"msg"}) for an idea of fewer than 5
 * characters, 1 without a book.
 * /api/note/ideas?book_id=..&amp;chapter_id=..&amp;chapter_ids=..&amp;page=..&amp;size=..: a page of the ideas published on
 * that chapter (on the paragraphs chapter_ids lists, when it names any), newest first, as {comment_list: [{cm_id, user_id, userName, userAvatar, isVip, cm_content, cm_time,
 * cm_reply, cm_goodnum, is_click_good, crid}]} (writers from users.json).
 * /api/note/like?session=..&amp;book_id=..&amp;cm_id=..: turns the user's like of an idea on or off: {liked, likes}
 * (10001 not signed in, 3 no such idea).
 */
public class Notes implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/note/publish", "/api/note/ideas", "/api/note/like"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().equals("/api/note/ideas")) {
            ideas(ex, store);
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String bookId = ex.param("book_id", "");
        if (ex.path().equals("/api/note/like")) {
            like(ex, store, session.get("userId").getAsString());
            return;
        }
        String content = ex.param("content", "");
        if (bookId.isEmpty()) {
            ex.fail(1, "No book");
            return;
        }
        if (content.trim().length() < 5) {
            JsonObject why = new JsonObject();
            why.addProperty("msg", "An idea needs at least 5 characters");
            ex.envelope(10009, "Not allowed", why);
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("cm_id", "n" + (store.rows("notes").size() + 1));
        row.addProperty("userId", session.get("userId").getAsString());
        row.addProperty("bookId", bookId);
        row.addProperty("chapterId", ex.param("chapter_id", ""));
        row.addProperty("content", content);
        row.addProperty("paragraph", ex.intParam("paragraph", 0));
        row.addProperty("start", ex.intParam("start", 0));
        row.addProperty("end", ex.intParam("end", 0));
        row.addProperty("sign", ex.param("sign", ""));
        row.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        store.add("notes", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("cm_id", row.get("cm_id").getAsString());
        ex.ok(answer);
    }

    private static void ideas(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("book_id", "");
        String chapterId = ex.param("chapter_id", "");
        // chapter_ids: the paragraphs (comma-separated) whose ideas are asked for; none given: the whole chapter's
        java.util.List<String> paragraphs = java.util.Arrays.asList(ex.param("chapter_ids", "").split(","));
        boolean all = ex.param("chapter_ids", "").matches("[^0-9]*");
        java.util.List<JsonObject> rows = store.filter("notes", r -> bookId.equals(r.get("bookId").getAsString())
                && chapterId.equals(r.get("chapterId").getAsString())
                && (all || r.has("paragraph") && paragraphs.contains(r.get("paragraph").getAsString())));
        java.util.Collections.reverse(rows);
        JsonObject page = Store.page(rows, ex.intParam("page", 1), ex.intParam("size", 10));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement e : page.getAsJsonArray("list")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject user = store.find("users", "id", r.get("userId").getAsString());
            JsonObject idea = new JsonObject();
            idea.addProperty("cm_id", r.get("cm_id").getAsString());
            idea.addProperty("user_id", r.get("userId").getAsString());
            idea.addProperty("userName", user != null ? user.get("name").getAsString() : r.get("userId").getAsString());
            idea.addProperty("userAvatar", user != null && user.has("avatar") ? user.get("avatar").getAsString() : "");
            idea.addProperty("isVip", user != null && user.has("vip") && user.get("vip").getAsBoolean() ? 1 : 0);
            idea.addProperty("cm_content", r.get("content").getAsString());
            idea.addProperty("cm_time", r.has("time") ? r.get("time").getAsString() : "");
            idea.addProperty("cm_reply", 0);
            idea.addProperty("cm_goodnum", likes(store, r.get("cm_id").getAsString()));
            idea.addProperty("is_click_good", false);
            idea.addProperty("crid", chapterId);
            list.add(idea);
        }
        JsonObject answer = new JsonObject();
        answer.add("comment_list", list);
        ex.ok(answer);
    }

    private static void like(Exchange ex, Store store, String userId) throws IOException {
        String cmId = ex.param("cm_id", "");
        if (store.find("notes", "cm_id", cmId) == null) {
            ex.fail(3, "No such idea");
            return;
        }
        java.util.List<JsonObject> mine = store.filter("note_likes", l -> cmId.equals(l.get("cmId").getAsString())
                && userId.equals(l.get("userId").getAsString()));
        boolean liked;
        if (mine.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("cmId", cmId);
            row.addProperty("userId", userId);
            row.addProperty("on", true);
            store.add("note_likes", row);
            liked = true;
        } else {
            liked = !mine.get(0).get("on").getAsBoolean();
            mine.get(0).addProperty("on", liked);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("liked", liked);
        answer.addProperty("likes", likes(store, cmId));
        ex.ok(answer);
    }

    private static int likes(Store store, String cmId) {
        return store.filter("note_likes", l -> cmId.equals(l.get("cmId").getAsString()) && l.get("on").getAsBoolean()).size();
    }
}
