// Stand-in part: the book service (the app's HTTP server): the book store's module pages.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /store/page?id=..: a book store page (data/store_pages.json) as {"cards": [...]}. Each card keeps
 * its cardid, cardkey, type and bck; a book card's "data" is made from data/books.json (the books
 * it names, or every free book when it says "free"): {"data": [{bookid, bookname, authorname,
 * bookdesc, frontcover, category, price, book_status (1 finished), href (the book's detail)}]}
 * plus the fields of its own "data"; on a free-book card ("receive_book") each book says whether
 * the signed-in user ("session") has received it ("received");
 * a ranking card's "data" is {"data": [its rankings, each with its "books" made so]}; a text card's
 * "data" is {"text", "href"}; other cards carry their "data" as the page file has
 * it, image paths ("img", "..._img", "frontcover") made full. Code 1 for an unknown page.
 * <p>
 * /store/receive?bookid=..: gives a book of a free-book card to the signed-in user ("session"):
 * code 0; 10003 when nobody is signed in, 10000 when the user already has it, 1 when no free-book
 * card offers the book. Receipts are kept in memory ("book_receipts": userId, bookid).
 */
public class StorePages implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/store/page", "/store/receive"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String userId = session == null ? null : session.get("userId").getAsString();
        if (ex.path().startsWith("/store/receive")) {
            receive(ex, store, userId);
            return;
        }
        JsonObject page = store.find("store_pages", "id", ex.param("id", ""));
        if (page == null) {
            ex.fail(1, "no such page");
            return;
        }
        JsonArray cards = new JsonArray();
        for (JsonElement element : page.getAsJsonArray("cards")) {
            JsonObject spec = element.getAsJsonObject();
            JsonObject card = new JsonObject();
            for (String key : new String[] {"cardid", "cardkey", "type", "bck"}) {
                if (spec.has(key)) {
                    card.add(key, spec.get(key));
                }
            }
            if (spec.has("books") || spec.has("free")) {
                JsonArray books = new JsonArray();
                if (spec.has("books")) {
                    for (JsonElement id : spec.getAsJsonArray("books")) {
                        JsonObject book = store.find("books", "id", id.getAsString());
                        if (book != null) {
                            books.add(bookOf(book, ex.baseUrl()));
                        }
                    }
                } else {
                    for (JsonObject book : store.filter("books", b -> b.get("price").getAsInt() == 0)) {
                        books.add(bookOf(book, ex.baseUrl()));
                    }
                }
                JsonObject data = spec.has("data") ? spec.getAsJsonObject("data").deepCopy() : new JsonObject();
                if ("receive_book".equals(spec.get("type").getAsString())) {
                    for (JsonElement book : books) {
                        String bookId = book.getAsJsonObject().get("bookid").getAsString();
                        book.getAsJsonObject().addProperty("received", userId != null && hasReceived(store, userId, bookId));
                    }
                }
                data.add("data", books);
                card.add("data", data);
            } else if (spec.has("rankings")) {
                JsonArray rankings = new JsonArray();
                for (JsonElement item : spec.getAsJsonArray("rankings")) {
                    JsonObject ranking = item.getAsJsonObject().deepCopy();
                    JsonArray books = new JsonArray();
                    for (JsonElement id : ranking.getAsJsonArray("books")) {
                        JsonObject book = store.find("books", "id", id.getAsString());
                        if (book != null) {
                            books.add(bookOf(book, ex.baseUrl()));
                        }
                    }
                    ranking.add("books", books);
                    rankings.add(ranking);
                }
                JsonObject data = new JsonObject();
                data.add("data", rankings);
                card.add("data", data);
            } else if (spec.has("data")) {
                card.add("data", absolute(spec.get("data").deepCopy(), ex.baseUrl()));
            } else if (spec.has("text")) {
                JsonObject data = new JsonObject();
                data.add("text", spec.get("text"));
                data.add("href", spec.get("href"));
                card.add("data", data);
            }
            cards.add(card);
        }
        JsonObject body = new JsonObject();
        body.add("cards", cards);
        ex.ok(body);
    }

    private static void receive(Exchange ex, Store store, String userId) throws IOException {
        String bookId = ex.param("bookid", "");
        if (userId == null) {
            ex.fail(10003, "sign in first");
        } else if (!offered(store, bookId)) {
            ex.fail(1, "no free-book card offers this book");
        } else if (hasReceived(store, userId, bookId)) {
            ex.fail(10000, "already received");
        } else {
            JsonObject receipt = new JsonObject();
            receipt.addProperty("userId", userId);
            receipt.addProperty("bookid", bookId);
            store.add("book_receipts", receipt);
            ex.ok(null);
        }
    }

    private static boolean hasReceived(Store store, String userId, String bookId) {
        return !store.filter("book_receipts", r -> r.get("userId").getAsString().equals(userId)
                && r.get("bookid").getAsString().equals(bookId)).isEmpty();
    }

    /** A free-book card of some page names the book (or offers every free book). */
    private static boolean offered(Store store, String bookId) {
        for (JsonObject page : store.rows("store_pages")) {
            for (JsonElement element : page.getAsJsonArray("cards")) {
                JsonObject spec = element.getAsJsonObject();
                if (!"receive_book".equals(spec.get("type").getAsString())) {
                    continue;
                }
                if (spec.has("books")) {
                    for (JsonElement id : spec.getAsJsonArray("books")) {
                        if (id.getAsString().equals(bookId)) {
                            return true;
                        }
                    }
                } else if (spec.has("free")) {
                    JsonObject book = store.find("books", "id", bookId);
                    if (book != null && book.get("price").getAsInt() == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Image paths ("img", "..._img", "frontcover") under the service's address. */
    private static JsonElement absolute(JsonElement element, String baseUrl) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                absolute(item, baseUrl);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : object.keySet()) {
                JsonElement value = object.get(key);
                if ((key.equals("img") || key.endsWith("_img") || key.equals("frontcover")) && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
                    object.addProperty(key, baseUrl + value.getAsString());
                } else {
                    absolute(value, baseUrl);
                }
            }
        }
        return element;
    }

    private static JsonObject bookOf(JsonObject book, String baseUrl) {
        JsonObject bean = new JsonObject();
        String id = book.get("id").getAsString();
        bean.addProperty("bookid", id);
        bean.add("bookname", book.get("name"));
        bean.add("authorname", book.get("author"));
        bean.add("bookdesc", book.get("intro"));
        bean.addProperty("frontcover", baseUrl + book.get("cover").getAsString());
        bean.add("category", book.get("category"));
        bean.add("price", book.get("price"));
        bean.addProperty("book_status", book.get("finished").getAsBoolean() ? 1 : 0);
        bean.addProperty("href", "pandareader://action/bookdetail?bookid=" + id);
        return bean;
    }
}
