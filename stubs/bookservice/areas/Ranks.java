// Stand-in part: the book service (the app's HTTP server): the rankings.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The rankings, in the common envelope.
 * <ul>
 * <li>/api/rank/category: the ranking kinds and their rankings from data/rank_kinds.json
 * ({"data": [{master_key, master_title, condition: [{key, title, desc, selected}]}]});</li>
 * <li>/api/rank/list?master=book|audio&amp;key=read|ticket|comment&amp;period=week|month&amp;page=&amp;size=: a
 * page of the ranked books (data/books.json; audio: data/search_media.json's type 3), a JSON array:
 * "read" by how many users read them (data/user_reading.json), "ticket" by price (the paid ones are
 * voted for), "comment" by comments (data/comments.json), then by words; code 1 for an unknown
 * ranking or period.</li>
 * </ul>
 */
public class Ranks implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/rank/category", "/api/rank/list"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().equals("/api/rank/category")) {
            JsonArray kinds = new JsonArray();
            for (JsonObject kind : store.rows("rank_kinds")) {
                kinds.add(kind);
            }
            JsonObject data = new JsonObject();
            data.add("data", kinds);
            ex.ok(data);
            return;
        }
        String key = ex.param("key", "");
        String period = ex.param("period", "");
        boolean audio = "audio".equals(ex.param("master", ""));
        if (!(key.equals("read") || key.equals("ticket") || key.equals("comment"))
                || !(period.equals("week") || period.equals("month"))) {
            ex.fail(1, "no such ranking");
            return;
        }
        List<JsonObject> books = new ArrayList<>(audio ? store.filter("search_media", m -> m.get("type").getAsInt() == 3)
                : store.rows("books"));
        Comparator<JsonObject> order;
        if (key.equals("read")) {
            order = Comparator.comparingInt(b -> store.where("user_reading", "bookId", b.get("id").getAsString()).size());
        } else if (key.equals("ticket")) {
            order = Comparator.comparingInt(b -> b.get("price").getAsInt());
        } else {
            order = Comparator.comparingInt(b -> store.filter("comments", c -> c.get("bookId").getAsString()
                    .equals(b.get("id").getAsString()) && !c.has("replyTo")).size());
        }
        books.sort(order.thenComparingInt(b -> b.get("words").getAsInt()).reversed());
        int page = Math.max(1, ex.intParam("page", 1));
        int size = Math.max(1, ex.intParam("size", 50));
        JsonArray list = new JsonArray();
        for (JsonObject b : books.subList(Math.min(books.size(), (page - 1) * size), Math.min(books.size(), page * size))) {
            String id = b.get("id").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("book_id", id);
            r.addProperty("book_name", b.get("name").getAsString());
            r.addProperty("book_desc", b.get("intro").getAsString());
            r.addProperty("book_author", b.get("author").getAsString());
            r.addProperty("frontcover", ex.baseUrl() + b.get("cover").getAsString());
            r.addProperty("book_type", audio ? 3 : 1);
            r.addProperty("read_number", store.where("user_reading", "bookId", id).size() + " readers");
            r.addProperty("book_score", key.equals("comment") ? store.where("comments", "bookId", id).size() + " comments" : "");
            list.add(r);
        }
        ex.ok(list);
    }
}
