// Stand-in part: the book service (the app's HTTP server): the VIP channel page's header.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/vip/channel: the VIP channel page for the request's user: status 1 for a VIP member (the
 * "members" table of the VIP purchase area), else 0; the header's texts; page_id "vip", the page of
 * cards (data/store_pages.json) that lists the VIP books.
 */
public class VipChannel implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/vip/channel"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        boolean member = session != null
                && store.find("members", "userId", session.get("userId").getAsString()) != null;
        JsonObject page = new JsonObject();
        page.addProperty("page_id", "vip");
        page.addProperty("status", member ? 1 : 0);
        page.addProperty("main_title", member ? "You are a VIP member" : "Become a VIP member");
        page.addProperty("sub_title", "VIP books are free to read for members");
        page.addProperty("button", member ? "Renew" : "Join VIP");
        page.addProperty("url", "pandareader://action/navweb?path=%2Fweb%2Fhelp");
        ex.ok(page);
    }
}
