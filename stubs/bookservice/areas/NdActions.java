// Stand-in part: the book service (the app's HTTP server): the text behind the app's dynamic links.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The endpoints that ndaction links call.
 * <ul>
 * <li>/api/chapters?bookid=..: the book's chapters from data/chapters.json, or a comic's from
 * data/comic_chapters.json (index, name, price, free; no text), as a JSON array;</li>
 * <li>/userdo/autopay?bookid=..&amp;auto=1|0: turns auto-pay for the book on or off for the
 * signed-in user (the request's session), kept in memory ("autopay");</li>
 * <li>/userdo/gift?bookid=..&amp;imei=..: sends the book's author a gift from the device;</li>
 * </ul>
 * the two user-do answers are {resultState (10000 done), message, actionNewCount,
 * isActionNewStatus}.
 * <p>
 * /ndaction/dynamic?bookid=..: what a dynamic link ("ndaction:dynamic(url)") does for the book, as
 * plain text: a free book opens its page ("action:go(url)"); a priced one first tells its price
 * ("msg:&lt;text&gt;$$action:go(url)"); an unknown book only gives a message ("msg:&lt;text&gt;").
 */
public class NdActions implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/ndaction/dynamic", "/api/chapters", "/userdo/autopay", "/userdo/gift"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/chapters":
                chapters(ex, store);
                return;
            case "/userdo/autopay":
                autoPay(ex, store);
                return;
            case "/userdo/gift":
                gift(ex, store);
                return;
            default:
                dynamic(ex, store);
        }
    }

    private static void chapters(Exchange ex, Store store) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.where("chapters", "bookId", ex.param("bookid", ""))) {
            JsonObject chapter = new JsonObject();
            for (String field : new String[] {"id", "index", "name", "price", "free"}) {
                chapter.add(field, row.get(field));
            }
            list.add(chapter);
        }
        // a comic's chapters (data/comic_chapters.json; no price: free), in the same fields
        for (JsonObject row : store.where("comic_chapters", "bookId", ex.param("bookid", ""))) {
            JsonObject chapter = new JsonObject();
            int price = row.has("price") ? row.get("price").getAsInt() : 0;
            chapter.add("id", row.get("chapterId"));
            chapter.add("index", row.get("chapterIndex"));
            chapter.add("name", row.get("chapterName"));
            chapter.addProperty("price", price);
            chapter.addProperty("free", price <= 0);
            list.add(chapter);
        }
        ex.json(list);
    }

    private static void autoPay(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (book == null || session == null) {
            ex.json(answer(book == null ? 1 : 10001, book == null ? "There is no such book." : "Sign in first.", false));
            return;
        }
        boolean on = "1".equals(ex.param("auto", ""));
        String user = session.get("userId").getAsString();
        JsonObject row = null;
        for (JsonObject r : store.where("autopay", "userId", user)) {
            if (r.get("bookId").getAsString().equals(book.get("id").getAsString())) {
                row = r;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", user);
            row.addProperty("bookId", book.get("id").getAsString());
            row.addProperty("on", on);
            store.add("autopay", row);
        } else {
            row.addProperty("on", on);
        }
        ex.json(answer(10000, "Auto-pay is " + (on ? "on" : "off") + " for " + book.get("name").getAsString() + ".", on));
    }

    private static void gift(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        if (book == null || ex.param("imei", "").isEmpty()) {
            ex.json(answer(1, book == null ? "There is no such book." : "The gift needs the device's id.", false));
            return;
        }
        ex.json(answer(10000, "Your gift for " + book.get("name").getAsString() + " is on its way to "
                + book.get("author").getAsString() + ".", true));
    }

    private static JsonObject answer(int state, String message, boolean status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultState", state);
        answer.addProperty("message", message);
        answer.addProperty("actionNewCount", 0);
        answer.addProperty("isActionNewStatus", status);
        return answer;
    }

    private static void dynamic(Exchange ex, Store store) throws IOException {
        String id = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", id);
        String text;
        if (book == null) {
            text = "msg:There is no book " + id + ".";
        } else {
            String open = "action:go(" + ex.baseUrl() + "/api/book?id=" + id + ")";
            int price = book.get("price").getAsInt();
            text = price == 0 ? open
                    : "msg:" + book.get("name").getAsString() + " costs " + price + " coins a chapter.$$" + open;
        }
        ex.send(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
