// Stand-in part: the book service (the app's HTTP server): users' home pages.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Users' home pages, in the common envelope. A request of a signed-in user carries "session" (see
 * Account); an empty uid means the signed-in user.
 * <ul>
 * <li>/api/user/bio?bio=..: sets the signed-in user's bio (the account's "bio"); code 1 for an
 * empty bio, 10001 when not signed in;</li>
 * <li>/api/user/recent?uid=..: the books the user read, newest first, from data/user_reading.json
 * ({"isShow": 0 when the user hides them, "booksInfo": [{bookId, bookName, bookCover, bookType}]});
 * code 2 for an unknown user;</li>
 * <li>/api/user/home?uid=..: the user's profile {"userInfo": {nick, pic, gender, bio, readTime (half an
 * hour for each book read, in seconds), vip10, follower, follow, followStatus}}; followStatus is the
 * signed-in viewer's: 1 follows the user, 2 they follow each other, 0 otherwise;</li>
 * <li>/api/user/comments?uid=..&amp;page=&amp;size=: a page of the user's comments, newest first, as the
 * comment pages write them ({count, book_comment_list});</li>
 * <li>/api/user/follow?uid=.., /api/user/unfollow?uid=..: the signed-in user follows (answers
 * {"followStatus"}) or stops following uid, in data/follows.json ({from, to}; a stopped one has
 * "removed"); code 2 for an unknown user, 3 for oneself, 10001 when not signed in;</li>
 * <li>/api/user/follows?uid=..&amp;page=&amp;size=, /api/user/fans?uid=..: a page of the users uid
 * follows ({count, followList}) or who follow uid ({count, fansList}), each {memberUid, nick, pic,
 * gender, bio, vip, followStatus} (the viewer's state towards them; 99 the viewer).</li>
 * </ul>
 */
public class UserHomes implements Area {

    static final int NOT_SIGNED_IN = 10001;

    @Override
    public String[] paths() {
        return new String[] {"/api/user/bio", "/api/user/recent", "/api/user/home", "/api/user/comments",
            "/api/user/follow", "/api/user/unfollow", "/api/user/follows", "/api/user/fans"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/api/user/bio": {
                JsonObject me = signedIn(ex, store);
                if (me == null) {
                    ex.fail(NOT_SIGNED_IN, "Not signed in");
                    return;
                }
                String bio = ex.param("bio", "").trim();
                if (bio.isEmpty()) {
                    ex.fail(1, "empty bio");
                    return;
                }
                account(store, me).addProperty("bio", bio);
                ex.ok(new JsonObject());
                break;
            }
            case "/api/user/recent": {
                JsonObject user = user(ex, store);
                if (user == null) {
                    return;
                }
                String id = user.get("id").getAsString();
                List<JsonObject> read = store.where("user_reading", "userId", id);
                read.sort(Comparator.comparingLong((JsonObject r) -> r.get("time").getAsLong()).reversed());
                JsonArray books = new JsonArray();
                boolean hidden = false;
                for (JsonObject r : read) {
                    hidden |= r.has("hidden") && r.get("hidden").getAsBoolean();
                    JsonObject book = store.find("books", "id", r.get("bookId").getAsString());
                    if (book != null) {
                        JsonObject b = new JsonObject();
                        b.addProperty("bookId", book.get("id").getAsString());
                        b.addProperty("bookName", book.get("name").getAsString());
                        b.addProperty("bookCover", ex.baseUrl() + book.get("cover").getAsString());
                        b.addProperty("bookType", 1);
                        books.add(b);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("isShow", hidden ? 0 : 1);
                data.add("booksInfo", books);
                ex.ok(data);
                break;
            }
            case "/api/user/home": {
                JsonObject user = user(ex, store);
                if (user != null) {
                    JsonObject data = new JsonObject();
                    data.add("userInfo", profile(ex, store, user, signedIn(ex, store)));
                    ex.ok(data);
                }
                break;
            }
            case "/api/user/comments": {
                JsonObject user = user(ex, store);
                if (user == null) {
                    return;
                }
                JsonObject viewer = signedIn(ex, store);
                List<JsonObject> rows = store.filter("comments", c -> c.get("userId").getAsString().equals(user.get("id").getAsString())
                        && !c.has("replyTo") && !c.has("deleted"));
                rows.sort(Comparator.comparing((JsonObject c) -> c.get("time").getAsString()).reversed());
                int page = Math.max(1, ex.intParam("page", 1));
                int size = Math.max(1, ex.intParam("size", 10));
                JsonArray list = new JsonArray();
                for (JsonObject c : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) {
                    list.add(CommentPages.commentJson(store, c, viewer == null ? null : viewer.get("id").getAsString()));
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", rows.size());
                data.add("book_comment_list", list);
                ex.ok(data);
                break;
            }
            case "/api/user/follow":
            case "/api/user/unfollow": {
                JsonObject me = signedIn(ex, store);
                if (me == null) {
                    ex.fail(NOT_SIGNED_IN, "Not signed in");
                    return;
                }
                JsonObject other = store.find("users", "id", ex.param("uid", ""));
                if (other == null) {
                    ex.fail(2, "no such user");
                    return;
                }
                String from = me.get("id").getAsString();
                String to = other.get("id").getAsString();
                if (from.equals(to)) {
                    ex.fail(3, "that is you");
                    return;
                }
                JsonObject row = follow(store, from, to);
                boolean follow = ex.path().equals("/api/user/follow");
                if (follow && row == null) {
                    row = new JsonObject();
                    row.addProperty("from", from);
                    row.addProperty("to", to);
                    store.add("follows", row);
                } else if (!follow && row != null) {
                    row.addProperty("removed", true);
                }
                JsonObject data = new JsonObject();
                data.addProperty("followStatus", state(store, from, to));
                ex.ok(data);
                break;
            }
            case "/api/user/follows":
            case "/api/user/fans": {
                JsonObject user = user(ex, store);
                if (user == null) {
                    return;
                }
                boolean fans = ex.path().equals("/api/user/fans");
                String id = user.get("id").getAsString();
                List<JsonObject> rows = store.filter("follows", f -> !f.has("removed")
                        && f.get(fans ? "to" : "from").getAsString().equals(id));
                JsonObject viewer = signedIn(ex, store);
                String viewerId = viewer == null ? null : viewer.get("id").getAsString();
                int page = Math.max(1, ex.intParam("page", 1));
                int size = Math.max(1, ex.intParam("size", 20));
                JsonArray list = new JsonArray();
                for (JsonObject f : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) {
                    JsonObject member = store.find("users", "id", f.get(fans ? "from" : "to").getAsString());
                    if (member == null) {
                        continue;
                    }
                    String memberId = member.get("id").getAsString();
                    JsonObject m = new JsonObject();
                    m.addProperty("memberUid", memberId);
                    m.addProperty("nick", member.get("name").getAsString());
                    m.addProperty("pic", ex.baseUrl() + member.get("avatar").getAsString());
                    JsonObject account = account(store, member);
                    m.addProperty("gender", account.has("sex") ? account.get("sex").getAsString() : "0");
                    m.addProperty("bio", account.has("bio") ? account.get("bio").getAsString() : "");
                    m.addProperty("vip", member.has("vip") && member.get("vip").getAsBoolean() ? 1 : 0);
                    m.addProperty("followStatus", viewerId == null ? 0 : memberId.equals(viewerId) ? 99 : state(store, viewerId, memberId));
                    list.add(m);
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", rows.size());
                data.add(fans ? "fansList" : "followList", list);
                ex.ok(data);
                break;
            }
            default:
                ex.notFound();
        }
    }

    private static JsonObject profile(Exchange ex, Store store, JsonObject user, JsonObject viewer) {
        String id = user.get("id").getAsString();
        JsonObject account = account(store, user);
        int sex = account.has("sex") ? account.get("sex").getAsInt() : 0;
        JsonObject p = new JsonObject();
        p.addProperty("nick", user.get("name").getAsString());
        p.addProperty("pic", ex.baseUrl() + user.get("avatar").getAsString());
        p.addProperty("gender", sex == 0 ? "" : String.valueOf(sex));
        p.addProperty("bio", account.has("bio") ? account.get("bio").getAsString() : "");
        p.addProperty("readTime", store.where("user_reading", "userId", id).size() * 1800L);
        p.addProperty("vip10", user.has("vip") && user.get("vip").getAsBoolean() ? 1 : 0);
        p.addProperty("follower", store.filter("follows", f -> !f.has("removed") && f.get("to").getAsString().equals(id)).size());
        p.addProperty("follow", store.filter("follows", f -> !f.has("removed") && f.get("from").getAsString().equals(id)).size());
        p.addProperty("followStatus", viewer == null ? 0 : state(store, viewer.get("id").getAsString(), id));
        return p;
    }

    /** The follow of from to (not removed), or null. */
    private static JsonObject follow(Store store, String from, String to) {
        List<JsonObject> rows = store.filter("follows", f -> !f.has("removed") && f.get("from").getAsString().equals(from)
                && f.get("to").getAsString().equals(to));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** 0 from does not follow to, 1 follows, 2 they follow each other. */
    private static int state(Store store, String from, String to) {
        return follow(store, from, to) == null ? 0 : follow(store, to, from) == null ? 1 : 2;
    }

    /** The user of the request's session, or null. */
    static JsonObject signedIn(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    /** The user named by uid, else the signed-in one; answers the failure and gives null otherwise. */
    static JsonObject user(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        if (uid.isEmpty()) {
            JsonObject me = signedIn(ex, store);
            if (me == null) {
                ex.fail(NOT_SIGNED_IN, "Not signed in");
            }
            return me;
        }
        JsonObject user = store.find("users", "id", uid);
        if (user == null) {
            ex.fail(2, "no such user");
        }
        return user;
    }

    /** The account row of the user (see Account), made when missing. */
    static JsonObject account(Store store, JsonObject user) {
        String id = user.get("id").getAsString();
        JsonObject account = store.find("accounts", "userId", id);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", id);
            account.addProperty("youngModel", 0);
            store.add("accounts", account);
        }
        return account;
    }
}
