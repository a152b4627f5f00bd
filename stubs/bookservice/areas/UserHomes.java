// Stand-in part: the book service (the app's HTTP server): users' home pages.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Users' home pages, in the common envelope. A request of a signed-in user carries "session" (see
 * Account); an empty uid means the signed-in user.
 * <ul>
 * <li>/api/user/bio?bio=..: sets the signed-in user's bio (the account's "bio"); code 1 for an
 * empty bio, 10001 when not signed in;</li>
 * <li>/api/user/recent?uid=..: the books the user read, newest first, from data/user_reading.json
 * ({"isShow": 0 when the user hides them, "booksInfo": [{bookId, bookName, bookCover, bookType}]});
 * code 2 for an unknown user.</li>
 * </ul>
 */
public class UserHomes implements Area {

    static final int NOT_SIGNED_IN = 10001;

    @Override
    public String[] paths() {
        return new String[] {"/api/user/bio", "/api/user/recent"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/user/bio": {
                JsonObject me = signedIn(ex, store);
                if (me == null) {
                    ex.fail(NOT_SIGNED_IN, "Not signed in");
                    return;
                }
                String bio = ex.param("bio", "").trim();
                if (bio.isEmpty()) {
                    ex.fail(1, "empty bio");
                    return;
                }
                account(store, me).addProperty("bio", bio);
                ex.ok(new JsonObject());
                break;
            }
            case "/api/user/recent": {
                JsonObject user = user(ex, store);
                if (user == null) {
                    return;
                }
                String id = user.get("id").getAsString();
                List<JsonObject> read = store.where("user_reading", "userId", id);
                read.sort(Comparator.comparingLong((JsonObject r) -> r.get("time").getAsLong()).reversed());
                JsonArray books = new JsonArray();
                boolean hidden = false;
                for (JsonObject r : read) {
                    hidden |= r.has("hidden") && r.get("hidden").getAsBoolean();
                    JsonObject book = store.find("books", "id", r.get("bookId").getAsString());
                    if (book != null) {
                        JsonObject b = new JsonObject();
                        b.addProperty("bookId", book.get("id").getAsString());
                        b.addProperty("bookName", book.get("name").getAsString());
                        b.addProperty("bookCover", ex.baseUrl() + book.get("cover").getAsString());
                        b.addProperty("bookType", 1);
                        books.add(b);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("isShow", hidden ? 0 : 1);
                data.add("booksInfo", books);
                ex.ok(data);
                break;
            }
            default:
                ex.notFound();
        }
    }

    /** The user of the request's session, or null. */
    static JsonObject signedIn(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    /** The user named by uid, else the signed-in one; answers the failure and gives null otherwise. */
    static JsonObject user(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        if (uid.isEmpty()) {
            JsonObject me = signedIn(ex, store);
            if (me == null) {
                ex.fail(NOT_SIGNED_IN, "Not signed in");
            }
            return me;
        }
        JsonObject user = store.find("users", "id", uid);
        if (user == null) {
            ex.fail(2, "no such user");
        }
        return user;
    }

    /** The account row of the user (see Account), made when missing. */
    static JsonObject account(Store store, JsonObject user) {
        String id = user.get("id").getAsString();
        JsonObject account = store.find("accounts", "userId", id);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", id);
            account.addProperty("youngModel", 0);
            store.add("accounts", account);
        }
        return account;
    }
}
