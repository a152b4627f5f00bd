// Stand-in part: the book service (the app's HTTP server): the signed-in reader's cloud favourites.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * /api/favorite/list?index=..&size=..: one page (index 0, 1, ...) of the reader's favourites (table
 * "favorites": userId, bookId, offline), each joined with its book from "books"; answers list, the
 * index to ask for next, the count and whether it is the last page. /api/favorite/delete?bookids=a,b:
 * removes those of the reader's favourites and answers the ids removed ("success"). /sync?bookids=..
 * answers the ids ("bookids", comma-separated) of known books not among the favourites yet;
 * /upload?bookids=.. adds those and answers them ("success"). Code 10001
 * without a known session.
 */
public class Favorites implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/favorite/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String userId = session.get("userId").getAsString();
        List<JsonObject> rows = store.filter("favorites", row -> userId.equals(row.get("userId").getAsString())
                && !(row.has("deleted") && row.get("deleted").getAsBoolean()));
        String action = ex.pathAfter("/api/favorite/");
        if (action.equals("list")) {
            int index = ex.intParam("index", 0);
            int size = Math.max(1, ex.intParam("size", 20));
            JsonArray list = new JsonArray();
            for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
                JsonObject row = rows.get(i);
                JsonObject book = store.find("books", "id", row.get("bookId").getAsString());
                if (book == null) {
                    continue;
                }
                JsonObject favorite = new JsonObject();
                favorite.addProperty("bookid", book.get("id").getAsString());
                favorite.addProperty("bookname", book.get("name").getAsString());
                favorite.addProperty("authorname", book.get("author").getAsString());
                favorite.addProperty("frontcover", ex.baseUrl() + book.get("cover").getAsString());
                favorite.addProperty("bookdesc", book.get("intro").getAsString());
                favorite.addProperty("offline", row.get("offline").getAsBoolean() ? 1 : 0);
                list.add(favorite);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("index", index + 1);
            answer.addProperty("count", rows.size());
            answer.addProperty("end", (index + 1) * size >= rows.size());
            ex.ok(answer);
        } else if (action.equals("delete")) {
            List<String> ids = Arrays.asList(ex.param("bookids", "").split(","));
            JsonArray success = new JsonArray();
            for (JsonObject row : rows) {
                if (ids.contains(row.get("bookId").getAsString())) {
                    row.addProperty("deleted", true);
                    success.add(row.get("bookId").getAsString());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("success", success);
            ex.ok(answer);
        } else if (action.equals("sync") || action.equals("upload")) {
            // The ids of known books that are not among the reader's favourites yet; upload adds them.
            StringBuilder ids = new StringBuilder();
            JsonArray success = new JsonArray();
            for (String id : ex.param("bookids", "").split(",")) {
                boolean known = store.find("books", "id", id) != null;
                boolean held = rows.stream().anyMatch(row -> id.equals(row.get("bookId").getAsString()));
                if (known && !held) {
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                    success.add(id);
                    if (action.equals("upload")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("userId", userId);
                        row.addProperty("bookId", id);
                        row.addProperty("offline", false);
                        store.add("favorites", row);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("bookids", ids.toString());
            answer.add("success", success);
            ex.ok(answer);
        } else {
            ex.notFound();
        }
    }
}
