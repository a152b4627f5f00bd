// Stand-in part: the book service (the app's HTTP server): what the reader asks when a book opens --
// the user's kept reading progress of the book and the book's audio-book edition.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * <ul>
 * <li>/cloud/progress/get?bookid=..&amp;key=..&amp;session=..: the signed-in user's kept progress of the
 * book (table "progress": rows userId, bookId or key, chapter_id, percent, update_time), newest
 * first, as {"list": [...]}; 10001 without a known session.</li>
 * <li>/api/book/same_audio?bookid=..: the book's audio-book edition -- a book with episodes
 * (table "episodes") under the same name -- as {"same_audio": {"book_id"}}; no such edition: {}.
 * 1 for no such book.</li>
 * </ul>
 */
public class ReaderCloud implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/cloud/progress/get", "/api/book/same_audio"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().startsWith("/cloud/progress/get")) {
            progress(ex, store);
        } else {
            sameAudio(ex, store);
        }
    }

    private static void progress(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String user = session.get("userId").getAsString();
        String bookId = ex.param("bookid", "");
        String key = ex.param("key", "");
        List<JsonObject> rows = store.filter("progress", row -> row.has("userId")
                && user.equals(row.get("userId").getAsString())
                && ((!bookId.isEmpty() && row.has("bookId") && bookId.equals(row.get("bookId").getAsString()))
                || (!key.isEmpty() && row.has("key") && key.equals(row.get("key").getAsString()))));
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            item.add("chapter_id", row.get("chapter_id"));
            item.add("percent", row.get("percent"));
            item.addProperty("update_time", time(row));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        ex.ok(answer);
    }

    private static long time(JsonObject row) {
        return row.has("update_time") ? row.get("update_time").getAsLong() : 0L;
    }

    private static void sameAudio(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        if (book == null) {
            ex.fail(1, "There is no such book.");
            return;
        }
        String name = book.get("name").getAsString();
        JsonObject answer = new JsonObject();
        for (JsonObject audio : store.where("books", "name", name)) {
            String id = audio.get("id").getAsString();
            if (!id.equals(book.get("id").getAsString()) && !store.where("episodes", "bookId", id).isEmpty()) {
                JsonObject edition = new JsonObject();
                edition.addProperty("book_id", id);
                answer.add("same_audio", edition);
                break;
            }
        }
        ex.ok(answer);
    }
}
