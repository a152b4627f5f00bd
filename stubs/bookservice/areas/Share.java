// Stand-in part: the book service (the app's HTTP server): sharing a book, and the Weibo open API.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * <ul>
 * <li>/api/share/data?bookid=: a book's (or comic's, data/comics.json, or audio book's, data/audio_books.json) share data from data/books.json (panel title, the six
 * targets, title, description, author, icon, link, a text per target p1..p5); code 10004 for a
 * book without one.</li>
 * <li>/api/share/notify?bookid=&amp;sharetype=: records the share (table "shares", by the reader); a
 * signed-in reader's first share of a book gives the reader 5 gold coins (welfare assets) and answers
 * {gift: 1, metadata_toast: {title, items}}, other shares {gift: 0}.</li>
 * <li>/Service/Api.ashx?act=7001&amp;id=&amp;sharetype=: the share reward action: {resultState,
 * message, actionNewCount = the shares recorded so far}.</li>
 * <li>/weibo/2/users/show.json?uid=&amp;access_token=: the Weibo user {id, name}; without a token
 * 403. /weibo/2/statuses/*.json (POST status): the posted status {id, text}.</li>
 * </ul>
 */
public class Share implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/share", "/Service/Api.ashx", "/weibo/2"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String path = ex.path();
        if (path.equals("/api/share/data")) {
            shareData(ex, store);
        } else if (path.equals("/api/share/notify")) {
            notifyShare(ex, store);
        } else if (path.equals("/Service/Api.ashx") && "7001".equals(ex.param("act"))) {
            JsonObject action = new JsonObject();
            action.addProperty("resultState", 10000);
            action.addProperty("message", "Thanks for sharing");
            action.addProperty("actionNewCount", store.rows("shares").size());
            ex.json(action);
        } else if (path.startsWith("/weibo/2/")) {
            weibo(ex, path.substring("/weibo/2/".length()));
        } else {
            ex.notFound();
        }
    }

    private static void shareData(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        if (book == null && store.find("comics", "id", ex.param("bookid", "")) != null) {
            // a comic of data/comics.json: its name and author (comics have no intro)
            book = store.find("comics", "id", ex.param("bookid", "")).deepCopy();
            book.addProperty("intro", book.get("author").getAsString());
        }
        if (book == null) {
            book = store.find("audio_books", "id", ex.param("bookid", ""));
        }
        if (book == null) {
            ex.fail(10004, "no share data for this book");
            return;
        }
        String name = book.get("name").getAsString();
        String intro = book.get("intro").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("window_title", "Share this book");
        JsonArray targets = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            targets.add(i);
        }
        data.add("share_platform", targets);
        data.addProperty("title", name);
        data.addProperty("desc", intro);
        data.addProperty("author", book.get("author").getAsString());
        data.addProperty("icon", ex.baseUrl() + book.get("cover").getAsString());
        data.addProperty("url", ex.baseUrl() + "/web/book?bookid=" + book.get("id").getAsString());
        JsonObject texts = new JsonObject();
        for (int i = 1; i <= 5; i++) {
            texts.addProperty("p" + i, name + ": " + intro);
        }
        data.add("plat_contents", texts);
        ex.ok(data);
    }

    private static void notifyShare(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        int shareType = ex.intParam("sharetype", 0);
        if (bookId.isEmpty() || shareType < 1 || shareType > 5) {
            ex.fail(1, "bad share");
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String user = session == null ? "" : session.get("userId").getAsString();
        boolean first = session != null && store.filter("shares",
                r -> bookId.equals(r.get("bookid").getAsString()) && user.equals(r.get("userId").getAsString())).isEmpty();
        JsonObject row = new JsonObject();
        row.addProperty("bookid", bookId);
        row.addProperty("sharetype", shareType);
        row.addProperty("userId", user);
        store.add("shares", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("gift", first ? 1 : 0);
        if (first) {
            WelfareSign.give(store, user, "coin", 5);
            JsonObject item = new JsonObject();
            item.addProperty("window_type", "GOLD");
            item.addProperty("title", "5 gold coins");
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject toast = new JsonObject();
            toast.addProperty("title", "Share gift");
            toast.add("items", items);
            answer.add("metadata_toast", toast);
        }
        ex.ok(answer);
    }

    private static void weibo(Exchange ex, String api) throws IOException {
        String token = ex.param("access_token", "");
        if (token.isEmpty()) {
            ex.send(403, "application/json", "{\"error\":\"no token\"}".getBytes("UTF-8"));
            return;
        }
        JsonObject answer = new JsonObject();
        if (api.equals("users/show.json")) {
            String uid = ex.param("uid", "0");
            answer.addProperty("id", uid);
            answer.addProperty("name", "weibo_user_" + uid);
        } else if (api.startsWith("statuses/")) {
            answer.addProperty("id", System.currentTimeMillis());
            answer.addProperty("text", ex.param("status", ""));
        } else {
            ex.notFound();
            return;
        }
        ex.json(answer);
    }
}
