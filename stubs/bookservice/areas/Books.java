// Stand-in part: the book service (the app's HTTP server): the book catalogue.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Books from data/books.json, in the common envelope.
 * <ul>
 * <li>/api/books?page=1&amp;size=10[&amp;category=..]: a page of the catalogue;</li>
 * <li>/api/book?id=..: one book (code 1 when there is no such book);</li>
 * <li>/api/search?keyword=..&amp;page=&amp;size=: books whose name or author holds the keyword.</li>
 * </ul>
 */
public class Books implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/books", "/api/book", "/api/search"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        int page = ex.intParam("page", 1);
        int size = ex.intParam("size", 10);
        switch (ex.path()) {
            case "/api/books": {
                String category = ex.param("category");
                List<JsonObject> rows = category == null ? store.rows("books") : store.where("books", "category", category);
                ex.ok(Store.page(rows, page, size));
                break;
            }
            case "/api/book": {
                JsonObject book = store.find("books", "id", ex.param("id"));
                if (book == null) {
                    ex.fail(1, "no such book");
                } else {
                    ex.ok(book);
                }
                break;
            }
            case "/api/search": {
                String keyword = ex.param("keyword", "").toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) {
                    ex.fail(2, "no keyword");
                    break;
                }
                ex.ok(Store.page(store.filter("books", b -> contains(b, "name", keyword) || contains(b, "author", keyword)), page, size));
                break;
            }
            default:
                ex.notFound();
        }
    }

    private static boolean contains(JsonObject row, String field, String keyword) {
        return row.has(field) && row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }
}
