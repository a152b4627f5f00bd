// Stand-in part: the book service (the app's HTTP server): buying books and chapters with coins,
// and recharge orders.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * The purchase endpoints. The signed-in user is the request's session ("sessions"); a user's
 * balance is kept in memory ("wallets": userId, coins; every user starts at 0, only a test credits
 * coins), and so is what he owns ("purchases": userId, bookId, chapterId, "" for the whole book).
 * Amounts are answered in hundredths of a coin.
 * <ul>
 * <li>/api/pay/check?bookid=..&amp;chapterid=..: what buying the chapter (a priced chapter of the
 * book) or else the whole book (its priced chapters) costs: code 5 when it is free or owned, 1 for
 * an unknown book, else 0 with price, balance, the buy link and the recharge offer (shown when a
 * signed-in user's balance is short);</li>
 * <li>/api/pay/buy?bookid=..&amp;chapterid=..: buys it: 10001 without a session, 10004 when the
 * balance is short, else 0 with the new balance and the bought chapters;</li>
 * <li>with audio=1, both take a list of chapter ids (chapterid=1,2,3) and answer in the audio form:
 * the check gives the chapters that can be listened to and what the others cost (10004 at once when a
 * signed-in user's balance is short) with a buy link that carries the session, the buy its state (result_state.code "0", or "-15" when the
 * balance is short) and the chapters paid for; auto=1 turns auto-buy on for the book ("autopay");</li>
 * <li>/api/pay/order?amount=..&amp;channel=wxpay|alipay: places a recharge order (never paid here:
 * no payment reaches the service unless a test marks the order "paid");</li>
 * <li>/api/pay/order/status?orderid=..: 0 when the order is paid (its amount is then added to the
 * balance, once), 1 while it waits.</li>
 * <li>cash purchase of one chapter, key "bookId:chapterId" (a coin is 0.10 in cash):
 * /api/purchase/inquiry?key=.. (price text and what is bought; 1 for no such priced chapter),
 * /api/purchase/pay?key=..&amp;paytype=2|7 (an order, "cash_orders", with Alipay's order text and
 * WeChat's request fields; never paid here unless a test marks it "paid"),
 * /api/purchase/order?inquiry=.. (pay_state 0 while unpaid; paid: 1 with the bought chapter).</li>
 * <li>comics, by the prices of data/comic_chapters.json (no price: free) -- /api/pay/comic/group?bookid=..&amp;chapterid=..:
 * the download offer (the free chapters, the whole book, counts from the chapter on and a custom count,
 * each with its free and charged chapters and the price of those the user does not own; his balance and
 * the buy link); /api/pay/comic/custom?..&amp;count=..: the price of count chapters from the chapter on;
 * /api/pay/comic/buy?bookid=..&amp;chapterid=..&amp;count=..: buys the priced chapters of that range (10001
 * without a session, 10004 when the balance is short, the status in data) and answers each chapter's
 * page link (urlMap).</li>
 * </ul>
 */
public class Payment implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/pay", "/api/purchase"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/pay/check":
                if ("1".equals(ex.param("audio", ""))) {
                    audioCheck(ex, store);
                } else {
                    check(ex, store);
                }
                return;
            case "/api/pay/buy":
                if ("1".equals(ex.param("audio", ""))) {
                    audioBuy(ex, store);
                } else {
                    buy(ex, store);
                }
                return;
            case "/api/pay/order":
                order(ex, store);
                return;
            case "/api/pay/order/status":
                status(ex, store);
                return;
            case "/api/purchase/inquiry":
                cashInquiry(ex, store);
                return;
            case "/api/purchase/pay":
                cashPay(ex, store);
                return;
            case "/api/purchase/order":
                cashOrder(ex, store);
                return;
            case "/api/pay/comic/group":
                comicGroups(ex, store);
                return;
            case "/api/pay/comic/custom":
                comicCustom(ex, store);
                return;
            case "/api/pay/comic/buy":
                comicBuy(ex, store);
                return;
            default:
                ex.notFound();
        }
    }

    /** A book of data/books.json, an audio book sold whole (data/audio_books.json) or a store EPUB (data/epub_books.json). */
    private static JsonObject book(Store store, String bookId) {
        JsonObject book = store.find("books", "id", bookId);
        book = book != null ? book : store.find("audio_books", "id", bookId);
        return book != null ? book : store.find("epub_books", "id", bookId);
    }

    /** The signed-in user's row, or null. */
    static JsonObject user(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    /** The user's wallet row (made at 0 coins on first use), or null without a user. */
    private static JsonObject wallet(Store store, JsonObject user) {
        if (user == null) {
            return null;
        }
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

    private static int coins(Store store, JsonObject user) {
        JsonObject wallet = wallet(store, user);
        return wallet == null ? 0 : wallet.get("coins").getAsInt();
    }

    private static void setCoins(Store store, JsonObject user, int coins) {
        wallet(store, user).addProperty("coins", coins);
    }

    /** The chapter asked for, or null (then the whole book is meant). */
    private static JsonObject chapter(Exchange ex, Store store, String bookId) {
        for (JsonObject c : store.where("chapters", "bookId", bookId)) {
            if (c.get("id").getAsString().equals(ex.param("chapterid", ""))) {
                return c;
            }
        }
        return null;
    }

    /** The priced chapters that buying chapter (or, when null, the whole book) covers. */
    private static JsonArray pricedChapters(Store store, String bookId, JsonObject chapter) {
        JsonArray list = new JsonArray();
        List<JsonObject> all = store.where("chapters", "bookId", bookId);
        for (JsonObject c : all) {
            if ((chapter == null || c == chapter) && !c.get("free").getAsBoolean()) {
                list.add(c);
            }
        }
        return list;
    }

    private static int price(JsonArray chapters) {
        int sum = 0;
        for (int i = 0; i < chapters.size(); i++) {
            sum += chapters.get(i).getAsJsonObject().get("price").getAsInt();
        }
        return sum;
    }

    static boolean owns(Store store, JsonObject user, String bookId, JsonObject chapter) {
        if (user == null) {
            return false;
        }
        String userId = user.get("id").getAsString();
        for (JsonObject p : store.where("purchases", "userId", userId)) {
            String owned = p.get("chapterId").getAsString();
            if (p.get("bookId").getAsString().equals(bookId)
                    && (owned.isEmpty() || chapter != null && owned.equals(chapter.get("id").getAsString()))) {
                return true;
            }
        }
        return false;
    }

    private static void check(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = book(store, bookId);
        if (book == null) {
            ex.fail(1, "There is no such book.");
            return;
        }
        JsonObject user = user(ex, store);
        JsonObject chapter = chapter(ex, store, bookId);
        JsonArray priced = pricedChapters(store, bookId, chapter);
        int price = price(priced);
        if (priced.size() == 0 || owns(store, user, bookId, chapter)) {
            ex.envelope(5, priced.size() == 0 ? "It is free." : "You own it already.", null);
            return;
        }
        int balance = coins(store, user);
        String query = "bookid=" + bookId + "&chapterid=" + (chapter == null ? "" : chapter.get("id").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("title", book.get("name").getAsString());
        data.addProperty("price", price * 100);
        data.addProperty("originalPrice", price * 100);
        data.addProperty("pandaCoin", balance * 100);
        data.addProperty("userCoin", balance * 100);
        data.addProperty("giftCoin", 0);
        data.addProperty("payType", 1);
        data.addProperty("chapterCount", priced.size());
        data.addProperty("chapterDescription", chapter != null ? chapter.get("name").getAsString()
                : priced.size() + " chapters");
        data.addProperty("coverUrl", ex.baseUrl() + book.get("cover").getAsString());
        data.addProperty("chargeUrl", "/api/pay/buy?" + query);
        data.addProperty("buyUrl", ex.baseUrl() + "/api/pay/buy?" + query);
        JsonObject charge = new JsonObject();
        charge.addProperty("showCharge", user != null && balance < price);
        charge.addProperty("coinPay", true);
        charge.addProperty("detailEnabled", false);
        charge.addProperty("productId", "coins");
        JsonArray items = new JsonArray();
        for (int amount : new int[] {10, 30, 50}) {
            JsonObject item = new JsonObject();
            item.addProperty("title", amount + " coins");
            item.addProperty("subTitle", "for " + amount + " coins");
            item.addProperty("description", amount + " coins");
            item.addProperty("amount", String.valueOf(amount * 100));
            items.add(item);
        }
        charge.add("items", items);
        JsonArray methods = new JsonArray();
        for (String[] m : new String[][] {{"wxpay", "WeChat Pay"}, {"alipay", "Alipay"}}) {
            JsonObject method = new JsonObject();
            method.addProperty("type", m[0]);
            method.addProperty("name", m[1]);
            method.addProperty("iconUrl", ex.baseUrl() + "/images/cover.png");
            methods.add(method);
        }
        charge.add("payMethods", methods);
        data.add("chargeInfo", charge);
        ex.ok(data);
    }

    private static void buy(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = book(store, bookId);
        JsonObject user = user(ex, store);
        if (book == null || user == null) {
            ex.fail(book == null ? 1 : 10001, book == null ? "There is no such book." : "Sign in first.");
            return;
        }
        JsonObject chapter = chapter(ex, store, bookId);
        JsonArray priced = pricedChapters(store, bookId, chapter);
        int price = owns(store, user, bookId, chapter) ? 0 : price(priced);
        int balance = coins(store, user);
        if (balance < price) {
            ex.fail(10004, "Not enough coins.");
            return;
        }
        setCoins(store, user, balance - price);
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("id").getAsString());
        row.addProperty("bookId", bookId);
        row.addProperty("chapterId", chapter == null ? "" : chapter.get("id").getAsString());
        store.add("purchases", row);
        JsonObject data = new JsonObject();
        data.addProperty("userCoin", (balance - price) * 100);
        data.addProperty("coins", (balance - price) * 100);
        data.addProperty("giftCoin", 0);
        data.addProperty("giftCoins", 0);
        JsonObject chapters = new JsonObject();
        for (int i = 0; i < priced.size(); i++) {
            JsonObject c = priced.get(i).getAsJsonObject();
            chapters.addProperty(c.get("id").getAsString(), ex.baseUrl() + "/api/chapters?bookid=" + bookId);
        }
        data.add("chapterMap", chapters);
        ex.envelope(0, "Bought: " + book.get("name").getAsString() + ".", data);
    }

    private static void order(Exchange ex, Store store) throws IOException {
        JsonObject user = user(ex, store);
        String channel = ex.param("channel", "");
        int amount = ex.intParam("amount", 0);
        if (user == null || amount <= 0 || !("wxpay".equals(channel) || "alipay".equals(channel))) {
            ex.fail(user == null ? 10001 : 1, user == null ? "Sign in first." : "No such amount or way to pay.");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("id").getAsString());
        row.addProperty("amount", amount);
        row.addProperty("channel", channel);
        row.addProperty("paid", false);
        store.add("orders", row);
        String orderId = row.get("id").getAsString();
        JsonObject params = new JsonObject();
        if ("wxpay".equals(channel)) {
            params.addProperty("appId", "wx-book-service");
            params.addProperty("partnerId", "book-service");
            params.addProperty("prepayId", "prepay-" + orderId);
            params.addProperty("packageValue", "Sign=WXPay");
            params.addProperty("nonceStr", "n" + orderId);
            params.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            params.addProperty("apiName", "recharge");
            params.addProperty("host", ex.baseUrl());
            params.addProperty("method", "pay");
            params.addProperty("output", orderId);
            params.addProperty("alipayPartnerId", "book-service");
            params.addProperty("status", "unpaid");
        }
        params.addProperty("sign", "order-" + orderId);
        JsonObject charge = new JsonObject();
        charge.addProperty("orderId", orderId);
        charge.add("payParams", params);
        JsonObject data = new JsonObject();
        data.add("chargeInfo", charge);
        ex.ok(data);
    }

    private static void status(Exchange ex, Store store) throws IOException {
        JsonObject order = store.find("orders", "id", ex.param("orderid", ""));
        if (order == null) {
            ex.fail(2, "There is no such order.");
        } else if (order.get("paid").getAsBoolean()) {
            synchronized (Payment.class) {
                if (!order.has("credited")) {
                    // a paid order raises the balance once (amounts are hundredths of a coin)
                    JsonObject user = store.find("users", "id", order.get("userId").getAsString());
                    setCoins(store, user, coins(store, user) + order.get("amount").getAsInt() / 100);
                    order.addProperty("credited", true);
                }
            }
            ex.envelope(0, "Paid.", null);
        } else {
            ex.envelope(1, "Waiting for the payment.", null);
        }
    }

    /** The chapters of the book named in chapterid (ids separated by commas). */
    private static List<JsonObject> listed(Exchange ex, Store store, String bookId) {
        List<String> ids = java.util.Arrays.asList(ex.param("chapterid", "").split(","));
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject c : store.where("chapters", "bookId", bookId)) {
            if (ids.contains(c.get("id").getAsString())) {
                list.add(c);
            }
        }
        return list;
    }

    private static void audioCheck(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject book = store.find("books", "id", bookId);
        if (book == null) {
            ex.fail(1, "There is no such book.");
            return;
        }
        JsonObject user = user(ex, store);
        JsonArray read = new JsonArray();
        int price = 0;
        int count = 0;
        for (JsonObject c : listed(ex, store, bookId)) {
            if (c.get("free").getAsBoolean() || owns(store, user, bookId, c)) {
                JsonObject r = new JsonObject();
                r.addProperty("chapterid", c.get("id").getAsString());
                read.add(r);
            } else {
                price += c.get("price").getAsInt();
                count++;
            }
        }
        if (user != null && coins(store, user) < price) {
            ex.fail(10004, "Not enough coins.");
            return;
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("title", book.get("name").getAsString());
        inner.addProperty("price", price * 100);
        inner.addProperty("chapter_count", count);
        inner.addProperty("buy_url", ex.baseUrl() + "/api/pay/buy?audio=1&bookid=" + bookId + "&chapterid="
                + ex.param("chapterid", "") + (user == null ? "" : "&session=" + ex.param("session", "")));
        inner.add("read", read);
        JsonObject data = new JsonObject();
        data.add("data", inner);
        ex.ok(data);
    }

    private static void audioBuy(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject user = user(ex, store);
        if (store.find("books", "id", bookId) == null || user == null) {
            ex.fail(user == null ? 10001 : 1, user == null ? "Sign in first." : "There is no such book.");
            return;
        }
        List<JsonObject> toBuy = new java.util.ArrayList<>();
        int price = 0;
        for (JsonObject c : listed(ex, store, bookId)) {
            if (!c.get("free").getAsBoolean() && !owns(store, user, bookId, c)) {
                toBuy.add(c);
                price += c.get("price").getAsInt();
            }
        }
        JsonObject state = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("result_state", state);
        if (coins(store, user) < price) {
            state.addProperty("code", "-15");
            ex.ok(answer);
            return;
        }
        setCoins(store, user, coins(store, user) - price);
        JsonArray batch = new JsonArray();
        for (JsonObject c : toBuy) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", user.get("id").getAsString());
            row.addProperty("bookId", bookId);
            row.addProperty("chapterId", c.get("id").getAsString());
            store.add("purchases", row);
            JsonObject paid = new JsonObject();
            paid.addProperty("chapterid", c.get("id").getAsString());
            batch.add(paid);
        }
        if ("1".equals(ex.param("auto", ""))) {
            JsonObject auto = new JsonObject();
            auto.addProperty("userId", user.get("id").getAsString());
            auto.addProperty("bookId", bookId);
            auto.addProperty("on", true);
            store.add("autopay", auto);
        }
        state.addProperty("code", "0");
        JsonObject paySuccess = new JsonObject();
        paySuccess.add("batch", batch);
        JsonObject data = new JsonObject();
        data.add("pay_success", paySuccess);
        answer.add("data", data);
        ex.ok(answer);
    }

    /** The priced chapter of a cash purchase key "bookId:chapterId", or null. */
    private static JsonObject cashChapter(Store store, String key) {
        String[] parts = key.split(":");
        if (parts.length != 2) {
            return null;
        }
        for (JsonObject c : store.where("chapters", "bookId", parts[0])) {
            if (c.get("id").getAsString().equals(parts[1]) && !c.get("free").getAsBoolean()) {
                return c;
            }
        }
        return null;
    }

    private static String cash(JsonObject chapter) {
        return String.format(java.util.Locale.US, "%.2f", chapter.get("price").getAsInt() / 10.0);
    }

    private static void cashInquiry(Exchange ex, Store store) throws IOException {
        JsonObject chapter = cashChapter(store, ex.param("key", ""));
        if (chapter == null) {
            ex.fail(1, "There is nothing to buy.");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("price_desc", cash(chapter) + "\u00a5");
        data.addProperty("desc", chapter.get("name").getAsString());
        ex.ok(data);
    }

    private static void cashPay(Exchange ex, Store store) throws IOException {
        JsonObject chapter = cashChapter(store, ex.param("key", ""));
        int payType = ex.intParam("paytype", 0);
        if (chapter == null || payType != 2 && payType != 7) {
            ex.fail(1, chapter == null ? "There is nothing to buy." : "No such way to pay.");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("key", ex.param("key", ""));
        row.addProperty("payType", payType);
        row.addProperty("paid", false);
        store.add("cash_orders", row);
        String id = row.get("id").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("pay_order_inquiry", id);
        data.addProperty("alipay_info", "out_trade_no=\"" + id + "\"&total_fee=\"" + cash(chapter) + "\"");
        data.addProperty("wx_app_id", "wx-book-service");
        data.addProperty("wx_partner_id", "book-service");
        data.addProperty("wx_prepay_id", "cash-" + id);
        data.addProperty("wx_package", "Sign=WXPay");
        data.addProperty("wx_nonce_str", "n" + id);
        data.addProperty("wx_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("wx_sign", "cash-" + id);
        ex.ok(data);
    }

    private static void cashOrder(Exchange ex, Store store) throws IOException {
        JsonObject order = store.find("cash_orders", "id", ex.param("inquiry", ""));
        if (order == null) {
            ex.fail(1, "There is no such order.");
            return;
        }
        JsonObject data = new JsonObject();
        boolean paid = order.get("paid").getAsBoolean();
        data.addProperty("pay_state", paid ? 1 : 0);
        data.addProperty("verify", 1);
        data.addProperty("verify_state", paid ? 1 : 0);
        String[] key = order.get("key").getAsString().split(":");
        data.addProperty("book_id", key[0]);
        data.addProperty("chapter_id", key[1]);
        data.addProperty("chapter_url", ex.baseUrl() + "/api/chapters?bookid=" + key[0]);
        ex.ok(data);
    }

    /** The comic's chapters in their order; code 1 is answered (and null returned) for an unknown comic. */
    private static List<JsonObject> comicChapters(Exchange ex, Store store, String bookId) throws IOException {
        if (store.find("comics", "id", bookId) == null) {
            ex.fail(1, "There is no such comic.");
            return null;
        }
        List<JsonObject> list = new java.util.ArrayList<>(store.where("comic_chapters", "bookId", bookId));
        list.sort(java.util.Comparator.comparingInt(row -> row.get("chapterIndex").getAsInt()));
        return list;
    }

    /** Where the chapter named in chapterid stands (0 when it is not named or not found). */
    private static int comicStart(Exchange ex, List<JsonObject> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).get("chapterId").getAsString().equals(ex.param("chapterid", ""))) {
                return i;
            }
        }
        return 0;
    }

    private static int comicPrice(JsonObject chapter) {
        return chapter.has("price") ? chapter.get("price").getAsInt() : 0;
    }

    static boolean ownsComicChapter(Store store, JsonObject user, JsonObject chapter) {
        if (user == null) {
            return false;
        }
        for (JsonObject p : store.where("purchases", "userId", user.get("id").getAsString())) {
            if (p.get("bookId").getAsString().equals(chapter.get("bookId").getAsString())
                    && p.get("chapterId").getAsString().equals(chapter.get("chapterId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A group of the chapters: free (or owned) and charged ones, and what the charged ones cost. */
    private static JsonObject comicGroup(Store store, JsonObject user, String name, List<JsonObject> chapters, boolean all) {
        int free = 0;
        int charged = 0;
        int price = 0;
        for (JsonObject c : chapters) {
            if (comicPrice(c) <= 0 || ownsComicChapter(store, user, c)) {
                free++;
            } else {
                charged++;
                price += comicPrice(c);
            }
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", name);
        group.addProperty("free_num", free);
        group.addProperty("charge_num", charged);
        group.addProperty("book_price", price);
        group.addProperty("book_ori_price", price);
        group.addProperty("is_all", all ? 1 : 0);
        return group;
    }

    private static void comicGroups(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        List<JsonObject> chapters = comicChapters(ex, store, bookId);
        if (chapters == null) {
            return;
        }
        JsonObject user = user(ex, store);
        List<JsonObject> free = new java.util.ArrayList<>();
        for (JsonObject c : chapters) {
            if (comicPrice(c) <= 0) {
                free.add(c);
            }
        }
        JsonObject down = new JsonObject();
        down.add("free", comicGroup(store, user, "Free chapters", free, false));
        down.add("all", comicGroup(store, user, "Whole book", chapters, true));
        List<JsonObject> rest = chapters.subList(comicStart(ex, chapters), chapters.size());
        JsonArray list = new JsonArray();
        for (int count : new int[] {2, 4}) {
            if (count < rest.size()) {
                list.add(comicGroup(store, user, "Next " + count + " chapters", rest.subList(0, count), false));
            }
        }
        list.add(comicGroup(store, user, "All " + rest.size() + " from here", rest, false));
        JsonObject other = new JsonObject();
        other.addProperty("name", "Another number");
        other.addProperty("url", "/api/pay/comic/custom?bookid=" + bookId + "&chapterid="
                + rest.get(0).get("chapterId").getAsString() + "&count=");
        JsonObject custom = new JsonObject();
        custom.addProperty("name", "Chapters from here");
        custom.add("list", list);
        custom.add("other", other);
        down.add("custom", custom);
        JsonObject purse = new JsonObject();
        purse.addProperty("buy_type", 1);
        purse.addProperty("balance", coins(store, user));
        purse.addProperty("gift", 0);
        purse.addProperty("buy_url", "/api/pay/comic/buy?bookid=" + bookId);
        JsonObject data = new JsonObject();
        data.add("down", down);
        data.add("user", purse);
        ex.ok(data);
    }

    /** The chapters of the range the request names (count from chapterid on), or null after answering code 1. */
    private static List<JsonObject> comicRange(Exchange ex, Store store) throws IOException {
        List<JsonObject> chapters = comicChapters(ex, store, ex.param("bookid", ""));
        if (chapters == null) {
            return null;
        }
        int start = comicStart(ex, chapters);
        int count = ex.intParam("count", 0);
        if (count <= 0) {
            ex.fail(1, "No chapters asked for.");
            return null;
        }
        return chapters.subList(start, Math.min(chapters.size(), start + count));
    }

    private static void comicCustom(Exchange ex, Store store) throws IOException {
        List<JsonObject> range = comicRange(ex, store);
        if (range == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("custom", comicGroup(store, user(ex, store), range.size() + " chapters", range, false));
        ex.ok(data);
    }

    private static void comicBuy(Exchange ex, Store store) throws IOException {
        JsonObject user = user(ex, store);
        JsonObject status = new JsonObject();
        if (user == null) {
            status.addProperty("status", "10001");
            ex.envelope(10001, "Sign in first.", status);
            return;
        }
        List<JsonObject> range = comicRange(ex, store);
        if (range == null) {
            return;
        }
        synchronized (Payment.class) {
            int price = 0;
            for (JsonObject c : range) {
                if (!ownsComicChapter(store, user, c)) {
                    price += comicPrice(c);
                }
            }
            int balance = coins(store, user);
            if (balance < price) {
                status.addProperty("status", "10004");
                ex.envelope(10004, "Not enough coins.", status);
                return;
            }
            setCoins(store, user, balance - price);
            JsonObject urls = new JsonObject();
            for (JsonObject c : range) {
                String chapterId = c.get("chapterId").getAsString();
                if (comicPrice(c) > 0 && !ownsComicChapter(store, user, c)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", user.get("id").getAsString());
                    row.addProperty("bookId", c.get("bookId").getAsString());
                    row.addProperty("chapterId", chapterId);
                    store.add("purchases", row);
                }
                urls.addProperty(chapterId, ex.baseUrl() + "/api/cartoon/pages?bookid=" + c.get("bookId").getAsString()
                        + "&chapterid=" + chapterId);
            }
            status.addProperty("status", "0");
            status.addProperty("userCoin", balance - price);
            status.add("urlMap", urls);
            ex.envelope(0, "Bought.", status);
        }
    }
}
