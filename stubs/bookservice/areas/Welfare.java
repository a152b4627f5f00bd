// Stand-in part: the book service (the app's HTTP server): the welfare pages of the today-free
// helper.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The welfare pages of data/welfare_pages.json, by "id":
 * <ul>
 * <li>/api/welfare/page?id=..: the page's "page" (the books of a today-free page, or the title,
 * tactics_key and cards of a life-cycle page);</li>
 * <li>/api/welfare/story?id=..: the page's "story" (title, text, img, href); an image path is
 * made absolute with this server's address.</li>
 * </ul>
 * An unknown page, or one without that part, answers code 1 "no such page".
 */
public class Welfare implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/welfare/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String part = "/api/welfare/story".equals(ex.path()) ? "story" : "page";
        JsonObject row = store.find("welfare_pages", "id", ex.param("id", ""));
        if (row == null || !row.has(part)) {
            ex.fail(1, "no such page");
            return;
        }
        JsonElement data = row.get(part).deepCopy();
        if (data.isJsonObject() && data.getAsJsonObject().has("img")) {
            JsonObject object = data.getAsJsonObject();
            object.addProperty("img", ex.baseUrl() + object.get("img").getAsString());
        }
        ex.ok(data);
    }
}
