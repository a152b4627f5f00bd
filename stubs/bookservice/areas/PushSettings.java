// Stand-in part: the book service (the app's HTTP server): the user's push switches.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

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
 * </ul>
 * Without a known session the answer is code 10001.
 */
public class PushSettings implements Area {
    private static final String[] SWITCHES = {"book_update", "not_disturb", "welfare", "activity"};

    @Override
    public String[] paths() {
        return new String[] {"/push/setting"};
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
