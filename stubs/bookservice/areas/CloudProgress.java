// Stand-in part: the book service (the app's HTTP server): the signed-in user's reading progress.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /cloud/progress/sync?session=..: the reading progress kept for the user (table "progress", rows
 * with a userId); answers how many books it holds. Code 10001 without a known session.
 */
public class CloudProgress implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/cloud/progress/sync"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("books", store.where("progress", "userId", session.get("userId").getAsString()).size());
        ex.ok(answer);
    }
}
