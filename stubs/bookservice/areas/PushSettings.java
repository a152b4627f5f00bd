// Stand-in part: the book service (the app's HTTP server): the user's push switches.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The four push switches of the signed-in user (table "push_settings", one row per userId, kept in
 * memory; a user without a row has every switch on). The request carries "session" (a row of
 * "sessions", made by the account area at login).
 * <ul>
 * <li>/push/setting: {book_update, not_disturb, welfare, activity}, each 1 or 0;</li>
 * <li>/push/setting/update?book_update=&amp;not_disturb=&amp;welfare=&amp;activity=: stores them; each
 * must be 0 or 1 (code 2 otherwise).</li>
 * <li>/push/subscribe?bookid=&amp;sub=1|0: subscribes the user to a book's update notices, or
 * unsubscribes (table "push_subscriptions", kept in memory); code 1 for an unknown book;</li>
 * <li>/push/books: the books the user has a subscription row for, as {bookid, bookname,
 * authorname, cover, isfinish, issub}.</li>
 * </ul>
 * Without a known session the answer is code 10001.
 */
public class PushSettings implements Area {
    private static final String[] SWITCHES = {"book_update", "not_disturb", "welfare", "activity"};

    @Override
    public String[] paths() {
        return new String[] {"/push/setting", "/push/subscribe", "/push/books"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String userId = session.get("userId").getAsString();
        switch (ex.path()) {
            case "/push/setting":
                ex.ok(settings(store, userId));
                break;
            case "/push/setting/update": {
                int[] values = new int[SWITCHES.length];
                for (int i = 0; i < SWITCHES.length; i++) {
                    values[i] = ex.intParam(SWITCHES[i], -1);
                    if (values[i] != 0 && values[i] != 1) {
                        ex.fail(2, "bad value of " + SWITCHES[i]);
                        return;
                    }
                }
                JsonObject row = settings(store, userId);
                synchronized (store) {
                    for (int i = 0; i < SWITCHES.length; i++) {
                        row.addProperty(SWITCHES[i], values[i]);
                    }
                }
                ex.ok(row);
                break;
            }
            case "/push/subscribe": {
                JsonObject book = store.find("books", "id", ex.param("bookid"));
                int sub = ex.intParam("sub", -1);
                if (book == null || (sub != 0 && sub != 1)) {
                    ex.fail(1, "no such book");
                    return;
                }
                synchronized (store) {
                    JsonObject row = null;
                    for (JsonObject r : store.where("push_subscriptions", "userId", userId)) {
                        if (r.get("bookid").getAsString().equals(book.get("id").getAsString())) {
                            row = r;
                        }
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("userId", userId);
                        row.addProperty("bookid", book.get("id").getAsString());
                        store.add("push_subscriptions", row);
                    }
                    row.addProperty("sub", sub);
                }
                ex.ok(null);
                break;
            }
            case "/push/books": {
                JsonArray books = new JsonArray();
                for (JsonObject r : store.where("push_subscriptions", "userId", userId)) {
                    JsonObject book = store.find("books", "id", r.get("bookid").getAsString());
                    if (book == null) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("bookid", book.get("id").getAsString());
                    item.addProperty("bookname", book.get("name").getAsString());
                    item.addProperty("authorname", book.get("author").getAsString());
                    item.addProperty("cover", book.get("cover").getAsString());
                    item.addProperty("isfinish", book.has("finished") && book.get("finished").getAsBoolean() ? 1 : 0);
                    item.addProperty("issub", r.get("sub").getAsInt());
                    books.add(item);
                }
                ex.ok(books);
                break;
            }
            default:
                ex.notFound();
        }
    }

    private static JsonObject settings(Store store, String userId) {
        synchronized (store) {
            JsonObject row = store.find("push_settings", "userId", userId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userId", userId);
                for (String name : SWITCHES) {
                    row.addProperty(name, 1);
                }
                store.add("push_settings", row);
            }
            return row;
        }
    }
}
