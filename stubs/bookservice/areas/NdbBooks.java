// Stand-in part: the book service (the app's HTTP server): the online NDB books (comics) read page by page.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The online NDB books of data/ndb_books.json (id, type 1 book / 2 comic / 3 magazine, name, pages,
 * a magazine's page types, chapters with their first page (a book's: with their text), and for a book that charges for its rest chargeCode,
 * chargeDescription, paymentEntity, relativeDirectory):
 * <ul>
 * <li>/api/ndb/book?id=..&amp;type=..: the book's row; code 1 for a book of that id and type that is
 * not there;</li>
 * <li>/api/ndb/page?id=..&amp;type=..&amp;index=..: the picture of a page (the service's cover
 * image), 404 outside the book's pages.</li>
 * <li>/api/ndb/chapter?id=..&amp;type=..&amp;index=..: the text of a book's chapter (its "text"),
 * 404 for a chapter that has none.</li>
 * </ul>
 */
public class NdbBooks implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/ndb/"};
    }

    private static JsonObject find(Exchange ex, Store store) {
        JsonObject book = store.find("ndb_books", "id", ex.param("id", ""));
        return book != null && book.get("type").getAsInt() == ex.intParam("type", 0) ? book : null;
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject book = find(ex, store);
        switch (ex.path()) {
            case "/api/ndb/book":
                if (book == null) {
                    ex.fail(1, "no such book");
                } else {
                    ex.ok(book);
                }
                break;
            case "/api/ndb/page":
                int index = ex.intParam("index", -1);
                if (book == null || index < 0 || index >= book.get("pages").getAsInt()) {
                    ex.notFound();
                } else {
                    ex.bytes("image/png", store.bytes("images/cover.png"));
                }
                break;
            case "/api/ndb/chapter":
                int chapter = ex.intParam("index", -1);
                com.google.gson.JsonArray chapters = book == null ? null : book.getAsJsonArray("chapters");
                if (chapters == null || chapter < 0 || chapter >= chapters.size()
                        || !chapters.get(chapter).getAsJsonObject().has("text")) {
                    ex.notFound();
                } else {
                    ex.bytes("text/plain; charset=utf-8", chapters.get(chapter).getAsJsonObject().get("text")
                            .getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                break;
            default:
                ex.notFound();
        }
    }
}
