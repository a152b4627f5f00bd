// Stand-in part: the book service (the app's HTTP server): the welfare tab (daily sign-in, sign
// tasks, draws, catch-up signs, reading tasks) and the gift box.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * The welfare tab of a signed-in user ("session"; 10001 when there is none), computed from the
 * "page" row of data/welfare_sign.json and the user's records kept in memory: "welfare_signs"
 * (userId, day yyyy-MM-dd), "welfare_assets" (userId, gift, coin), "welfare_task_receipts" (userId,
 * goal), "welfare_draws" (userId, days), "welfare_replenish" (userId, used), "reading_minutes"
 * (userId, minutes read today; tests add it), "read_task_receipts" (userId, level), "giftbox_rounds"
 * (userId, source, start: epoch ms of the round's start).
 * <ul>
 * <li>/api/welfare/sign/info: the page: assets, sign_info (is_sign today, today 1..7 Monday first,
 * sign_count this week, replenish_days = missed days this week, sign_task with status 1 not
 * reached, 2 to receive, 3 received), draw_list (per day: signType 1 signed, 0 missed (may be made
 * up), -1 today or later; drawStatus 1 drawn), banners, marquee, tasks (the reading task with its
 * levels: userState 1 not reached, 3 reached, 4 received; progress.level = first reached one);</li>
 * <li>/api/welfare/sign/do: signs today (once; 1 "already signed"), gives sign_gift coupons; answers
 * the sign_info with sign.success (intro with the coupons, extraIntro, book_list);</li>
 * <li>/api/welfare/sign/task: receives the first sign task reached and not received ({"goal",
 * "bonus"} coupons; 1 "nothing to receive");</li>
 * <li>/api/welfare/sign/draw?days=d: the gold of day d (signed, a gold day, not drawn; else 1);</li>
 * <li>/api/welfare/sign/replenish/info and /replenish: the catch-up signs left ("num") and making up
 * the missed days with them ({"days"}; 1 when none can be made up);</li>
 * <li>/api/welfare/task/receive?taskid=&amp;taskuniq=: receives the reading task's reached level
 * (message "N gold coins received"; 1 when no level is reached);</li>
 * <li>/api/giftbox/scan?source=: the gift box (icon, cd seconds left of the round, setCd ms); the
 * first scan starts a round; /api/giftbox/open?source=: when the round is over, gives its coins and
 * coupons, starts the next round and answers treasure_chest and window; 1 "not yet" before.</li>
 * </ul>
 * The daily sign-in page (the same records):
 * <ul>
 * <li>/api/sign/page: signs today when not done yet and answers the page: sign (status 0 signed by
 * this request, 1 before; count this week, cumulative_count, total_amount = a sign's coupons,
 * my_total_gift/gold_coin, this/last_week_forget_day_num, draw_list, user_sign_draw_info = the
 * reward levels of the sign tasks' goals, success), task (the sign tasks), recommend (the banners),
 * ad (the reward-video offer with its sign_time);</li>
 * <li>/api/sign/task: receives the reached sign task, answering the gifts as the gift list shows them
 * (title, items);</li>
 * <li>/api/sign/prize?days=d: the prize of the level d (reached and not drawn: {"prize"}; else 1);</li>
 * <li>/api/sign/video?sign_ad_num=&amp;sign_ad_type=&amp;signare=: the video bonus, once a day, when
 * signare is the upper-case MD5 hex of "sign_ad_num=..&amp;sign_ad_type=..&amp;sign_time=..&amp;uid=..
 * &amp;sercet=" + the placeholder secret (as the app signs it): {"status": 1}, else {"status": 0}.</li>
 * </ul>
 * Images and links of the page are made absolute with this server's address.
 */
public class WelfareSign implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/welfare/sign/", "/api/welfare/task/", "/api/giftbox/", "/api/sign/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (session == null) {
            ex.fail(10001, "not signed in");
            return;
        }
        String user = session.get("userId").getAsString();
        JsonObject page = store.find("welfare_sign", "id", "page");
        switch (ex.path()) {
            case "/api/welfare/sign/info":
                ex.ok(page(ex, store, page, user));
                break;
            case "/api/welfare/sign/do":
                sign(ex, store, page, user);
                break;
            case "/api/welfare/sign/task":
                receiveSignTask(ex, store, page, user);
                break;
            case "/api/welfare/sign/draw":
                draw(ex, store, page, user);
                break;
            case "/api/welfare/sign/replenish/info":
                ex.ok(replenishInfo(ex, store, page, user));
                break;
            case "/api/welfare/sign/replenish":
                replenish(ex, store, page, user);
                break;
            case "/api/welfare/task/receive":
                receiveReadTask(ex, store, page, user);
                break;
            case "/api/sign/page":
                signPage(ex, store, page, user);
                break;
            case "/api/sign/task":
                receiveSignTaskGifts(ex, store, page, user);
                break;
            case "/api/sign/prize":
                drawPrize(ex, store, page, user);
                break;
            case "/api/sign/video":
                videoBonus(ex, store, page, user);
                break;
            case "/api/giftbox/scan":
                ex.ok(box(ex, page, round(store, user, ex.param("source", ""))));
                break;
            case "/api/giftbox/open":
                openBox(ex, store, page, user);
                break;
            default:
                ex.notFound();
        }
    }

    // ---- sign-in ----

    /** The day a test sets (its own call, undone in its @After), or null: the service's day is then the real one. */
    public static volatile LocalDate testDay;

    private static LocalDate today() {
        LocalDate day = testDay;
        return day != null ? day : LocalDate.now();
    }

    private static LocalDate monday() {
        return today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    private static boolean signed(Store store, String user, LocalDate day) {
        return !store.filter("welfare_signs", r -> r.get("userId").getAsString().equals(user)
                && r.get("day").getAsString().equals(day.toString())).isEmpty();
    }

    private static int signCount(Store store, String user) {
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (signed(store, user, monday().plusDays(i))) {
                count++;
            }
        }
        return count;
    }

    private static int missedDays(Store store, String user) {
        int missed = 0;
        for (LocalDate d = monday(); d.isBefore(today()); d = d.plusDays(1)) {
            if (!signed(store, user, d)) {
                missed++;
            }
        }
        return missed;
    }

    private static JsonObject assets(Store store, String user) {
        JsonObject row = store.find("welfare_assets", "userId", user);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", user);
            row.addProperty("gift", 0);
            row.addProperty("coin", 0);
            store.add("welfare_assets", row);
        }
        return row;
    }

    static void give(Store store, String user, String kind, int amount) {
        JsonObject row = assets(store, user);
        row.addProperty(kind, row.get(kind).getAsInt() + amount);
    }

    private static boolean received(Store store, String table, String user, String field, int value) {
        return !store.filter(table, r -> r.get("userId").getAsString().equals(user)
                && r.get(field).getAsInt() == value).isEmpty();
    }

    private static JsonObject signInfo(Store store, JsonObject page, String user) {
        int count = signCount(store, user);
        JsonObject info = new JsonObject();
        info.addProperty("is_sign", signed(store, user, today()) ? 1 : 0);
        info.addProperty("today", today().getDayOfWeek().getValue());
        info.addProperty("sign_count", count);
        info.addProperty("replenish_days", missedDays(store, user));
        JsonArray tasks = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("sign_tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            int goal = task.get("goal").getAsInt();
            task.addProperty("status", received(store, "welfare_task_receipts", user, "goal", goal) ? 3 : count >= goal ? 2 : 1);
            tasks.add(task);
        }
        info.add("sign_task", tasks);
        return info;
    }

    private static JsonObject page(Exchange ex, Store store, JsonObject page, String user) {
        JsonObject data = new JsonObject();
        for (String key : new String[] {"title", "bottom_tip", "marquee"}) {
            data.add(key, page.get(key));
        }
        data.addProperty("sign_gif", ex.baseUrl() + page.get("sign_gif").getAsString());
        JsonObject config = page.getAsJsonObject("config").deepCopy();
        absolute(ex, config, "img");
        absolute(ex, config, "url");
        data.add("config", config);
        for (String key : new String[] {"left_banner", "right_banner", "welfare_banner"}) {
            JsonArray banners = page.getAsJsonArray(key).deepCopy();
            for (JsonElement b : banners) {
                absolute(ex, b.getAsJsonObject(), "img");
                absolute(ex, b.getAsJsonObject(), "oriLink");
            }
            data.add(key, banners);
        }
        JsonObject assets = assets(store, user);
        JsonObject assetInfo = new JsonObject();
        assetInfo.add("gift", asset(assets.get("gift").getAsInt(), "Gift coupons"));
        assetInfo.add("coin", asset(assets.get("coin").getAsInt(), "Gold coins"));
        assetInfo.add("cash", asset(0, "Cash"));
        data.add("asset_info", assetInfo);
        data.add("sign_info", signInfo(store, page, user));
        JsonArray draws = new JsonArray();
        JsonArray days = page.getAsJsonArray("days");
        for (int i = 0; i < days.size(); i++) {
            LocalDate day = monday().plusDays(i);
            JsonObject item = new JsonObject();
            item.addProperty("imgType", days.get(i).getAsJsonObject().get("imgType").getAsInt());
            item.addProperty("needDays", i + 1);
            item.addProperty("signType", signed(store, user, day) ? 1 : day.isBefore(today()) ? 0 : -1);
            item.addProperty("drawStatus", received(store, "welfare_draws", user, "days", i + 1) ? 1 : 0);
            draws.add(item);
        }
        data.add("draw_list", draws);
        JsonArray tasks = new JsonArray();
        tasks.add(readTask(ex.baseUrl(), store, page, user));
        data.add("tasks", tasks);
        return data;
    }

    private static JsonObject asset(int value, String text) {
        JsonObject asset = new JsonObject();
        asset.addProperty("value", value);
        asset.addProperty("label", "");
        asset.addProperty("text", text);
        return asset;
    }

    private static void absolute(Exchange ex, JsonObject object, String key) {
        if (object.has(key) && object.get(key).getAsString().startsWith("/")) {
            object.addProperty(key, ex.baseUrl() + object.get(key).getAsString());
        }
    }

    private static void sign(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        if (signed(store, user, today())) {
            ex.fail(1, "already signed");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user);
        row.addProperty("day", today().toString());
        store.add("welfare_signs", row);
        int gift = page.get("sign_gift").getAsInt();
        give(store, user, "gift", gift);
        JsonObject info = signInfo(store, page, user);
        JsonObject template = page.getAsJsonObject("success");
        JsonObject success = new JsonObject();
        success.addProperty("intro", String.format(template.get("intro").getAsString(), gift));
        JsonObject extra = template.getAsJsonObject("extraIntro").deepCopy();
        absolute(ex, extra, "url");
        success.add("extraIntro", extra);
        JsonArray books = new JsonArray();
        for (JsonElement id : template.getAsJsonArray("books")) {
            JsonObject book = store.find("books", "id", id.getAsString());
            if (book != null) {
                JsonObject item = new JsonObject();
                item.addProperty("bookid", book.get("id").getAsString());
                item.addProperty("bookname", book.get("name").getAsString());
                item.addProperty("authorname", book.get("author").getAsString());
                item.addProperty("frontcover", ex.baseUrl() + book.get("cover").getAsString());
                books.add(item);
            }
        }
        success.add("book_list", books);
        JsonObject sign = new JsonObject();
        sign.add("success", success);
        info.add("sign", sign);
        ex.ok(info);
    }

    private static void receiveSignTask(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        for (JsonElement e : signInfo(store, page, user).getAsJsonArray("sign_task")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("status").getAsInt() == 2) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                row.addProperty("goal", task.get("goal").getAsInt());
                store.add("welfare_task_receipts", row);
                give(store, user, "gift", task.get("bonus").getAsInt());
                JsonObject data = new JsonObject();
                data.addProperty("goal", task.get("goal").getAsInt());
                data.addProperty("bonus", task.get("bonus").getAsInt());
                ex.ok(data);
                return;
            }
        }
        ex.fail(1, "nothing to receive");
    }

    private static void draw(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        int days = ex.intParam("days", 0);
        JsonArray list = page.getAsJsonArray("days");
        if (days < 1 || days > list.size() || !signed(store, user, monday().plusDays(days - 1))
                || !list.get(days - 1).getAsJsonObject().has("gold") || received(store, "welfare_draws", user, "days", days)) {
            ex.fail(1, "cannot draw");
            return;
        }
        int gold = list.get(days - 1).getAsJsonObject().get("gold").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("userId", user);
        row.addProperty("days", days);
        store.add("welfare_draws", row);
        give(store, user, "coin", gold);
        JsonObject data = new JsonObject();
        data.addProperty("gold", gold);
        ex.ok(data);
    }

    private static int replenishLeft(Store store, JsonObject page, String user) {
        JsonObject used = store.find("welfare_replenish", "userId", user);
        return page.getAsJsonObject("replenish").get("chances").getAsInt() - (used == null ? 0 : used.get("used").getAsInt());
    }

    private static JsonObject replenishInfo(Exchange ex, Store store, JsonObject page, String user) {
        JsonObject config = page.getAsJsonObject("replenish");
        JsonObject data = new JsonObject();
        data.addProperty("num", replenishLeft(store, page, user));
        data.add("gift_amount", config.get("gift_amount"));
        data.add("gold_coin_amount", config.get("gold_coin_amount"));
        data.addProperty("url", ex.baseUrl() + config.get("url").getAsString());
        JsonArray list = config.getAsJsonArray("list").deepCopy();
        for (JsonElement item : list) {
            item.getAsJsonObject().addProperty("status", 0);
            absolute(ex, item.getAsJsonObject(), "url");
        }
        data.add("list", list);
        return data;
    }

    private static void replenish(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        int left = replenishLeft(store, page, user);
        int made = 0;
        JsonObject config = page.getAsJsonObject("replenish");
        for (LocalDate d = monday(); d.isBefore(today()) && made < left; d = d.plusDays(1)) {
            if (!signed(store, user, d)) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                row.addProperty("day", d.toString());
                store.add("welfare_signs", row);
                give(store, user, "gift", config.get("gift_amount").getAsInt());
                give(store, user, "coin", config.get("gold_coin_amount").getAsInt());
                made++;
            }
        }
        if (made == 0) {
            ex.fail(1, "no day to make up");
            return;
        }
        JsonObject used = store.find("welfare_replenish", "userId", user);
        if (used == null) {
            used = new JsonObject();
            used.addProperty("userId", user);
            used.addProperty("used", 0);
            store.add("welfare_replenish", used);
        }
        used.addProperty("used", used.get("used").getAsInt() + made);
        JsonObject data = new JsonObject();
        data.addProperty("days", made);
        ex.ok(data);
    }

    // ---- the reading task ----

    private static int minutes(Store store, String user) {
        JsonObject row = store.find("reading_minutes", "userId", user);
        return row == null ? 0 : row.get("minutes").getAsInt();
    }

    private static JsonObject readTask(String baseUrl, Store store, JsonObject page, String user) {
        JsonObject config = page.getAsJsonObject("read_task");
        JsonObject base = new JsonObject();
        for (String key : new String[] {"taskid", "taskuniq", "title", "introduce"}) {
            base.add(key, config.get(key));
        }
        base.addProperty("readProtocol", baseUrl + config.get("readProtocol").getAsString());
        int minutes = minutes(store, user);
        int level = 0;
        JsonArray levels = new JsonArray();
        for (JsonElement e : config.getAsJsonArray("levels")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            int l = item.get("level").getAsInt();
            int state = received(store, "read_task_receipts", user, "level", l) ? 4 : minutes >= item.get("goal").getAsInt() ? 3 : 1;
            if (state == 3 && level == 0) {
                level = l;
            }
            item.addProperty("userState", state);
            levels.add(item);
        }
        JsonObject progress = new JsonObject();
        progress.addProperty("current", minutes);
        progress.addProperty("level", level);
        JsonObject task = new JsonObject();
        task.add("base", base);
        task.add("progress", progress);
        task.add("taskLevels", levels);
        JsonArray list = new JsonArray();
        list.add(task);
        JsonObject tasks = new JsonObject();
        tasks.add("list", list);
        return tasks;
    }

    private static void receiveReadTask(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        JsonObject config = page.getAsJsonObject("read_task");
        if (ex.intParam("taskid", 0) != config.get("taskid").getAsInt()) {
            ex.fail(1, "no such task");
            return;
        }
        JsonObject task = readTask(ex.baseUrl(), store, page, user).getAsJsonArray("list").get(0).getAsJsonObject();
        int level = task.getAsJsonObject("progress").get("level").getAsInt();
        for (JsonElement e : task.getAsJsonArray("taskLevels")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("level").getAsInt() == level) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                row.addProperty("level", level);
                store.add("read_task_receipts", row);
                int coins = item.has("goldCoin") ? item.get("goldCoin").getAsInt() : 0;
                int gift = item.has("gift") ? item.get("gift").getAsInt() : 0;
                give(store, user, "coin", coins);
                give(store, user, "gift", gift);
                ex.envelope(0, coins > 0 ? coins + " gold coins received" : gift + " gift coupons received", null);
                return;
            }
        }
        ex.fail(1, "no level reached");
    }

    // ---- the daily sign-in page ----

    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    private static void signPage(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        boolean now = !signed(store, user, today());
        int gift = page.get("sign_gift").getAsInt();
        if (now) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", user);
            row.addProperty("day", today().toString());
            store.add("welfare_signs", row);
            give(store, user, "gift", gift);
        }
        int count = signCount(store, user);
        JsonObject assets = assets(store, user);
        JsonObject sign = new JsonObject();
        sign.addProperty("status", now ? 0 : 1);
        sign.addProperty("count", count);
        sign.addProperty("cumulative_count", store.where("welfare_signs", "userId", user).size());
        sign.addProperty("total_amount", gift);
        sign.addProperty("gold_coin_amount", 0);
        sign.addProperty("my_total_gift", assets.get("gift").getAsInt());
        sign.addProperty("my_total_gold_coin", assets.get("coin").getAsInt());
        sign.addProperty("this_week_forget_day_num", missedDays(store, user));
        int lastWeek = 0;
        for (int i = 7; i > 0; i--) {
            if (!signed(store, user, monday().minusDays(i))) {
                lastWeek++;
            }
        }
        sign.addProperty("last_week_forget_day_num", lastWeek);
        JsonArray draws = new JsonArray();
        JsonArray days = page.getAsJsonArray("days");
        for (int i = 0; i < days.size(); i++) {
            LocalDate day = monday().plusDays(i);
            JsonObject item = new JsonObject();
            item.addProperty("img_type", days.get(i).getAsJsonObject().get("imgType").getAsInt());
            item.addProperty("sign_type", signed(store, user, day) ? 1 : day.isBefore(today()) ? 0 : -1);
            item.addProperty("ext_gold_coin", 0);
            draws.add(item);
        }
        sign.add("draw_list", draws);
        JsonArray levels = new JsonArray();
        JsonArray tasks = new JsonArray();
        for (JsonElement e : signInfo(store, page, user).getAsJsonArray("sign_task")) {
            JsonObject task = e.getAsJsonObject();
            int goal = task.get("goal").getAsInt();
            boolean drawn = received(store, "welfare_prizes", user, "days", goal);
            if (!drawn) {
                JsonObject level = new JsonObject();
                level.addProperty("need_days", goal);
                level.addProperty("done_days", Math.min(count, goal));
                level.addProperty("recommendation", "Sign in " + goal + " days to draw a prize");
                level.addProperty("date", "");
                levels.add(level);
            }
            JsonObject item = new JsonObject();
            item.addProperty("goal", goal);
            item.addProperty("bonus", task.get("bonus").getAsInt());
            item.addProperty("status", task.get("status").getAsInt());
            item.addProperty("ext_gold_coin", task.has("extGoldCoin") ? task.get("extGoldCoin").getAsInt() : 0);
            tasks.add(item);
        }
        sign.add("user_sign_draw_info", levels);
        JsonObject template = page.getAsJsonObject("success");
        JsonObject success = new JsonObject();
        success.addProperty("intro", String.format(template.get("intro").getAsString(), gift));
        success.add("extra_intro", template.getAsJsonObject("extraIntro").get("text"));
        JsonArray books = new JsonArray();
        for (JsonElement id : template.getAsJsonArray("books")) {
            JsonObject book = store.find("books", "id", id.getAsString());
            if (book != null) {
                JsonObject item = new JsonObject();
                item.addProperty("bookid", book.get("id").getAsString());
                item.addProperty("bookname", book.get("name").getAsString());
                item.addProperty("frontcover", ex.baseUrl() + book.get("cover").getAsString());
                books.add(item);
            }
        }
        success.add("book_list", books);
        sign.add("success", success);
        JsonObject data = new JsonObject();
        data.add("sign", sign);
        data.add("task", tasks);
        JsonObject recommend = new JsonObject();
        String[][] parts = {{"top", "left_banner"}, {"middle", "right_banner"}, {"bottom", "welfare_banner"}};
        for (String[] part : parts) {
            JsonArray list = page.getAsJsonArray(part[1]).deepCopy();
            for (JsonElement b : list) {
                absolute(ex, b.getAsJsonObject(), "img");
                absolute(ex, b.getAsJsonObject(), "oriLink");
            }
            recommend.add(part[0], list);
        }
        data.add("recommend", recommend);
        JsonObject ad = page.getAsJsonObject("sign_ad").deepCopy();
        absolute(ex, ad, "url");
        absolute(ex, ad, "url_v86");
        ad.addProperty("sign_time", adRound(store, user).get("sign_time").getAsLong());
        data.add("ad", ad);
        ex.ok(data);
    }

    private static void receiveSignTaskGifts(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        for (JsonElement e : signInfo(store, page, user).getAsJsonArray("sign_task")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("status").getAsInt() == 2) {
                int bonus = task.get("bonus").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                row.addProperty("goal", task.get("goal").getAsInt());
                store.add("welfare_task_receipts", row);
                give(store, user, "gift", bonus);
                JsonObject item = new JsonObject();
                item.addProperty("window_type", "COUPON");
                item.addProperty("title", bonus + " gift coupons");
                item.addProperty("desc", "For signing in " + task.get("goal").getAsInt() + " days");
                item.addProperty("type_value", String.valueOf(bonus));
                JsonArray items = new JsonArray();
                items.add(item);
                JsonObject gifts = new JsonObject();
                gifts.addProperty("title", "Sign task reward");
                gifts.add("items", items);
                ex.ok(gifts);
                return;
            }
        }
        ex.fail(1, "nothing to receive");
    }

    private static void drawPrize(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        int days = ex.intParam("days", 0);
        if (days <= 0 || signCount(store, user) < days || received(store, "welfare_prizes", user, "days", days)) {
            ex.fail(1, "no prize to draw");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user);
        row.addProperty("days", days);
        store.add("welfare_prizes", row);
        int coins = days * 10;
        give(store, user, "coin", coins);
        JsonObject data = new JsonObject();
        data.addProperty("prize", coins + " gold coins");
        ex.ok(data);
    }

    private static JsonObject adRound(Store store, String user) {
        JsonObject row = store.find("sign_ads", "userId", user);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", user);
            row.addProperty("sign_time", System.currentTimeMillis() / 1000);
            row.addProperty("received", "");
            store.add("sign_ads", row);
        }
        return row;
    }

    private static void videoBonus(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        JsonObject ad = page.getAsJsonObject("sign_ad");
        JsonObject round = adRound(store, user);
        String expected = md5("sign_ad_num=" + ad.get("sign_ad_num").getAsInt() + "&sign_ad_type=" + ad.get("sign_ad_type").getAsInt()
                + "&sign_time=" + round.get("sign_time").getAsLong() + "&uid=" + user + "&sercet=" + SIGN_SECRET).toUpperCase();
        JsonObject data = new JsonObject();
        boolean ok = expected.equals(ex.param("signare", ""))
                && String.valueOf(ad.get("sign_ad_num").getAsInt()).equals(ex.param("sign_ad_num", ""))
                && !today().toString().equals(round.get("received").getAsString());
        if (ok) {
            round.addProperty("received", today().toString());
            give(store, user, "gift", ad.get("sign_ad_num").getAsInt());
        }
        data.addProperty("status", ok ? 1 : 0);
        ex.ok(data);
    }

    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the gift box ----

    private static JsonObject round(Store store, String user, String source) {
        for (JsonObject row : store.where("giftbox_rounds", "userId", user)) {
            if (row.get("source").getAsString().equals(source)) {
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user);
        row.addProperty("source", source);
        row.addProperty("start", System.currentTimeMillis());
        return store.add("giftbox_rounds", row);
    }

    private static int secondsLeft(JsonObject box, JsonObject round) {
        long left = round.get("start").getAsLong() + box.get("setCd").getAsLong() - System.currentTimeMillis();
        return (int) Math.max(0, (left + 999) / 1000);
    }

    private static JsonObject box(Exchange ex, JsonObject page, JsonObject round) {
        JsonObject config = page.getAsJsonObject("gift_box");
        JsonObject box = new JsonObject();
        box.addProperty("icon", ex.baseUrl() + config.get("icon").getAsString());
        box.addProperty("cd", secondsLeft(config, round));
        box.add("setCd", config.get("setCd"));
        return box;
    }

    private static void openBox(Exchange ex, Store store, JsonObject page, String user) throws IOException {
        JsonObject config = page.getAsJsonObject("gift_box");
        JsonObject round = round(store, user, ex.param("source", ""));
        if (secondsLeft(config, round) > 0) {
            ex.fail(1, "not yet");
            return;
        }
        give(store, user, "coin", config.get("gold_coin").getAsInt());
        give(store, user, "gift", config.get("gift_coupon").getAsInt());
        round.addProperty("start", System.currentTimeMillis());
        JsonObject window = new JsonObject();
        window.add("gold_coin", config.get("gold_coin"));
        window.add("gift_coupon", config.get("gift_coupon"));
        window.addProperty("icon", ex.baseUrl() + config.get("icon").getAsString());
        window.add("button", config.get("button"));
        window.addProperty("link", ex.baseUrl() + config.get("link").getAsString());
        JsonObject data = new JsonObject();
        data.add("treasure_chest", box(ex, page, round));
        data.add("window", window);
        ex.ok(data);
    }
}
