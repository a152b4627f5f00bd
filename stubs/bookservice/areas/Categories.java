// Stand-in part: the book service (the app's HTTP server): browsing a category.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * A category of data/books.json ("type" = the books' category), in the common envelope.
 * <ul>
 * <li>/api/category/filter?type=..: the category's filters: the ranking tabs ("sort": newest, most
 * words) and a status filter ("status": all, finished, ongoing), with the URL of its book pages;
 * code 1 for a category without books;</li>
 * <li>/api/category/books?type=..&amp;sort=new|words&amp;status=all|finished|ongoing&amp;page=&amp;size=: a page of
 * its books ({isnext, books: [{bookid, bookfrom, image, bookname, bookdesc, authorname, booksize
 * (thousands of words), booktype}]}); code 2 for an unknown sort.</li>
 * </ul>
 */
public class Categories implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/category/filter", "/api/category/books"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String type = ex.param("type", "");
        List<JsonObject> books = store.where("books", "category", type);
        if (ex.path().equals("/api/category/filter")) {
            if (books.isEmpty()) {
                ex.fail(1, "no such category");
                return;
            }
            JsonObject data = new JsonObject();
            data.add("rank", filter("sort", "Newest", "new", "Longest", "words"));
            JsonArray filters = new JsonArray();
            filters.add(filter("status", "All", "all", "Finished", "finished", "Ongoing", "ongoing"));
            data.add("filter", filters);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "/api/category/books?type=" + type);
            answer.add("data", data);
            ex.ok(answer);
            return;
        }
        String sort = ex.param("sort", "new");
        if (!sort.equals("new") && !sort.equals("words")) {
            ex.fail(2, "no such sort");
            return;
        }
        String status = ex.param("status", "all");
        books.removeIf(b -> status.equals("finished") && !b.get("finished").getAsBoolean()
                || status.equals("ongoing") && b.get("finished").getAsBoolean());
        books.sort(sort.equals("words") ? Comparator.comparingInt((JsonObject b) -> b.get("words").getAsInt()).reversed()
                : Comparator.comparing((JsonObject b) -> b.get("id").getAsString()).reversed());
        int page = Math.max(1, ex.intParam("page", 1));
        int size = Math.max(1, ex.intParam("size", 20));
        JsonArray list = new JsonArray();
        for (JsonObject b : books.subList(Math.min(books.size(), (page - 1) * size), Math.min(books.size(), page * size))) {
            JsonObject r = new JsonObject();
            r.addProperty("bookid", b.get("id").getAsString());
            r.addProperty("bookfrom", "1");
            r.addProperty("image", ex.baseUrl() + b.get("cover").getAsString());
            r.addProperty("bookname", b.get("name").getAsString());
            r.addProperty("bookdesc", b.get("intro").getAsString());
            r.addProperty("authorname", b.get("author").getAsString());
            r.addProperty("booksize", b.get("words").getAsInt() / 1000);
            r.addProperty("booktype", b.get("finished").getAsBoolean() ? "Finished" : "Ongoing");
            list.add(r);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isnext", page * size < books.size() ? 1 : 0);
        answer.add("books", list);
        ex.ok(answer);
    }

    /** A filter: its query key and (title, value) pairs. */
    private static JsonObject filter(String key, String... titleValues) {
        JsonArray conditions = new JsonArray();
        for (int i = 0; i < titleValues.length; i += 2) {
            JsonObject c = new JsonObject();
            c.addProperty("title", titleValues[i]);
            c.addProperty("value", titleValues[i + 1]);
            conditions.add(c);
        }
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.add("condition", conditions);
        return f;
    }
}
