// Stand-in part: the book service (the app's HTTP server): the batch purchase of an online book's
// chapters (the reader's batch-buy pop-up).
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The batch offer over table "chapters" (a chapter's price in coins; free chapters cost nothing).
 * The buyer is the request's session; balances ("wallets") and what he owns ("purchases") are the
 * ones Payment keeps: every user starts at 0 coins, only a test credits coins.
 * <ul>
 * <li>/api/pay/batch?bookid=..&amp;chapterid=..: the offer: the free chapters, the whole book,
 * counts from the chapter on ("Next 2/5 chapters", "All N from here") and a count of the reader's
 * own ("other": its url + count quotes it), each with its free (free or owned) and charged chapters
 * and what the charged ones cost; the purse (balance, buy link, recharge link). Code 1 for a
 * book without chapters or an unknown chapter.</li>
 * <li>/api/pay/batch/custom?bookid=..&amp;chapterid=..&amp;count=..: {custom: the group of count
 * chapters from the chapter on}.</li>
 * <li>/api/pay/batch/buy?bookid=..&amp;chpid=&lt;chapter id&gt;&lt;count&gt;: buys the charged
 * chapters of that range (the app writes the count right after the chapter id): 10001 without a
 * session, 10004 when the balance is short, else 0 with the new balance and each chapter's text
 * link (urlMap).</li>
 * <li>/api/pay/sale?bookid=..&amp;chapterid=..: the older batch dialog's packs from the chapter (none
 * named: the first charged one) on: "Next 2 chapters" and "All N left" (type 0: price of the
 * charged chapters, a buy link as above) and a count of the reader's own (its buy link takes the
 * count; surplusChpCount = chapters left), the balance and whether auto-buy is on ("autopay").
 * Code 1 for a book without chapters; no charged chapter left: no packs.</li>
 * </ul>
 */
