// Stand-in part: the book service (the app's HTTP server): audio-book listening reports.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Listening history and end-of-listen reports, kept in memory:
 * <ul>
 * <li>/api/listen/record?data=[{id, bookId, time}...]: the records are added to "listen_records";
 * the answer's code is 10000 (the code the app's uploader counts as taken), 1 when the list is not
 * JSON or a record has no id (nothing is added then);</li>
 * <li>/api/listen/endreport (POST, JSON {"data": [{bookId, chapterId, duration, time}...]}): the
 * reports are added to "listen_end_reports"; code 0, 1 when the body is not such a list;</li>
 * <li>/api/listen/chapters?bookid=..&pi=..&ps=..: a page of an audio book's episodes
 * (data/episodes.json) in their order, each with id = chapterId and chapterUrl, the stream of its
 * file under /files/; code 1 when the book has no episodes.</li>
 * </ul>
 */
public class Listen implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/listen/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if ("/api/listen/record".equals(ex.path())) {
            JsonElement list = parse(ex.param("data", ""));
            if (list == null || !list.isJsonArray() || !allHave(list, "id")) {
                ex.fail(1, "bad records");
                return;
            }
            for (JsonElement record : list.getAsJsonArray()) {
                store.add("listen_records", record.getAsJsonObject());
            }
            ex.envelope(10000, "ok", null);
        } else if ("/api/listen/chapters".equals(ex.path())) {
            java.util.List<JsonObject> episodes = new java.util.ArrayList<>();
            for (JsonObject row : store.where("episodes", "bookId", ex.param("bookid", ""))) {
                JsonObject episode = row.deepCopy();
                episode.addProperty("id", row.get("chapterId").getAsString());
                episode.addProperty("chapterUrl", ex.baseUrl() + "/files/" + episode.remove("file").getAsString());
                episodes.add(episode);
            }
            if (episodes.isEmpty()) {
                ex.fail(1, "no such audio book");
                return;
            }
            episodes.sort(java.util.Comparator.comparingInt(row -> row.get("chapterIndex").getAsInt()));
            ex.ok(Store.page(episodes, ex.intParam("pi", 1), ex.intParam("ps", 20)));
        } else if ("/api/listen/endreport".equals(ex.path())) {
            JsonElement body = parse(ex.body());
            JsonElement list = body != null && body.isJsonObject() ? body.getAsJsonObject().get("data") : null;
            if (list == null || !list.isJsonArray() || !allHave(list, "bookId")) {
                ex.fail(1, "bad reports");
                return;
            }
            for (JsonElement report : list.getAsJsonArray()) {
                store.add("listen_end_reports", report.getAsJsonObject());
            }
            ex.ok(null);
        } else {
            ex.notFound();
        }
    }

    private static boolean allHave(JsonElement list, String field) {
        for (JsonElement item : list.getAsJsonArray()) {
            if (!item.isJsonObject() || !item.getAsJsonObject().has(field)) {
                return false;
            }
        }
        return true;
    }

    private static JsonElement parse(String text) {
        try {
            return new JsonParser().parse(text);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
