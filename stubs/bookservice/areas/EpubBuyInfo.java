// Stand-in part: the book service (the app's HTTP server): whether the signed-in user bought an EPUB book.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/book/epubbuy?bookid=..: a store EPUB's (data/epub_books.json, out of the book lists) buy info as
 * EpubBuyInfoBean reads it: buy = the session's user owns the whole book or each of its priced chapters (table
 * "chapters"; "purchases" of areas/Payment); no user, or a chapter not owned: false. An unknown book: code 1.
 */
public class EpubBuyInfo implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/book/epubbuy"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        if (store.find("epub_books", "id", bookId) == null) {
            ex.fail(1, "There is no such book.");
            return;
        }
        JsonObject user = Payment.user(ex, store);
        boolean bought = user != null;
        for (JsonObject chapter : store.where("chapters", "bookId", bookId)) {
            if (!chapter.get("free").getAsBoolean() && !Payment.owns(store, user, bookId, chapter)) {
                bought = false;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("buy", bought);
        ex.ok(answer);
    }
}
