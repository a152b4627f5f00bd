// Stand-in part: the book service (the app's HTTP server): reports of a chapter from the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/report?book_id=..&amp;chapter_id=..&amp;reason=N&amp;source_name=..&amp;source_url=..: keeps the
 * report in table "reports" and answers its number; a reason that is not 1 or more, or no book,
 * is refused with code 1.
 */
public class ChapterReports implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/report"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("book_id", "");
        int reason = ex.intParam("reason", 0);
        if (bookId.isEmpty() || reason < 1) {
            ex.fail(1, "Bad report");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("bookId", bookId);
        row.addProperty("chapterId", ex.param("chapter_id", ""));
        row.addProperty("reason", reason);
        row.addProperty("sourceName", ex.param("source_name", ""));
        row.addProperty("sourceUrl", ex.param("source_url", ""));
        store.add("reports", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("count", store.rows("reports").size());
        ex.ok(answer);
    }
}
