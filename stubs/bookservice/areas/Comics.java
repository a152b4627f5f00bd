// Stand-in part: the book service (the app's HTTP server): the comic screens.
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
 * The comics of data/comics.json and their categories and rank types (data/comic_categories.json):
 * <ul>
 * <li>/api/cartoon/category: {"data": {"filter": {"condition": categories (name, value)}, "rank":
 * {"condition": rank types (name, key, is_default)}}};</li>
 * <li>/api/cartoon/category/list?category=..&type=..&pi=..&ps=..: one page of the comics of that
 * category, the rank type's "sort" field first (largest first): {"data": [bookid, bookname,
 * frontcover, desc (author), href (the comic's book-detail link)], "total": n}. An unknown rank type
 * answers code 1.</li>
 * </ul>
 */
public class Comics implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/cartoon/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if ("/api/cartoon/category".equals(ex.path())) {
            categories(ex, store);
        } else if ("/api/cartoon/category/list".equals(ex.path())) {
            categoryList(ex, store);
        } else {
            ex.notFound();
        }
    }

    private void categories(Exchange ex, Store store) throws IOException {
        JsonArray categories = new JsonArray();
        JsonArray ranks = new JsonArray();
        for (JsonObject row : store.rows("comic_categories")) {
            JsonObject item = row.deepCopy();
            String type = item.remove("type").getAsString();
            item.remove("sort");
            ("rank".equals(type) ? ranks : categories).add(item);
        }
        JsonObject filter = new JsonObject();
        filter.add("condition", categories);
        JsonObject rank = new JsonObject();
        rank.add("condition", ranks);
        JsonObject data = new JsonObject();
        data.add("filter", filter);
        data.add("rank", rank);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        ex.ok(answer);
    }

    private void categoryList(Exchange ex, Store store) throws IOException {
        String category = ex.param("category", "");
        JsonObject rank = null;
        for (JsonObject row : store.rows("comic_categories")) {
            if ("rank".equals(row.get("type").getAsString())
                    && ex.param("type", "").equals(row.get("key").getAsString())) {
                rank = row;
            }
        }
        if (rank == null) {
            ex.fail(1, "no such rank");
            return;
        }
        final String sort = rank.get("sort").getAsString();
        List<JsonObject> comics = new ArrayList<>(store.filter("comics",
                row -> category.equals(row.get("category").getAsString())));
        comics.sort(Comparator.comparing((JsonObject row) -> row.get(sort).getAsString(),
                Comparator.comparing((String s) -> s.length()).thenComparing(s -> s)).reversed());
        JsonObject page = Store.page(comics, ex.intParam("pi", 1), ex.intParam("ps", 20));
        JsonArray list = new JsonArray();
        for (int i = 0; i < page.getAsJsonArray("list").size(); i++) {
            JsonObject comic = page.getAsJsonArray("list").get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("bookid", comic.get("id").getAsString());
            item.addProperty("bookname", comic.get("name").getAsString());
            item.addProperty("frontcover", ex.baseUrl() + comic.get("cover").getAsString());
            item.addProperty("desc", comic.get("author").getAsString());
            item.addProperty("href", "pandareader://action/bookdetail?bookid=" + comic.get("id").getAsString());
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        answer.addProperty("total", comics.size());
        ex.ok(answer);
    }
}
