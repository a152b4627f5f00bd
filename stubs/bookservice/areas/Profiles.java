// Stand-in part: the book service (the app's HTTP server): the signed-in user's nickname and picture.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;

/**
 * The signed-in user's profile edits, in the common envelope (10001 when not signed in; a request of
 * a signed-in user carries "session", see Account).
 * <ul>
 * <li>/api/user/nickname?nickname=..: renames the user (the users row's "name"); code 1 for an empty
 * name;</li>
 * <li>/api/user/avatar (form POST image=Base64 PNG/JPEG): keeps the picture and points the user's
 * "avatar" at /api/user/avatar/image?uid=.. (answered as data "avatar"), which serves it; code 1 for no picture.</li>
 * </ul>
 */
public class Profiles implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/user/nickname", "/api/user/avatar"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().equals("/api/user/avatar/image")) {
            String image = null;
            for (JsonObject row : store.where("avatars", "userId", ex.param("uid", ""))) {
                image = row.get("image").getAsString();
            }
            if (image == null) {
                ex.notFound();
            } else {
                ex.bytes("image/png", Base64.getDecoder().decode(image));
            }
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        JsonObject me = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (me == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String id = me.get("id").getAsString();
        if (ex.path().equals("/api/user/nickname")) {
            String name = ex.param("nickname", "").trim();
            if (name.isEmpty()) {
                ex.fail(1, "Enter a nickname");
                return;
            }
            me.addProperty("name", name);
            ex.ok(new JsonObject());
        } else if (ex.path().equals("/api/user/avatar")) {
            String image = ex.param("image", "");
            if (image.isEmpty()) {
                ex.fail(1, "No picture");
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            row.addProperty("image", image);
            store.add("avatars", row);
            me.addProperty("avatar", "/api/user/avatar/image?uid=" + id);
            JsonObject answer = new JsonObject();
            answer.addProperty("avatar", me.get("avatar").getAsString());
            ex.ok(answer);
        } else {
            ex.notFound();
        }
    }
}
