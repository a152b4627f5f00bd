// Stand-in part: the book service (the app's HTTP server): the older profile editor's save.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/user/profile/edit (form POST, signed in: "session"): nickname (code 1 when it is there but
 * blank) and gender (0-2) rename the users row and set its "gender"; image (Base64 PNG) is kept as
 * Profiles keeps a picture (/api/user/avatar/image?uid=..). 10001 when not signed in.
 */
public class ProfileEdits implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/user/profile/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (!ex.path().equals("/api/user/profile/edit")) {
            ex.notFound();
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        JsonObject me = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (me == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String name = ex.param("nickname");
        if (name != null && name.trim().isEmpty()) {
            ex.fail(1, "Enter a nickname");
            return;
        }
        if (name != null) {
            me.addProperty("name", name.trim());
            me.addProperty("gender", ex.intParam("gender", 0));
        }
        String image = ex.param("image", "");
        if (!image.isEmpty()) {
            String id = me.get("id").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            row.addProperty("image", image);
            store.add("avatars", row);
            me.addProperty("avatar", "/api/user/avatar/image?uid=" + id);
        }
        ex.ok(new JsonObject());
    }
}
