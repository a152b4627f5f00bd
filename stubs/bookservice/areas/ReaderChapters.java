// Stand-in part: the book service (the app's HTTP server): the text of an online book's chapter for the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/chapter/text?bookid=..&amp;index=N: the chapter's name and text from table "chapters"
 * ({"index", "name", "text"}). A chapter that is not free is answered only to a session whose user
 * owns it ("purchases": the chapter or the whole book); else code 3. No such chapter: code 1.
 */
public class ReaderChapters implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/chapter/text"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        int index = ex.intParam("index", -1);
        JsonObject chapter = null;
        for (JsonObject row : store.where("chapters", "bookId", bookId)) {
            if (row.get("index").getAsInt() == index) {
                chapter = row;
            }
        }
        if (chapter == null) {
            ex.fail(1, "There is no such chapter.");
            return;
        }
        if (!chapter.get("free").getAsBoolean() && !owns(store, ex.param("session", ""), bookId, chapter.get("id").getAsString())) {
            ex.fail(3, "Buy the chapter first.");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("index", index);
        answer.addProperty("name", chapter.get("name").getAsString());
        answer.addProperty("text", chapter.get("content").getAsString());
        ex.ok(answer);
    }

    private static boolean owns(Store store, String session, String bookId, String chapterId) {
        JsonObject s = store.find("sessions", "session", session);
        if (s == null) {
            return false;
        }
        for (JsonObject p : store.where("purchases", "userId", s.get("userId").getAsString())) {
            String chapter = p.has("chapterId") ? p.get("chapterId").getAsString() : "";
            if (p.get("bookId").getAsString().equals(bookId) && (chapter.isEmpty() || chapter.equals(chapterId))) {
                return true;
            }
        }
        return false;
    }
}
