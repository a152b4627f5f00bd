// Stand-in part: the book service (the app's HTTP server): readers supporting a book.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Supporting a book, in the common envelope; the reader is the request's session (see Account;
 * 10001 when not signed in), the book one of data/books.json (code 10004 otherwise). Gifts are rows
 * of table "support" {bookId, userId, kind reward|ticket|recommend, amount}.
 * <ul>
 * <li>/api/support/info?bookid=..: {ticket: {bookticket, userticket, ranking}, recommend:
 * {recommendations, ranking, is_recommended, books: the category's other books}}; a reader has
 * 5 monthly tickets less those given; ranking: the book's place by tickets (recommendations)
 * among the books that have any, 0 for none;</li>
 * <li>/api/support/reward?bookid=..&amp;amount=..: pays amount of the reader's coins to the book
 * (2 for an amount of 0 or less, 3 when the coins are too few);</li>
 * <li>/api/support/ticket?bookid=..&amp;count=..: gives count monthly tickets (2 for 0 or less, 3
 * for more than the reader has);</li>
 * <li>/api/support/recommend?bookid=..: recommends the book, once per reader (1 when done already).</li>
 * </ul>
 */
public class BookSupport implements Area {

    private static final int MONTHLY_TICKETS = 5;

    @Override
    public String[] paths() {
        return new String[] {"/api/support"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        JsonObject me = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (me == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String bookId = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", bookId);
        if (book == null) {
            ex.fail(10004, "No such book");
            return;
        }
        String userId = me.get("id").getAsString();
        switch (ex.path()) {
            case "/api/support/info":
                ex.ok(info(ex, store, book, userId));
                break;
            case "/api/support/reward": {
                int amount = ex.intParam("amount", 0);
                int coins = me.has("coins") ? me.get("coins").getAsInt() : 0;
                if (amount <= 0) {
                    ex.fail(2, "Choose an amount");
                } else if (amount > coins) {
                    ex.fail(3, "Not enough coins");
                } else {
                    me.addProperty("coins", coins - amount);
                    add(store, bookId, userId, "reward", amount);
                    ex.ok(new JsonObject());
                }
                break;
            }
            case "/api/support/ticket": {
                int count = ex.intParam("count", 0);
                if (count <= 0) {
                    ex.fail(2, "Choose the tickets");
                } else if (count > MONTHLY_TICKETS - given(store, null, userId, "ticket")) {
                    ex.fail(3, "Not enough tickets");
                } else {
                    add(store, bookId, userId, "ticket", count);
                    ex.ok(new JsonObject());
                }
                break;
            }
            case "/api/support/recommend":
                if (given(store, bookId, userId, "recommend") > 0) {
                    ex.fail(1, "Recommended already");
                } else {
                    add(store, bookId, userId, "recommend", 1);
                    ex.ok(new JsonObject());
                }
                break;
            default:
                ex.notFound();
        }
    }

    private static JsonObject info(Exchange ex, Store store, JsonObject book, String userId) {
        String bookId = book.get("id").getAsString();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("bookticket", given(store, bookId, null, "ticket"));
        ticket.addProperty("userticket", MONTHLY_TICKETS - given(store, null, userId, "ticket"));
        ticket.addProperty("ranking", ranking(store, bookId, "ticket"));
        JsonObject recommend = new JsonObject();
        recommend.addProperty("recommendations", given(store, bookId, null, "recommend"));
        recommend.addProperty("ranking", ranking(store, bookId, "recommend"));
        recommend.addProperty("is_recommended", given(store, bookId, userId, "recommend") > 0 ? 1 : 0);
        JsonArray books = new JsonArray();
        for (JsonObject other : store.where("books", "category", book.get("category").getAsString())) {
            if (!other.get("id").getAsString().equals(bookId)) {
                JsonObject b = new JsonObject();
                b.addProperty("bookid", other.get("id").getAsString());
                b.addProperty("bookname", other.get("name").getAsString());
                b.addProperty("cover", ex.baseUrl() + other.get("cover").getAsString());
                b.addProperty("booktype", 1);
                books.add(b);
            }
        }
        recommend.add("books", books);
        JsonObject data = new JsonObject();
        data.add("ticket", ticket);
        data.add("recommend", recommend);
        return data;
    }

    /** The amount of a kind given to the book (null: any book) by the user (null: anyone). */
    private static int given(Store store, String bookId, String userId, String kind) {
        int sum = 0;
        for (JsonObject row : store.where("support", "kind", kind)) {
            if ((bookId == null || bookId.equals(row.get("bookId").getAsString()))
                    && (userId == null || userId.equals(row.get("userId").getAsString()))) {
                sum += row.get("amount").getAsInt();
            }
        }
        return sum;
    }

    /** The book's place among the books given any of the kind (1 = most); 0 when it has none. */
    private static int ranking(Store store, String bookId, String kind) {
        int own = given(store, bookId, null, kind);
        if (own == 0) {
            return 0;
        }
        int place = 1;
        for (JsonObject book : store.rows("books")) {
            if (given(store, book.get("id").getAsString(), null, kind) > own) {
                place++;
            }
        }
        return place;
    }

    private static void add(Store store, String bookId, String userId, String kind, int amount) {
        JsonObject row = new JsonObject();
        row.addProperty("bookId", bookId);
        row.addProperty("userId", userId);
        row.addProperty("kind", kind);
        row.addProperty("amount", amount);
        store.add("support", row);
    }
}
