// Stand-in part: the book service (the app's HTTP server): the zone interfaces that answer in the
// binary protocol (NetReader's format, written with NetWriter).
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.NetWriter;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The zone interfaces, from data/zone.json and data/books.json, in the binary protocol.
 * <ul>
 * <li>/zone/config: the client config (url map, length limits, frames, the activities running
 * today, voices);</li>
 * <li>/zone/searchfilter?keyword=..: filters over the books that match the keyword, each choice
 * with its count (result 10001 without a keyword);</li>
 * <li>/zone/personal?sessionid=..: the signed-in user's personal data, from data/users.json and
 * the session the account area made at login (result 10001 without a known session);</li>
 * <li>/zone/bottomadv: the page-bottom ads that have not ended yet;</li>
 * <li>/zone/sale?sessionid=..: the VIP renewal offers; status 1 with the offers for a signed-in
 * user, status 2 and none otherwise;</li>
 * <li>/zone/style?category=..&amp;pi=&amp;ps=: a store page (NdStyleFormData): a page of the books
 * of the category as a list form, the category tabs (the asked one checked), and the comments on
 * the first book of the page with their replies (comments whose "replyTo" names them); result
 * 10001 for an unknown category;</li>
 * <li>/zone/purchase?mt=4&lt;resolution&gt;&amp;sessionid=&amp;sign=&amp;itemid=..: the purchase right on a
 * book: 10000 for a free book, 10010 for a book not bought (no purchases are kept), 10003 when the
 * sign (MD5 of "4", resolution, session id and the resolution's key) does not match.</li>
 * </ul>
 */
public class Zone implements Area {

    static final String BINARY = "application/octet-stream";

    @Override
    public String[] paths() {
        return new String[] {"/zone/config", "/zone/searchfilter", "/zone/personal", "/zone/bottomadv", "/zone/sale", "/zone/style",
            "/zone/purchase"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/zone/config":
                ex.bytes(BINARY, config(store));
                break;
            case "/zone/searchfilter":
                ex.bytes(BINARY, searchFilter(store, ex.param("keyword", "")));
                break;
            case "/zone/personal":
                ex.bytes(BINARY, personal(store, ex.param("sessionid", "")));
                break;
            case "/zone/bottomadv":
                ex.bytes(BINARY, bottomAds(store));
                break;
            case "/zone/sale":
                ex.bytes(BINARY, sale(store, store.find("sessions", "session", ex.param("sessionid", "")) != null));
                break;
            case "/zone/style":
                ex.bytes(BINARY, style(store, ex.param("category", ""), ex.intParam("pi", 1), ex.intParam("ps", 10)));
                break;
            case "/zone/purchase":
                ex.bytes(BINARY, purchase(store, ex));
                break;
            default:
                ex.notFound();
        }
    }

    /** The signing keys per resolution class, as the app holds them (AppConfig.SIGN_KEYS). */
    static final String[] SIGN_KEYS = {"sign-key-0", "sign-key-1", "sign-key-2", "sign-key-3", "sign-key-4"};

    static byte[] purchase(Store store, Exchange ex) {
        String mt = ex.param("mt", "");
        String sessionId = ex.param("sessionid", "");
        int resolution = mt.length() > 1 ? Integer.parseInt(mt.substring(1)) : -1;
        String expected = resolution >= 0 && resolution < SIGN_KEYS.length
                ? md5("4" + resolution + sessionId + SIGN_KEYS[resolution]) : null;
        if (expected == null || !expected.equals(ex.param("sign"))) {
            return new NetWriter(6001, 10003, "bad sign").toByteArray();
        }
        JsonObject book = store.find("books", "id", ex.param("itemid", ""));
        if (book == null) {
            return new NetWriter(6001, 10004, "no such book").toByteArray();
        }
        if (book.get("price").getAsInt() > 0) {
            return new NetWriter(6001, 10010, "not purchased").toByteArray();
        }
        return new NetWriter(6001).writeInt(0).toByteArray();
    }

    static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a field list: its count, then the strings. */
    private static void fields(NetWriter w, String... values) {
        w.writeInt(values.length).writeStrings(values);
    }

    static byte[] style(Store store, String category, int page, int size) {
        List<String> categories = new ArrayList<>();
        for (JsonObject b : store.rows("books")) {
            String c = b.get("category").getAsString();
            if (!categories.contains(c)) {
                categories.add(c);
            }
        }
        if (!category.isEmpty() && !categories.contains(category)) {
            return new NetWriter(2001, 10001, "no such category").toByteArray();
        }
        List<JsonObject> books = category.isEmpty() ? store.rows("books") : store.where("books", "category", category);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = (Math.max(page, 1) - 1) * Math.max(size, 1); i < Math.min(books.size(), Math.max(page, 1) * Math.max(size, 1)); i++) {
            rows.add(books.get(i));
        }
        NetWriter w = new NetWriter(2001);
        w.writeInt(1).recordBegin().writeStrings("2001", "zone").writeInt(600)
                .writeString(category.isEmpty() ? "Featured" : category).writeInt(categories.indexOf(category) + 2)
                .writeString("store");
        w.writeInt(rows.isEmpty() ? 2 : 3);
        // the category tabs (style 7)
        w.recordBegin();
        fields(w, "7", "Categories", "", "1", "", "", "", String.valueOf(categories.size()), "1", "1", "0", "", "tabs");
        w.writeInt(categories.size());
        for (String c : categories) {
            w.recordBegin();
            fields(w, "2", c, "/images/cover.png", "/zone/style?category=" + c, c, "", c.equals(category) ? "1" : "0");
            w.writeInt(0).recordEnd();
        }
        w.recordEnd();
        // the books of the page (style 4)
        w.recordBegin();
        fields(w, "4", "Books", "", "2", "More", "/zone/style?category=" + category + "&pi=" + (page + 1), "",
                String.valueOf(books.size()), "1", "0", "0", "", "books");
        w.writeInt(rows.size());
        for (JsonObject b : rows) {
            w.recordBegin();
            fields(w, b.get("cover").getAsString(), b.get("name").getAsString(), "", b.get("author").getAsString(),
                    b.get("intro").getAsString(), b.get("chapters").getAsString() + " chapters", "", b.get("words").getAsString(), "",
                    b.get("price").getAsInt() > 0 ? b.get("price").getAsString() : "free", "",
                    "ndaction:readbook(bookid=" + b.get("id").getAsString() + ")", b.get("id").getAsString(), "", "", "", "0", "0",
                    b.get("finished").getAsBoolean() ? "1" : "0", "0");
            w.writeInt(0).recordEnd();
        }
        w.recordEnd();
        // the comments on the page's first book (style 9), replies as children
        if (!rows.isEmpty()) {
            String bookId = rows.get(0).get("id").getAsString();
            List<JsonObject> comments = store.filter("comments", c -> bookId.equals(c.get("bookId").getAsString()) && !c.has("replyTo"));
            w.recordBegin();
            fields(w, "9", "Comments", "", "3", "", "", "", String.valueOf(comments.size()), "1", "0", "0", "", "comments");
            w.writeInt(comments.size());
            for (int i = 0; i < comments.size(); i++) {
                w.recordBegin();
                comment(w, store, comments.get(i), bookId);
                String id = comments.get(i).get("id").getAsString();
                List<JsonObject> replies = store.filter("comments", c -> c.has("replyTo") && id.equals(c.get("replyTo").getAsString()));
                w.writeInt(replies.size());
                for (JsonObject r : replies) {
                    w.recordBegin();
                    comment(w, store, r, bookId);
                    w.recordEnd();
                }
                w.recordEnd();
            }
            w.recordEnd();
        }
        w.writeString(rows.isEmpty() ? "tabs" : "books");
        w.recordEnd();
        return w.writeString("page " + page).toByteArray();
    }

    private static void comment(NetWriter w, Store store, JsonObject c, String bookId) {
        JsonObject user = store.find("users", "id", c.get("userId").getAsString());
        String name = user == null ? "" : user.get("name").getAsString();
        fields(w, "/images/avatar.png", "ndaction:readbook(bookid=" + bookId + ")", name, "", c.get("time").getAsString(), "",
                c.get("content").getAsString(), "", "5", c.get("likes").getAsString(), "0", "0", "0", "0", "", "", "3", "0", "0",
                c.get("id").getAsString(), c.get("id").getAsString());
    }

    static byte[] bottomAds(Store store) {
        String now = java.time.LocalDateTime.now().toString().replace('T', ' ');
        List<JsonObject> ads = store.filter("zone", r -> "ad".equals(r.get("kind").getAsString())
                && now.compareTo(r.get("end").getAsString()) <= 0);
        NetWriter w = new NetWriter(2008);
        w.writeInt(1).recordBegin().writeStrings("2008", "zone").writeInt(600).writeInt(ads.size());
        for (JsonObject ad : ads) {
            w.recordBegin().writeStrings(ad.get("img").getAsString(), ad.get("begin").getAsString(), ad.get("end").getAsString())
                    .writeInt(ad.get("duration").getAsInt()).writeString(ad.get("href").getAsString()).writeInt(ad.get("id").getAsInt())
                    .writeStrings(ad.get("content").getAsString(), ad.get("go").getAsString(), ad.get("cancel").getAsString())
                    .writeInt(ad.get("login").getAsInt()).writeString("").writeInt(ad.get("type").getAsInt())
                    .writeStrings(ad.get("go").getAsString(), ad.get("cancel").getAsString()).recordEnd();
        }
        return w.recordEnd().toByteArray();
    }

    static byte[] sale(Store store, boolean signedIn) {
        List<JsonObject> offers = signedIn ? store.where("zone", "kind", "sale") : new ArrayList<>();
        NetWriter w = new NetWriter(1011);
        w.writeInt(1).recordBegin().writeStrings("1011", "zone").writeInt(0).writeInt(offers.size());
        for (JsonObject o : offers) {
            w.recordBegin().writeStrings(o.get("name").getAsString(), o.get("value").getAsString(),
                    o.get("discount").getAsString(), o.get("href").getAsString()).recordEnd();
        }
        return w.writeInt(signedIn ? 1 : 2).recordEnd().toByteArray();
    }

    static byte[] personal(Store store, String sessionId) {
        JsonObject session = store.find("sessions", "session", sessionId);
        JsonObject user = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (user == null) {
            return new NetWriter(2004, 10001, "not signed in").toByteArray();
        }
        int coins = user.get("coins").getAsInt();
        boolean vip = user.get("vip").getAsBoolean();
        String id = user.get("id").getAsString();
        int comments = store.where("comments", "userId", id).size();
        NetWriter w = new NetWriter(2004);
        w.writeInt(1).recordBegin();
        w.writeStrings(user.get("phone").getAsString(), user.get("name").getAsString(), user.get("avatar").getAsString(),
                String.valueOf(1 + coins / 100), vip ? "1" : "0", "0", String.valueOf(coins), String.valueOf(coins), "0", "0",
                "temp1|comments|My comments|/images/avatar.png|/api/comments?userId=" + id, "", vip ? "" : "Become a VIP",
                vip ? "" : "/web/about.html", id, "", "", String.valueOf(comments), "");
        return w.recordEnd().toByteArray();
    }

    private static String value(Store store, String kind, String key) {
        for (JsonObject row : store.where("zone", "kind", kind)) {
            if (key.equals(row.get("key").getAsString())) {
                return row.get("value").getAsString();
            }
        }
        return "";
    }

    private static int intValue(Store store, String kind, String key) {
        String v = value(store, kind, key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** Writes count "key,value" slots, taking the next urls; empty slots when they run out. */
    private static void urlSlots(NetWriter w, List<JsonObject> urls, int count) {
        for (int i = 0; i < count; i++) {
            if (urls.isEmpty()) {
                w.writeString("");
            } else {
                JsonObject u = urls.remove(0);
                w.writeString(u.get("key").getAsString() + "," + u.get("value").getAsString());
            }
        }
    }

    static byte[] config(Store store) {
        List<JsonObject> urls = new ArrayList<>();
        String qaTips = "";
        String qaAction = "";
        for (JsonObject u : store.where("zone", "kind", "url")) {
            String key = u.get("key").getAsString();
            if ("qatipsurl".equals(key)) {
                qaTips = u.get("value").getAsString();
            } else if ("qandaction".equals(key)) {
                qaAction = u.get("value").getAsString();
            } else {
                urls.add(u);
            }
        }
        NetWriter w = new NetWriter(1001);
        w.writeInt(1).recordBegin().writeStrings("1001", "zone").writeInt(3600);
        urlSlots(w, urls, 8);
        for (String key : new String[] {"comment", "reward", "notes", "urge", "message", "rewardCoinMin"}) {
            w.writeInt(intValue(store, "limit", key));
        }
        Map<String, List<JsonObject>> frames = new LinkedHashMap<>();
        for (JsonObject tab : store.where("zone", "kind", "tab")) {
            frames.computeIfAbsent(tab.get("frame").getAsString(), k -> new ArrayList<>()).add(tab);
        }
        w.writeInt(frames.size());
        for (Map.Entry<String, List<JsonObject>> frame : frames.entrySet()) {
            w.recordBegin().writeString(frame.getKey()).writeInt(frame.getValue().size());
            for (JsonObject tab : frame.getValue()) {
                w.recordBegin().writeString(tab.get("title").getAsString()).writeInt(tab.get("tabId").getAsInt())
                        .writeString(tab.get("href").getAsString()).recordEnd();
            }
            w.recordEnd();
        }
        w.writeInt(0);
        urlSlots(w, urls, 7);
        w.writeInt(1);
        urlSlots(w, urls, 8);
        w.writeInt(intValue(store, "share", "coin")).writeInt(intValue(store, "share", "time"))
                .writeString(value(store, "share", "url"));
        urlSlots(w, urls, 1);
        w.writeString(value(store, "text", "bindMobileTips"));
        String today = LocalDate.now().toString();
        List<JsonObject> running = store.filter("zone", r -> "activity".equals(r.get("kind").getAsString())
                && r.get("begin").getAsString().compareTo(today) <= 0 && today.compareTo(r.get("end").getAsString()) <= 0);
        w.writeInt(running.size());
        for (JsonObject a : running) {
            w.recordBegin().writeInt(a.get("id").getAsInt()).writeStrings(a.get("bookId").getAsString(),
                    a.get("url").getAsString(), a.get("begin").getAsString(), a.get("end").getAsString()).recordEnd();
        }
        urlSlots(w, urls, 2);
        List<JsonObject> voices = store.where("zone", "kind", "voice");
        w.writeInt(voices.size());
        for (JsonObject v : voices) {
            w.recordBegin().writeStrings(v.get("name").getAsString(), v.get("icon").getAsString()).recordEnd();
        }
        w.writeString(qaTips).writeString(qaAction);
        return w.toByteArray();
    }

    static byte[] searchFilter(Store store, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return new NetWriter(5002, 10001, "no keyword").toByteArray();
        }
        List<JsonObject> books = store.filter("books", b -> b.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k)
                || b.get("author").getAsString().toLowerCase(Locale.ROOT).contains(k));
        Map<String, Integer> categories = new LinkedHashMap<>();
        int finished = 0;
        for (JsonObject b : books) {
            categories.merge(b.get("category").getAsString(), 1, Integer::sum);
            finished += b.get("finished").getAsBoolean() ? 1 : 0;
        }
        String base = "/api/search?keyword=" + keyword;
        NetWriter w = new NetWriter(5002);
        w.writeInt(1).recordBegin().writeStrings("5002", "zone").writeInt(0).writeInt(2);
        w.recordBegin().writeString("Category").writeInt(0).writeInt(0).writeInt(categories.size());
        for (Map.Entry<String, Integer> c : categories.entrySet()) {
            w.recordBegin().writeStrings(c.getKey(), String.valueOf(c.getValue()), base + "&category=" + c.getKey()).recordEnd();
        }
        w.writeString("1").recordEnd();
        w.recordBegin().writeString("Status").writeInt(0).writeInt(0).writeInt(2);
        w.recordBegin().writeStrings("Finished", String.valueOf(finished), base + "&finished=1").recordEnd();
        w.recordBegin().writeStrings("Ongoing", String.valueOf(books.size() - finished), base + "&finished=0").recordEnd();
        w.writeString("1").recordEnd();
        w.writeString(books.size() + " books found").recordEnd();
        return w.toByteArray();
    }
}
