// Stand-in part: the book service (the app's HTTP server): readers' ideas (notes) published from the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/note/publish?session=..&amp;book_id=..&amp;chapter_id=..&amp;content=..&amp;paragraph=..&amp;start=..&amp;end=..
 * &amp;paragraph_md5=..&amp;sign=..: keeps the signed-in user's idea in table "notes" and answers its
 * {"cm_id"}. Code 10001 without a known session, 10009 (with {"msg"}) for an idea of fewer than 5
 * characters, 1 without a book.
 */
public class Notes implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/note/publish"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String bookId = ex.param("book_id", "");
        String content = ex.param("content", "");
        if (bookId.isEmpty()) {
            ex.fail(1, "No book");
            return;
        }
        if (content.trim().length() < 5) {
            JsonObject why = new JsonObject();
            why.addProperty("msg", "An idea needs at least 5 characters");
            ex.envelope(10009, "Not allowed", why);
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("cm_id", "n" + (store.rows("notes").size() + 1));
        row.addProperty("userId", session.get("userId").getAsString());
        row.addProperty("bookId", bookId);
        row.addProperty("chapterId", ex.param("chapter_id", ""));
        row.addProperty("content", content);
        row.addProperty("paragraph", ex.intParam("paragraph", 0));
        row.addProperty("start", ex.intParam("start", 0));
        row.addProperty("end", ex.intParam("end", 0));
        row.addProperty("sign", ex.param("sign", ""));
        store.add("notes", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("cm_id", row.get("cm_id").getAsString());
        ex.ok(answer);
    }
}
