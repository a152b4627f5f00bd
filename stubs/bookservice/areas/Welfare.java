// Stand-in part: the book service (the app's HTTP server): the welfare pages of the today-free
// helper.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The welfare pages of data/welfare_pages.json, by "id":
 * <ul>
 * <li>/api/welfare/page?id=..: the page's "page" (the books of a today-free page, or the title,
 * tactics_key and cards of a life-cycle page); a page's "books" (ids of data/books.json) become its
 * "book_list" (bookid, bookname, authorname, frontcover, booksize, bookstatus 1 finished,
 * description; on a page with "discount_rate" (percent) also org_price and text_price from the
 * book's price and the discounted price, in hundredths);</li>
 * <li>/api/welfare/story?id=..: the page's "story" (title, text, img, href); an image path is
 * made absolute with this server's address;</li>
 * <li>/api/welfare/coupon?id=..: the page's "coupon" (money in hundredths, coupon_type,
 * coupon_name, href), with is_receive and use_end_time for a signed-in user ("session") who has
 * received it, and do_api, the path that receives it;</li>
 * <li>/api/welfare/coupon/receive?id=..: a signed-in user receives the page's coupon (kept in
 * memory, "coupon_receipts"), usable for the coupon's "days"; 10001 when not signed in.</li>
 * </ul>
 * An unknown page, or one without that part, answers code 1 "no such page".
 */
public class Welfare implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/welfare/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (ex.path().startsWith("/api/welfare/coupon")) {
            coupon(ex, store);
            return;
        }
        String part = "/api/welfare/story".equals(ex.path()) ? "story" : "page";
        JsonObject row = store.find("welfare_pages", "id", ex.param("id", ""));
        if (row == null || !row.has(part)) {
            ex.fail(1, "no such page");
            return;
        }
        JsonElement data = row.get(part).deepCopy();
        if (data.isJsonObject() && data.getAsJsonObject().has("img")) {
            JsonObject object = data.getAsJsonObject();
            object.addProperty("img", ex.baseUrl() + object.get("img").getAsString());
        }
        if (data.isJsonObject() && data.getAsJsonObject().has("books")) {
            JsonObject object = data.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement id : object.remove("books").getAsJsonArray()) {
                JsonObject book = store.find("books", "id", id.getAsString());
                if (book != null) {
                    JsonObject item = bookOf(book, ex.baseUrl());
                    if (object.has("discount_rate")) {
                        int orgPrice = book.get("price").getAsInt() * 100;
                        item.addProperty("org_price", orgPrice);
                        item.addProperty("price", orgPrice * object.get("discount_rate").getAsInt() / 100);
                        item.addProperty("text_price", String.valueOf(book.get("price").getAsInt()));
                    }
                    list.add(item);
                }
            }
            object.add("book_list", list);
        }
        ex.ok(data);
    }

    private static JsonObject bookOf(JsonObject book, String baseUrl) {
        JsonObject item = new JsonObject();
        item.addProperty("bookid", book.get("id").getAsString());
        item.addProperty("bookname", book.get("name").getAsString());
        item.addProperty("authorname", book.get("author").getAsString());
        item.addProperty("frontcover", baseUrl + book.get("cover").getAsString());
        item.addProperty("booksize", String.valueOf(book.get("words").getAsInt()));
        item.addProperty("bookstatus", book.get("finished").getAsBoolean() ? 1 : 0);
        item.addProperty("description", book.get("intro").getAsString());
        return item;
    }

    private static void coupon(Exchange ex, Store store) throws IOException {
        String pageId = ex.param("id", "");
        JsonObject row = store.find("welfare_pages", "id", pageId);
        if (row == null || !row.has("coupon")) {
            ex.fail(1, "no such page");
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String userId = session == null ? null : session.get("userId").getAsString();
        JsonObject receipt = null;
        for (JsonObject r : store.where("coupon_receipts", "page", pageId)) {
            if (r.get("userId").getAsString().equals(userId)) {
                receipt = r;
            }
        }
        if ("/api/welfare/coupon/receive".equals(ex.path())) {
            if (userId == null) {
                ex.fail(10001, "not signed in");
                return;
            }
            if (receipt == null) {
                long days = row.getAsJsonObject("coupon").get("days").getAsLong();
                receipt = new JsonObject();
                receipt.addProperty("page", pageId);
                receipt.addProperty("userId", userId);
                receipt.addProperty("use_end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis() + days * 24 * 3600 * 1000)));
                store.add("coupon_receipts", receipt);
            }
            JsonObject data = new JsonObject();
            data.addProperty("use_end_time", receipt.get("use_end_time").getAsString());
            ex.ok(data);
            return;
        }
        JsonObject data = row.getAsJsonObject("coupon").deepCopy();
        data.remove("days");
        data.addProperty("do_api", "/api/welfare/coupon/receive?id=" + pageId);
        data.addProperty("is_receive", receipt != null);
        if (receipt != null) {
            data.addProperty("use_end_time", receipt.get("use_end_time").getAsString());
        }
        ex.ok(data);
    }
}
