// Stand-in part: the book service (the app's HTTP server): the read-aloud switches.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import java.io.IOException;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * /api/tts/config: the read-aloud switches of data/tts_config.json (read_switch, show_switch,
 * auto_switch); code 1 when none are set.
 */
public class ReadAloud implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/tts/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (!"/api/tts/config".equals(ex.path())) {
            ex.notFound();
            return;
        }
        List<JsonObject> rows = store.rows("tts_config");
        if (rows.isEmpty()) {
            ex.fail(1, "no read-aloud switches");
            return;
        }
        ex.ok(rows.get(0));
    }
}
