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
 * bookdesc, frontcover, category, price, book_status (1 finished), href (the book's detail)}]};
 * a ranking card's "data" is {"data": [its rankings, each with its "books" made so]}; a text card's
 * "data" is {"text", "href"}; other cards carry their "data" as the page file has
 * it, image paths ("img", "..._img", "frontcover") made full. Code 1 for an unknown page.
 */
public class StorePages implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/store/page"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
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
                JsonObject data = new JsonObject();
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
