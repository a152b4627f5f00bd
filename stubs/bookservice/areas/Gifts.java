// Stand-in part: the book service (the app's HTTP server): the new-user gifts.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/gift/privilege?deviceid=..&amp;sessionid=..&amp;realtime=0|1: the new-user gifts of
 * data/gifts.json. Claims are kept in memory ("gift_claims": deviceid, userId).
 * <ul>
 * <li>realtime=0 asks: code 0 with data {"title"} while the device has not received the gifts,
 * -2 with a message once it has;</li>
 * <li>realtime=1 receives them for the signed-in user (the session as "sessionid", or the
 * app's "session"): -3 when nobody is signed in, -1 when this user or device already received
 * them; else code 1 with data {"list"}: each gift (type, title, desc, button, pic, url, ad,
 * book_time); a book gift (type 1 or 6) names its book of data/books.json ("book"), which
 * gives its title, cover (pic) and id (url).</li>
 * </ul>
 */
public class Gifts implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/gift/privilege"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String deviceId = ex.param("deviceid", "");
        boolean deviceClaimed = !store.where("gift_claims", "deviceid", deviceId).isEmpty();
        if (ex.intParam("realtime", 0) == 0) {
            if (deviceClaimed) {
                ex.envelope(-2, "The new-user gifts were already received on this device", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", "Gifts for new readers are waiting");
            ex.ok(data);
            return;
        }
        String sessionId = ex.param("sessionid", "");
        JsonObject session = store.find("sessions", "session", sessionId.isEmpty() ? ex.param("session", "") : sessionId);
        if (session == null) {
            ex.envelope(-3, "Sign in to receive the gifts", null);
            return;
        }
        String userId = session.get("userId").getAsString();
        if (deviceClaimed || !store.where("gift_claims", "userId", userId).isEmpty()) {
            ex.envelope(-1, "The new-user gifts were already received", null);
            return;
        }
        JsonObject claim = new JsonObject();
        claim.addProperty("deviceid", deviceId);
        claim.addProperty("userId", userId);
        store.add("gift_claims", claim);
        JsonArray list = new JsonArray();
        for (JsonObject gift : store.rows("gifts")) {
            JsonObject item = gift.deepCopy();
            JsonElement bookId = item.remove("book");
            JsonObject book = bookId == null ? null : store.find("books", "id", bookId.getAsString());
            if (book != null) {
                item.addProperty("title", book.get("name").getAsString());
                item.addProperty("pic", ex.baseUrl() + book.get("cover").getAsString());
                item.addProperty("url", book.get("id").getAsString());
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        ex.envelope(1, "ok", data);
    }
}
