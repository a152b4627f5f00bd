// Stand-in part: the book service (the app's HTTP server): the search page.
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
import java.util.Locale;

/**
 * The search page, in the common envelope.
 * <ul>
 * <li>/api/search/hot[?rank=1]: the hot keywords of data/search_keywords.json, most searched
 * first ({"hot_keywords": [{text, is_hot, protocol_url}]}); the first HOT_COUNT, or all with
 * rank=1;</li>
 * <li>/api/search/book?keyword=..&amp;type=1|2|3&amp;page=&amp;size=: the books (1: data/books.json,
 * less those that data/search_media.json lists), comics (2) or audio books (3: data/search_media.json,
 * by "type") whose name or author holds the keyword ({"total", "page", "list": [SearchResult]}); code
 * 2 without a keyword.</li>
 * </ul>
 */
public class Search implements Area {

    static final int HOT_COUNT = 5;

    @Override
    public String[] paths() {
        return new String[] {"/api/search/hot", "/api/search/book"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().startsWith("/api/search/hot")) {
            List<JsonObject> rows = new ArrayList<>(store.rows("search_keywords"));
            rows.sort(Comparator.comparingInt((JsonObject r) -> r.get("searches").getAsInt()).reversed());
            JsonArray keys = new JsonArray();
            for (JsonObject row : rows.subList(0, "1".equals(ex.param("rank")) ? rows.size() : Math.min(HOT_COUNT, rows.size()))) {
                JsonObject key = new JsonObject();
                key.addProperty("text", row.get("text").getAsString());
                key.addProperty("is_hot", row.get("hot").getAsInt());
                key.addProperty("protocol_url", row.has("url") ? row.get("url").getAsString() : "");
                keys.add(key);
            }
            JsonObject data = new JsonObject();
            data.add("hot_keywords", keys);
            ex.ok(data);
            return;
        }
        String keyword = ex.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            ex.fail(2, "no keyword");
            return;
        }
        int type = ex.intParam("type", 1);
        int page = Math.max(1, ex.intParam("page", 1));
        int size = Math.max(1, ex.intParam("size", 20));
        List<JsonObject> found = type == 1 ? store.filter("books", b -> matches(b, keyword)
                && store.find("search_media", "id", b.get("id").getAsString()) == null)
                : store.filter("search_media", b -> b.get("type").getAsInt() == type && matches(b, keyword));
        List<JsonObject> media = store.rows("search_media");
        JsonArray list = new JsonArray();
        for (JsonObject b : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
            JsonObject r = new JsonObject();
            r.addProperty("book_id", b.get("id").getAsString());
            r.addProperty("book_name", b.get("name").getAsString());
            r.addProperty("author_name", b.get("author").getAsString());
            r.addProperty("book_desc", b.get("intro").getAsString());
            r.addProperty("cover_picture", ex.baseUrl() + b.get("cover").getAsString());
            r.addProperty("book_type", type);
            r.addProperty("book_type_name", b.get("category").getAsString());
            r.addProperty("book_status", b.get("finished").getAsBoolean() ? 1 : 0);
            // a comic's or audio book's row counts its chapters or episodes from this field
            r.addProperty("book_size", type == 1 ? b.get("words").getAsInt()
                    : store.where(type == 2 ? "comic_chapters" : "episodes", "bookId", b.get("id").getAsString()).size());
            r.addProperty("book_chaptercount", b.get("chapters").getAsInt());
            r.addProperty("is_free", b.get("price").getAsInt() == 0 ? 1 : 0);
            r.addProperty("has_same_audio", sameName(media, b, 3) ? 1 : 0);
            r.addProperty("has_same_comic", sameName(media, b, 2) ? 1 : 0);
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.addProperty("page", page);
        data.add("list", list);
        ex.ok(data);
    }

    private static boolean matches(JsonObject book, String keyword) {
        return book.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                || book.get("author").getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** Another kind (type) of the book under the same name. */
    private static boolean sameName(List<JsonObject> media, JsonObject book, int type) {
        for (JsonObject m : media) {
            if (m.get("type").getAsInt() == type && m != book && m.get("name").getAsString().equals(book.get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
