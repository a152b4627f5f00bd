// Stand-in part: the book service (the app's HTTP server): the program the app pushes as a notice.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/**
 * /push/app: the first program of data/software.json other than the app itself ("reader"), as
 * {title, content, href}; href is the ndaction link that installs it from /soft/download. Code 1
 * when there is none.
 */
public class PushNotices implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/push/app"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        List<JsonObject> programs = store.filter("software", row -> !"reader".equals(row.get("id").getAsString()));
        if (programs.isEmpty()) {
            ex.fail(1, "nothing to recommend");
            return;
        }
        JsonObject program = programs.get(0);
        String name = program.get("name").getAsString();
        String url = ex.baseUrl() + "/soft/download?f_id=" + program.get("id").getAsString();
        JsonObject notice = new JsonObject();
        notice.addProperty("title", name);
        notice.addProperty("content", name + " " + program.get("version").getAsString());
        notice.addProperty("href", "ndaction:installsoft(app,software_url=" + URLEncoder.encode(url, "UTF-8")
                + ",software_name=" + name + ")");
        ex.ok(notice);
    }
}
