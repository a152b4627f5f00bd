// Stand-in part: the book service (the app's HTTP server): the older category columns and VIP lists.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The older category pages' book lists, from data/books.json, in the common envelope
 * ({books: [...]}, a page of size books).
 * <ul>
 * <li>/api/category/column?type=..&amp;[status=1 finished|2 ongoing]&amp;[is_vip_free=1]&amp;page=&amp;size=: the
 * books of a category column ({bookid, bookname, authorname, bookdesc, frontcover, book_type 0,
 * booksize (thousands of words), isvipfree (1 for a free book), status (1 finished)}); code 2 for a
 * column type of 0 or less;</li>
 * <li>/api/category/vip?category=..&amp;fee=..&amp;page=&amp;size=: the books of a category (0 all, else the
 * n-th of the categories in name order) that cost nothing (fee 0) or something (fee 1), as
 * {bookid, bookname, authorname, bookdesc, frontcover, category, href (the detail link),
 * book_status (1 finished)}.</li>
 * </ul>
 */
public class CategoryColumns implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/category/column", "/api/category/vip"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        int page = Math.max(1, ex.intParam("page", 1));
        int size = Math.max(1, ex.intParam("size", 20));
        List<JsonObject> books = new ArrayList<>(store.rows("books"));
        JsonArray list = new JsonArray();
        if (ex.path().equals("/api/category/column")) {
            if (ex.intParam("type", 0) <= 0) {
                ex.fail(2, "no such column");
                return;
            }
            int status = ex.intParam("status", 0);
            boolean freeOnly = ex.intParam("is_vip_free", 0) == 1;
            books.removeIf(b -> status == 1 && !b.get("finished").getAsBoolean()
                    || status == 2 && b.get("finished").getAsBoolean()
                    || freeOnly && b.get("price").getAsInt() != 0);
            for (JsonObject b : pageOf(books, page, size)) {
                JsonObject r = common(ex, b);
                r.addProperty("book_type", 0);
                r.addProperty("booksize", b.get("words").getAsInt() / 1000);
                r.addProperty("isvipfree", b.get("price").getAsInt() == 0 ? 1 : 0);
                r.addProperty("status", b.get("finished").getAsBoolean() ? 1 : 0);
                list.add(r);
            }
        } else {
            TreeSet<String> names = new TreeSet<>();
            for (JsonObject b : books) {
                names.add(b.get("category").getAsString());
            }
            List<String> categories = new ArrayList<>(names);
            int category = ex.intParam("category", 0);
            String name = category > 0 && category <= categories.size() ? categories.get(category - 1) : null;
            boolean paid = ex.intParam("fee", 0) == 1;
            books.removeIf(b -> name != null && !name.equals(b.get("category").getAsString())
                    || paid != (b.get("price").getAsInt() > 0));
            for (JsonObject b : pageOf(books, page, size)) {
                JsonObject r = common(ex, b);
                r.addProperty("category", b.get("category").getAsString());
                r.addProperty("href", "pandareader://action/bookdetail?bookid=" + b.get("id").getAsString());
                r.addProperty("book_status", b.get("finished").getAsBoolean() ? 1 : 0);
                list.add(r);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("books", list);
        ex.ok(answer);
    }

    private static List<JsonObject> pageOf(List<JsonObject> books, int page, int size) {
        return books.subList(Math.min(books.size(), (page - 1) * size), Math.min(books.size(), page * size));
    }

    private static JsonObject common(Exchange ex, JsonObject b) {
        JsonObject r = new JsonObject();
        r.addProperty("bookid", b.get("id").getAsString());
        r.addProperty("bookname", b.get("name").getAsString());
        r.addProperty("authorname", b.get("author").getAsString());
        r.addProperty("bookdesc", b.get("intro").getAsString());
        r.addProperty("frontcover", ex.baseUrl() + b.get("cover").getAsString());
        return r;
    }
}
