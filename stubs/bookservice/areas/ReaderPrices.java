// Stand-in part: the book service (the app's HTTP server): a book's price record for the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/book/price?bookid=..: the book's price record as BookPriceBean reads it: freechapter = how
 * many of its chapters (table "chapters") are free, voice_read 1 (it may be read aloud) unless the book's row in
 * "price_records" says otherwise. A book in neither "books" nor "price_records": code 10004.
 */
public class ReaderPrices implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/book/price"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject record = store.find("price_records", "bookId", bookId);
        if (store.find("books", "id", bookId) == null && record == null) {
            ex.fail(10004, "There is no such book.");
            return;
        }
        int free = 0;
        for (JsonObject row : store.where("chapters", "bookId", bookId)) {
            if (row.get("free").getAsBoolean()) {
                free++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("freechapter", free);
        answer.addProperty("voice_read", record != null && record.has("voice_read") ? record.get("voice_read").getAsInt() : 1);
        ex.ok(answer);
    }
}
