// Stand-in part: the book service (the app's HTTP server): the app's home configuration.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /config/home: the home configuration (switches and numbers the screens read, e.g. remind_days,
 * one_key_login), the row "home" of data/home_config.json without its id.
 */
public class HomeConfigs implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/config/home"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject row = store.find("home_config", "id", "home");
        if (row == null) {
            ex.fail(1, "no home configuration");
            return;
        }
        JsonObject config = row.deepCopy();
        config.remove("id");
        ex.ok(config);
    }
}
