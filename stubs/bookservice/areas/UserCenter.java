// Stand-in part: the book service (the app's HTTP server): the "me" page's counts and VIP reminder.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * The "me" page's requests, in the common envelope.
 * <ul>
 * <li>/api/ucenter/count: {"total": the number of users with an account};</li>
 * <li>/api/ucenter/vipremind: the first row of data/vip_remind.json ({"img": a path of this service,
 * "url"}), code 1 when there is none.</li>
 * </ul>
 */
public class UserCenter implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/ucenter/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String name = ex.pathAfter("/api/ucenter/");
        if (name.equals("count")) {
            JsonObject data = new JsonObject();
            data.addProperty("total", store.rows("users").size());
            ex.ok(data);
        } else if (name.equals("vipremind")) {
            List<JsonObject> reminders = store.rows("vip_remind");
            if (reminders.isEmpty()) {
                ex.fail(1, "no reminder");
            } else {
                JsonObject reminder = reminders.get(0).deepCopy();
                reminder.addProperty("img", ex.baseUrl() + reminder.get("img").getAsString());
                ex.ok(reminder);
            }
        } else {
            ex.notFound();
        }
    }
}
