// Stand-in part: the book service (the app's HTTP server): the app's versions and programs to install.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Programs from data/software.json, their packages in data/files.
 * <ul>
 * <li>/soft/version?ver=..: whether the app ("reader") has a newer version than ver (an absent ver
 * counts as none): {"update", "version", "url"};</li>
 * <li>/soft/download?f_id=..: the program's package;</li>
 * <li>/soft/commend: a page listing the programs other than the app, each with its
 * ndaction:installsoft link.</li>
 * </ul>
 */
public class Software implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/soft/version", "/soft/download", "/soft/commend"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if ("/soft/version".equals(ex.path())) {
            JsonObject app = store.find("software", "id", "reader");
            String latest = app.get("version").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("update", compare(latest, ex.param("ver", "")) > 0);
            answer.addProperty("version", latest);
            answer.addProperty("url", ex.baseUrl() + "/soft/download?f_id=reader");
            ex.json(answer);
            return;
        }
        if ("/soft/commend".equals(ex.path())) {
            StringBuilder page = new StringBuilder("<html><body><ul>");
            for (JsonObject soft : store.rows("software")) {
                String id = soft.get("id").getAsString();
                if (!"reader".equals(id)) {
                    page.append("<li><a href=\"ndaction:installsoft(").append(ex.baseUrl())
                            .append("/soft/download?f_id=").append(id).append(")\">")
                            .append(soft.get("name").getAsString()).append(' ')
                            .append(soft.get("version").getAsString()).append("</a></li>");
                }
            }
            ex.html(page.append("</ul></body></html>").toString());
            return;
        }
        JsonObject program = store.find("software", "id", ex.param("f_id", ""));
        byte[] data = program == null ? null : store.bytes("files/" + program.get("file").getAsString());
        if (data == null) {
            ex.notFound();
            return;
        }
        ex.bytes("application/vnd.android.package-archive", data);
    }

    /** Compares dotted versions part by part as numbers; a missing or odd part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