public class ChapterBatchBuy implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/pay/batch", "/api/pay/sale"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/pay/batch":
                offer(ex, store);
                return;
            case "/api/pay/batch/custom":
                custom(ex, store);
                return;
            case "/api/pay/batch/buy":
                buy(ex, store);
                return;
            case "/api/pay/sale":
                sale(ex, store);
                return;
            default:
                ex.notFound();
        }
    }

    private static JsonObject user(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    private static int coins(Store store, JsonObject user) {
        if (user == null) {
            return 0;
        }
        JsonObject wallet = store.find("wallets", "userId", user.get("id").getAsString());
        return wallet == null ? 0 : wallet.get("coins").getAsInt();
    }

    private static void setCoins(Store store, JsonObject user, int coins) {
        JsonObject wallet = store.find("wallets", "userId", user.get("id").getAsString());
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("userId", user.get("id").getAsString());
            store.add("wallets", wallet);
        }
        wallet.addProperty("coins", coins);
    }

    /** The book's chapters in their order. */
    private static List<JsonObject> chapters(Store store, String bookId) {
        List<JsonObject> list = new ArrayList<>(store.where("chapters", "bookId", bookId));
        list.sort(Comparator.comparingInt(row -> row.get("index").getAsInt()));
        return list;
    }

    private static int position(List<JsonObject> chapters, String chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).get("id").getAsString().equals(chapterId)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean owns(Store store, JsonObject user, JsonObject chapter) {
        if (user == null) {
            return false;
        }
        for (JsonObject p : store.where("purchases", "userId", user.get("id").getAsString())) {
            String owned = p.get("chapterId").getAsString();
            if (p.get("bookId").getAsString().equals(chapter.get("bookId").getAsString())
                    && (owned.isEmpty() || owned.equals(chapter.get("id").getAsString()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean charged(Store store, JsonObject user, JsonObject chapter) {
        return !chapter.get("free").getAsBoolean() && !owns(store, user, chapter);
    }

    private static JsonObject group(Store store, JsonObject user, String name, List<JsonObject> chapters, boolean all) {
        int free = 0;
        int charged = 0;
        int price = 0;
        for (JsonObject c : chapters) {
            if (charged(store, user, c)) {
                charged++;
                price += c.get("price").getAsInt();
            } else {
                free++;
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.addProperty("free_num", free);
        group.addProperty("charge_num", charged);
        group.addProperty("book_price", price);
        group.addProperty("book_ori_price", price);
        group.addProperty("is_all", all ? 1 : 0);
        group.addProperty("discount", "-1");
        group.addProperty("book_discount", "");
        return group;
    }

    private static void offer(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        List<JsonObject> chapters = chapters(store, bookId);
        int start = position(chapters, ex.param("chapterid", ""));
        if (start < 0) {
            ex.fail(1, chapters.isEmpty() ? "There is no such book." : "There is no such chapter.");
            return;
        }
        JsonObject user = user(ex, store);
        List<JsonObject> free = new ArrayList<>();
        for (JsonObject c : chapters) {
            if (c.get("free").getAsBoolean()) {
                free.add(c);
            }
        }
        List<JsonObject> rest = chapters.subList(start, chapters.size());
        JsonObject down = new JsonObject();
        down.add("free", group(store, user, "Free chapters", free, false));
        down.add("all", group(store, user, "Whole book", chapters, true));
        JsonArray list = new JsonArray();
        for (int count : new int[] {2, 5}) {
            if (count < rest.size()) {
                list.add(group(store, user, "Next " + count + " chapters", rest.subList(0, count), false));
            }
        }
        list.add(group(store, user, "All " + rest.size() + " from here", rest, false));
        JsonObject other = group(store, user, "Another number", rest, false);
        other.addProperty("url", ex.baseUrl() + "/api/pay/batch/custom?bookid=" + bookId + "&chapterid="
                + rest.get(0).get("id").getAsString() + "&count=");
        JsonObject custom = new JsonObject();
        custom.add("list", list);
        custom.add("other", other);
        down.add("custom", custom);
        down.addProperty("vip10", 0);
        down.addProperty("discount_type", 0);
        JsonObject purse = new JsonObject();
        purse.addProperty("buy_type", 1);
        purse.addProperty("balance", coins(store, user));
        purse.addProperty("gift", 0);
        purse.addProperty("buy_url", ex.baseUrl() + "/api/pay/batch/buy?bookid=" + bookId);
        purse.addProperty("pay_url", "/web/recharge?coins=");
        purse.addProperty("book_chapter_name", rest.get(0).get("name").getAsString());
        JsonObject data = new JsonObject();
        data.add("down", down);
        data.add("user", purse);
        ex.ok(data);
    }

    private static JsonObject pack(int type, String name, int price, String href, int left) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("name", name);
        info.addProperty("price", String.valueOf(price));
        info.addProperty("discount", "-1");
        info.addProperty("href", href);
        info.addProperty("surplusChpCount", left);
        return info;
    }

    private static void sale(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        List<JsonObject> chapters = chapters(store, bookId);
        if (chapters.isEmpty()) {
            ex.fail(1, "There is no such book.");
            return;
        }
        JsonObject user = user(ex, store);
        int start = position(chapters, ex.param("chapterid", ""));
        if (start < 0) {
            start = chapters.size();
            for (int i = 0; i < chapters.size(); i++) {
                if (charged(store, user, chapters.get(i))) {
                    start = i;
                    break;
                }
            }
        }
        List<JsonObject> rest = chapters.subList(start, chapters.size());
        JsonArray packs = new JsonArray();
        JsonArray custom = new JsonArray();
        if (!rest.isEmpty()) {
            String buy = ex.baseUrl() + "/api/pay/batch/buy?bookid=" + bookId + "&chpid=" + rest.get(0).get("id").getAsString();
            if (rest.size() > 2) {
                packs.add(pack(0, "Next 2 chapters", group(store, user, "", rest.subList(0, 2), false)
                        .get("book_price").getAsInt(), buy + 2, 2));
            }
            packs.add(pack(0, "All " + rest.size() + " left", group(store, user, "", rest, false)
                    .get("book_price").getAsInt(), buy + rest.size(), rest.size()));
            custom.add(pack(1, "Another number", 0, buy, rest.size()));
        }
        boolean auto = false;
        for (JsonObject row : store.where("autopay", "bookId", bookId)) {
            auto |= user != null && row.get("userId").getAsString().equals(user.get("id").getAsString())
                    && row.get("on").getAsBoolean();
        }
        JsonObject data = new JsonObject();
        data.addProperty("userBalance", coins(store, user));
        data.addProperty("userGiftAmount", 0);
        data.addProperty("autoPandaMulityWMLStatus", auto ? 1 : 0);
        data.add("pandaMulityWMLInfoList", packs);
        data.add("customMulityWMLInfoList", custom);
        ex.ok(data);
    }

    private static void custom(Exchange ex, Store store) throws IOException {
        List<JsonObject> chapters = chapters(store, ex.param("bookid", ""));
        int start = position(chapters, ex.param("chapterid", ""));
        int count = ex.intParam("count", 0);
        if (start < 0 || count <= 0) {
            ex.fail(1, start < 0 ? "There is no such chapter." : "No chapters asked for.");
            return;
        }
        List<JsonObject> range = chapters.subList(start, Math.min(chapters.size(), start + count));
        JsonObject data = new JsonObject();
        data.add("custom", group(store, user(ex, store), range.size() + " chapters", range, false));
        ex.ok(data);
    }

    private static void buy(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        List<JsonObject> chapters = chapters(store, bookId);
        // chpid is the chapter id with the count written right after it: the longest chapter id
        // that begins it, followed by digits
        String chpid = ex.param("chpid", "");
        int start = -1;
        int count = 0;
        for (int i = 0; i < chapters.size(); i++) {
            String id = chapters.get(i).get("id").getAsString();
            String rest = chpid.startsWith(id) ? chpid.substring(id.length()) : "";
            if (rest.matches("[0-9]{1,6}") && (start < 0 || id.length() > chapters.get(start).get("id").getAsString().length())) {
                start = i;
                count = Integer.parseInt(rest);
            }
        }
        JsonObject user = user(ex, store);
        if (user == null) {
            ex.fail(10001, "Sign in first.");
            return;
        }
        if (start < 0 || count <= 0) {
            ex.fail(1, "No chapters asked for.");
            return;
        }
        List<JsonObject> range = chapters.subList(start, Math.min(chapters.size(), start + count));
        synchronized (Payment.class) {
            int price = 0;
            for (JsonObject c : range) {
                if (charged(store, user, c)) {
                    price += c.get("price").getAsInt();
                }
            }
            int balance = coins(store, user);
            if (balance < price) {
                ex.fail(10004, "Not enough coins.");
                return;
            }
            setCoins(store, user, balance - price);
            JsonObject urls = new JsonObject();
            for (JsonObject c : range) {
                if (charged(store, user, c)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", user.get("id").getAsString());
                    row.addProperty("bookId", bookId);
                    row.addProperty("chapterId", c.get("id").getAsString());
                    store.add("purchases", row);
                }
                urls.addProperty(c.get("id").getAsString(), ex.baseUrl() + "/api/chapter/text?bookid=" + bookId
                        + "&index=" + c.get("index").getAsInt());
            }
            JsonObject data = new JsonObject();
            data.addProperty("userCoin", balance - price);
            data.add("urlMap", urls);
            ex.envelope(0, "Bought.", data);
        }
    }
}
