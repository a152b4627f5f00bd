// Stand-in part: the book service (the app's HTTP server): the books recommended at a book's end.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * /api/end/recommend?bookid=: up to 8 other books of books.json, those of the book's category
 * first, as {list: [{bookid, bookname, imgurl, readOnlineHref}]} (the link reads the book online);
 * code 1 for an unknown book.
 */
public class EndRecommend implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/end/recommend"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", bookId);
        if (book == null) {
            ex.fail(1, "no such book");
            return;
        }
        String category = book.has("category") ? book.get("category").getAsString() : "";
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> other = new ArrayList<>();
        for (JsonObject row : store.rows("books")) {
            if (bookId.equals(row.get("id").getAsString())) {
                continue;
            }
            boolean sameCategory = row.has("category") && category.equals(row.get("category").getAsString());
            (sameCategory ? same : other).add(row);
        }
        same.addAll(other);
        JsonArray list = new JsonArray();
        for (JsonObject row : same.subList(0, Math.min(8, same.size()))) {
            JsonObject item = new JsonObject();
            String id = row.get("id").getAsString();
            item.addProperty("bookid", id);
            item.addProperty("bookname", row.get("name").getAsString());
            item.addProperty("imgurl", row.has("cover") ? ex.baseUrl() + row.get("cover").getAsString() : "");
            item.addProperty("readOnlineHref", "ndaction:readonline(" + ex.baseUrl() + "/api/book?bookid=" + id + ")");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        ex.ok(data);
    }
}
