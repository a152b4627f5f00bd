// Stand-in part: the book service (the app's HTTP server): book bundles (the book detail's
// combination books) and buying picked books of a bundle with coins.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bundles are rows of data/book_bundles.json (id, hostBookId: the book whose detail offers it,
 * title, buyTips, buyType, books: bookId + price in coins). The user is the request's session; the
 * balance is Payment's in-memory "wallets" row (every user starts at 0) and a bought book is a
 * whole-book "purchases" row (chapterId "").
 * <ul>
 * <li>/api/bundle/books?bcid=..: the bundle's title and books (bookid, bookname, authorname,
 * bookdesc, frontcover, price, bought); 1 for an unknown bundle;</li>
 * <li>/api/bundle/check?batchid=..&amp;bookid=id,id..: what the picked books not yet owned cost
 * (hundredths of a coin), the balance and the buy link; 6 when all are owned, 1 for an unknown
 * bundle or no book of it picked;</li>
 * <li>/api/bundle/buy?batchid=..&amp;bookid=id,id..: buys them: 10001 without a session, 10004 when
 * the balance is short, else 0 with the new balance and the bought books (bookEntries).</li>
 * </ul>
 */
public class BookBundles implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/bundle"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/bundle/books":
                books(ex, store);
                return;
            case "/api/bundle/check":
                check(ex, store);
                return;
            case "/api/bundle/buy":
                buy(ex, store);
                return;
            default:
                ex.notFound();
        }
    }

    /** The bundle a book's detail offers (book_collection), or null. */
    public static JsonObject hostedBy(Store store, String bookId) {
        return store.find("book_bundles", "hostBookId", bookId);
    }

    private static JsonObject user(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    private static JsonObject wallet(Store store, JsonObject user) {
        synchronized (Payment.class) {
            JsonObject wallet = store.find("wallets", "userId", user.get("id").getAsString());
            if (wallet == null) {
                wallet = new JsonObject();
                wallet.addProperty("userId", user.get("id").getAsString());
                wallet.addProperty("coins", 0);
                store.add("wallets", wallet);
            }
            return wallet;
        }
    }

    private static boolean owns(Store store, JsonObject user, String bookId) {
        if (user == null) {
            return false;
        }
        for (JsonObject p : store.where("purchases", "userId", user.get("id").getAsString())) {
            if (p.get("bookId").getAsString().equals(bookId) && p.get("chapterId").getAsString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The bundle's entries (bookId, price) that the bookid list names. */
    private static List<JsonObject> picked(Exchange ex, JsonObject bundle) {
        List<String> ids = Arrays.asList(ex.param("bookid", "").split(","));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : bundle.getAsJsonArray("books")) {
            if (ids.contains(e.getAsJsonObject().get("bookId").getAsString())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static void books(Exchange ex, Store store) throws IOException {
        JsonObject bundle = store.find("book_bundles", "id", ex.param("bcid", ""));
        if (bundle == null) {
            ex.fail(1, "There is no such bundle.");
            return;
        }
        JsonObject user = user(ex, store);
        JsonArray list = new JsonArray();
        for (JsonElement e : bundle.getAsJsonArray("books")) {
            String bookId = e.getAsJsonObject().get("bookId").getAsString();
            JsonObject book = store.find("books", "id", bookId);
            JsonObject item = new JsonObject();
            item.addProperty("bookid", bookId);
            item.addProperty("bookname", book.get("name").getAsString());
            item.addProperty("authorname", book.get("author").getAsString());
            item.addProperty("bookdesc", book.get("intro").getAsString());
            item.addProperty("frontcover", ex.baseUrl() + book.get("cover").getAsString());
            item.addProperty("price", e.getAsJsonObject().get("price").getAsInt());
            item.addProperty("bought", owns(store, user, bookId));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", bundle.get("title").getAsString());
        data.add("books", list);
        ex.ok(data);
    }

    private static void check(Exchange ex, Store store) throws IOException {
        JsonObject bundle = store.find("book_bundles", "id", ex.param("batchid", ""));
        List<JsonObject> picked = bundle == null ? new ArrayList<>() : picked(ex, bundle);
        if (picked.isEmpty()) {
            ex.fail(1, "There is nothing to buy.");
            return;
        }
        JsonObject user = user(ex, store);
        int price = 0;
        int count = 0;
        StringBuilder ids = new StringBuilder();
        for (JsonObject p : picked) {
            String bookId = p.get("bookId").getAsString();
            if (!owns(store, user, bookId)) {
                price += p.get("price").getAsInt();
                count++;
                ids.append(ids.length() == 0 ? "" : ",").append(bookId);
            }
        }
        if (count == 0) {
            ex.envelope(6, "You own these books already.", null);
            return;
        }
        int balance = user == null ? 0 : wallet(store, user).get("coins").getAsInt();
        String query = "batchid=" + bundle.get("id").getAsString() + "&bookid=" + ids;
        JsonObject data = new JsonObject();
        data.addProperty("title", bundle.get("title").getAsString());
        data.addProperty("price", price * 100);
        data.addProperty("originalPrice", price * 100);
        data.addProperty("pandaCoin", balance * 100);
        data.addProperty("userCoin", balance * 100);
        data.addProperty("giftCoin", 0);
        data.addProperty("payType", 1);
        data.addProperty("chapterCount", count);
        data.addProperty("chapterDescription", count + " books");
        data.addProperty("chargeUrl", "/api/bundle/buy?" + query);
        data.addProperty("buyUrl", ex.baseUrl() + "/api/bundle/buy?" + query);
        ex.ok(data);
    }

    private static void buy(Exchange ex, Store store) throws IOException {
        JsonObject bundle = store.find("book_bundles", "id", ex.param("batchid", ""));
        JsonObject user = user(ex, store);
        if (bundle == null || user == null) {
            ex.fail(bundle == null ? 1 : 10001, bundle == null ? "There is no such bundle." : "Sign in first.");
            return;
        }
        synchronized (Payment.class) {
            List<JsonObject> toBuy = new ArrayList<>();
            int price = 0;
            for (JsonObject p : picked(ex, bundle)) {
                if (!owns(store, user, p.get("bookId").getAsString())) {
                    toBuy.add(p);
                    price += p.get("price").getAsInt();
                }
            }
            JsonObject wallet = wallet(store, user);
            int balance = wallet.get("coins").getAsInt();
            if (balance < price) {
                ex.fail(10004, "Not enough coins.");
                return;
            }
            wallet.addProperty("coins", balance - price);
            JsonArray entries = new JsonArray();
            for (JsonObject p : toBuy) {
                String bookId = p.get("bookId").getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("userId", user.get("id").getAsString());
                row.addProperty("bookId", bookId);
                row.addProperty("chapterId", "");
                store.add("purchases", row);
                JsonObject book = store.find("books", "id", bookId);
                JsonObject entry = new JsonObject();
                entry.addProperty("bookId", bookId);
                entry.addProperty("bookName", book.get("name").getAsString());
                entry.addProperty("cover", ex.baseUrl() + book.get("cover").getAsString());
                entry.addProperty("isAvailable", "1");
                entries.add(entry);
            }
            JsonObject data = new JsonObject();
            data.addProperty("userCoin", (balance - price) * 100);
            data.addProperty("giftCoin", 0);
            data.add("bookEntries", entries);
            ex.envelope(0, "Bought " + toBuy.size() + " books.", data);
        }
    }
}
