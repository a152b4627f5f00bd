// Stand-in part: the book service (the app's HTTP server): the benefits page.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/benefit: the benefits page: a top banner, the prize draw and task entries (their pages are
 * the service's help page) and the benefit books, which are the books free to read in data/books.json
 * (price 0, discount 100: plain free).
 */
public class Benefit implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/benefit"};
    }

    private static JsonObject entry(String title, String content, String url) {
        JsonObject entry = new JsonObject();
        entry.addProperty("image", "");
        entry.addProperty("title", title);
        entry.addProperty("content", content);
        entry.addProperty("url", url);
        return entry;
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonArray books = new JsonArray();
        for (JsonObject row : store.rows("books")) {
            if (row.has("price") && row.get("price").getAsInt() == 0) {
                JsonObject book = new JsonObject();
                book.addProperty("bookid", row.get("id").getAsString());
                book.addProperty("bookname", row.get("name").getAsString());
                book.addProperty("frontcover", row.has("cover") ? row.get("cover").getAsString() : "");
                book.addProperty("price", 0);
                book.addProperty("org_price", 0);
                book.addProperty("discount", 100);
                books.add(book);
            }
        }
        JsonObject banner = new JsonObject();
        banner.addProperty("img", "");
        banner.addProperty("link", "");
        JsonObject page = new JsonObject();
        page.add("topBanner", banner);
        page.add("drawInfo", entry("Prize draw", "Draw a prize every day", "/web/help"));
        page.add("taskInfo", entry("Reading tasks", "Read to earn coins", "/web/help"));
        page.add("bookList", books);
        ex.ok(page);
    }
}
