// Stand-in part: the book service (the app's HTTP server): the text behind the app's dynamic links.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * /ndaction/dynamic?bookid=..: what a dynamic link ("ndaction:dynamic(url)") does for the book, as
 * plain text: a free book opens its page ("action:go(url)"); a priced one first tells its price
 * ("msg:&lt;text&gt;$$action:go(url)"); an unknown book only gives a message ("msg:&lt;text&gt;").
 */
public class NdActions implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/ndaction/dynamic"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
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
