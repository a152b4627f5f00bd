// Stand-in part: the book service (the app's HTTP server): its data, read from the data folder.
package bookservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The book service's data: each table is a JSON array in data/&lt;table&gt;.json (books, chapters,
 * comments, users ...), read on first use and kept in memory, where added rows stay until the
 * server stops. Files (pages, images, downloads) are read from the data folder as they are.
 */
public class Store {

    private final File dir;
    private final Map<String, JsonArray> tables = new HashMap<>();

    public Store(File dir) {
        this.dir = dir;
    }

    /** All rows of a table (an empty table when it has no file). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The rows whose field has the value (compared as text). */
    public List<JsonObject> where(String table, String field, String value) {
        return filter(table, row -> value != null && row.has(field) && value.equals(row.get(field).getAsString()));
    }

    public synchronized List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (test.test(row)) {
                list.add(row);
            }
        }
        return list;
    }

    /** The first row whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row; it gets "id" (one more than the largest number id) when it has none. */
    public synchronized JsonObject add(String table, JsonObject row) {
        JsonArray rows = table(table);
        if (!row.has("id")) {
            long max = 0;
            for (JsonElement e : rows) {
                try {
                    max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
                } catch (RuntimeException ignored) {
                    // ids that are no numbers do not count
                }
            }
            row.addProperty("id", String.valueOf(max + 1));
        }
        rows.add(row);
        return row;
    }

    /** A file of the data folder, or null when there is none (no way out of the folder). */
    public File file(String relative) {
        File f = new File(dir, relative);
        try {
            if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    public byte[] bytes(String relative) throws IOException {
        File f = file(relative);
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    /** One page (1-based) of the rows: {"list": [...], "page": n, "size": n, "total": n}. */
    public static JsonObject page(List<JsonObject> rows, int page, int size) {
        page = Math.max(page, 1);
        size = Math.max(size, 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("size", size);
        o.addProperty("total", rows.size());
        return o;
    }

    private JsonArray table(String name) {
        JsonArray rows = tables.get(name);
        if (rows == null) {
            File f = new File(dir, name + ".json");
            rows = new JsonArray();
            if (f.isFile()) {
                try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                    rows = new JsonParser().parse(in).getAsJsonArray();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }
}
