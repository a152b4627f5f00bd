// Stand-in part: the book service (the app's HTTP server): the remedy reward of a book.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The remedy reward, in the common envelope: a book of data/books.json given to a reader for free.
 * <ul>
 * <li>/api/remedy/reward?bookid=..: the offer {title, name, cover, buttontext, buttonurl (the collect
 * link)}; code 10004 for an unknown book;</li>
 * <li>/api/remedy/collect?bookid=..: the signed-in reader (request's "session", see Account) takes the
 * book (table "remedy"); 10002 when not signed in, 1 when taken already.</li>
 * </ul>
 */
public class Remedy implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/remedy"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", bookId);
        if (book == null) {
            ex.fail(10004, "No such book");
            return;
        }
        if (ex.path().equals("/api/remedy/reward")) {
            JsonObject offer = new JsonObject();
            offer.addProperty("title", "A book for you");
            offer.addProperty("name", book.get("name").getAsString());
            offer.addProperty("cover", ex.baseUrl() + book.get("cover").getAsString());
            offer.addProperty("buttontext", "Free to read");
            offer.addProperty("buttonurl", "/api/remedy/collect?bookid=" + bookId);
            ex.ok(offer);
            return;
        }
        if (!ex.path().equals("/api/remedy/collect")) {
            ex.notFound();
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10002, "Sign in to take the book");
            return;
        }
        String userId = session.get("userId").getAsString();
        for (JsonObject row : store.where("remedy", "bookId", bookId)) {
            if (userId.equals(row.get("userId").getAsString())) {
                ex.fail(1, "You have this book already");
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("bookId", bookId);
        row.addProperty("userId", userId);
        store.add("remedy", row);
        ex.envelope(0, "The book is on your shelf", null);
    }
}
