// Stand-in part: the book service (the app's HTTP server): a book's own ad places (the reader's bottom ad bar).
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/ad/book?bookid=..: the book's ad places, its rows of data/book_ads.json as [{ad_id, ad_type}] (ad type 2:
 * the reader's bottom ad bar); a book without rows has none.
 */
public class BookAds implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/ad/book"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonArray places = new JsonArray();
        for (JsonObject row : store.where("book_ads", "bookId", ex.param("bookid", ""))) {
            JsonObject place = new JsonObject();
            place.addProperty("ad_id", row.get("adId").getAsString());
            place.addProperty("ad_type", row.get("adType").getAsString());
            places.add(place);
        }
        ex.ok(places);
    }
}
