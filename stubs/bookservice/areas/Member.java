// Stand-in part: the book service (the app's HTTP server): the VIP purchase page.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The VIP cards on sale (data/vip_cards.json: id, titles, price in cents, payType 2 = auto-renew
 * signing) and their purchase. The signed-in user is the request's session; his coins are the
 * payment area's wallet ("wallets", a coin is 0.10 yuan, 10 cents); VIP memberships are kept in
 * memory ("members": userId, cardId). Nothing is paid in cash here: a cash order ("member_orders")
 * stays unpaid unless a test marks it "paid", and no auto-renew signing goes through.
 * <ul>
 * <li>/api/member/cards: the cards, vipStatus 1 on every card once the user is a member, and the
 * recommended books (the first four priced books of data/books.json);</li>
 * <li>/api/member/dialog?cardid=..: the purchase dialog (10001 without a session, 1 for no such
 * card): price, the coin balance in cents, what deducting it leaves, whether the coins alone are
 * enough;</li>
 * <li>/api/member/order?cardid=&amp;price=&amp;pmprice=&amp;channel=&amp;paytype=..: channel 2 pays
 * with coins alone (10004 when they are short; pay_status 1, the user is a member), channel 0/1 places
 * a cash order for price (pay_status 0, Alipay's order text and WeChat's request fields);</li>
 * <li>/api/member/sign?paytype=2|7: an auto-renew signing request; /api/member/sign/state: its state
 * (sign_state 1, status "0": not signed); /api/member/sign/continue: renews a stopped one (nothing to
 * renew here).</li>
 * </ul>
 */
public class Member implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/member"};
    }

    private static JsonObject user(Exchange ex, Store store) {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        return session == null ? null : store.find("users", "id", session.get("userId").getAsString());
    }

    private static JsonObject wallet(Store store, JsonObject user) {
        JsonObject wallet = store.find("wallets", "userId", user.get("id").getAsString());
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("userId", user.get("id").getAsString());
            wallet.addProperty("coins", 0);
            store.add("wallets", wallet);
        }
        return wallet;
    }

    private static String yuan(int cents) {
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format("%d.%02d", cents / 100, cents % 100);
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject user = user(ex, store);
        switch (ex.path()) {
            case "/api/member/cards":
                cards(ex, store, user);
                return;
            case "/api/member/sign/state":
                JsonObject state = new JsonObject();
                state.addProperty("sign_state", 1);
                state.addProperty("status", "0");
                ex.ok(state);
                return;
            default:
                break;
        }
        if (user == null) {
            ex.fail(10001, "Please sign in first.");
            return;
        }
        switch (ex.path()) {
            case "/api/member/dialog":
                dialog(ex, store, user);
                return;
            case "/api/member/order":
                order(ex, store, user);
                return;
            case "/api/member/sign":
                JsonObject sign = new JsonObject();
                if ("7".equals(ex.param("paytype", ""))) {
                    sign.addProperty("wx_app_id", "wx-stand-in");
                    sign.addProperty("pre_entrustweb_id", "entrust-" + user.get("id").getAsString());
                } else {
                    sign.addProperty("sign_info", "alipay-entrust user=" + user.get("id").getAsString());
                    sign.addProperty("verify", "entrust-" + user.get("id").getAsString());
                }
                ex.ok(sign);
                return;
            case "/api/member/sign/continue":
                ex.ok(null);
                return;
            default:
                ex.notFound();
        }
    }

    private void cards(Exchange ex, Store store, JsonObject user) throws IOException {
        boolean member = user != null && store.find("members", "userId", user.get("id").getAsString()) != null;
        JsonArray cards = new JsonArray();
        for (JsonObject row : store.rows("vip_cards")) {
            JsonObject card = new JsonObject();
            card.addProperty("id", row.get("id").getAsString());
            card.addProperty("type", 0);
            card.addProperty("vipStatus", member ? 1 : 0);
            card.addProperty("sign", "0");
            card.addProperty("mainTitle", row.get("mainTitle").getAsString());
            card.addProperty("subTitle", row.get("subTitle").getAsString());
            card.addProperty("button", yuan(row.get("price").getAsInt()) + " yuan");
            card.addProperty("oriPrice", row.get("oriPrice").getAsString());
            cards.add(card);
        }
        JsonArray books = new JsonArray();
        for (JsonObject row : store.rows("books")) {
            if (books.size() < 4 && row.has("price") && row.get("price").getAsInt() > 0) {
                JsonObject book = new JsonObject();
                book.addProperty("bookid", row.get("id").getAsString());
                book.addProperty("bookname", row.get("name").getAsString());
                book.addProperty("authorname", row.has("author") ? row.get("author").getAsString() : "");
                book.addProperty("frontcover", row.has("cover") ? row.get("cover").getAsString() : "");
                books.add(book);
            }
        }
        JsonObject page = new JsonObject();
        page.add("recomBookInfo", books);
        page.addProperty("warnText", member ? "You are a VIP member." : "VIP books are free to read for members.");
        page.add("vipCard", cards);
        ex.ok(page);
    }

    private void dialog(Exchange ex, Store store, JsonObject user) throws IOException {
        JsonObject card = store.find("vip_cards", "id", ex.param("cardid", ""));
        if (card == null) {
            ex.fail(1, "No such card.");
            return;
        }
        int price = card.get("price").getAsInt();
        int balance = wallet(store, user).get("coins").getAsInt() * 10;
        int deduct = Math.min(balance, price);
        JsonObject dialog = new JsonObject();
        dialog.addProperty("headTitle", card.get("mainTitle").getAsString());
        dialog.addProperty("subTitle", card.get("subTitle").getAsString());
        dialog.addProperty("oriPrice", yuan(price));
        dialog.addProperty("balance", String.valueOf(balance));
        dialog.addProperty("deductDesc", "Your coins cover " + yuan(deduct) + " yuan");
        dialog.addProperty("isEnoughBalance", balance >= price ? 1 : 0);
        dialog.addProperty("pandaMoney", String.valueOf(deduct));
        dialog.addProperty("deductBalance", String.valueOf(price - deduct));
        dialog.addProperty("noDeductBalance", String.valueOf(price));
        dialog.addProperty("deductButton", yuan(price - deduct) + " yuan");
        dialog.addProperty("noDeductButton", yuan(price) + " yuan");
        dialog.addProperty("payType", card.get("payType").getAsInt());
        dialog.addProperty("sign", "0");
        ex.ok(dialog);
    }

    private void order(Exchange ex, Store store, JsonObject user) throws IOException {
        JsonObject card = store.find("vip_cards", "id", ex.param("cardid", ""));
        if (card == null) {
            ex.fail(1, "No such card.");
            return;
        }
        int price = card.get("price").getAsInt();
        JsonObject wallet = wallet(store, user);
        JsonObject answer = new JsonObject();
        if ("2".equals(ex.param("channel", ""))) {
            int coins = wallet.get("coins").getAsInt();
            if (coins * 10 < price) {
                ex.fail(10004, "Not enough coins.");
                return;
            }
            wallet.addProperty("coins", coins - (price + 9) / 10);
            JsonObject member = new JsonObject();
            member.addProperty("userId", user.get("id").getAsString());
            member.addProperty("cardId", card.get("id").getAsString());
            store.add("members", member);
            answer.addProperty("pay_status", 1);
            ex.ok(answer);
            return;
        }
        String orderId = "vip" + (store.rows("member_orders").size() + 1) + "-" + user.get("id").getAsString();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.get("id").getAsString());
        order.addProperty("cardId", card.get("id").getAsString());
        order.addProperty("price", ex.param("price", ""));
        order.addProperty("payType", ex.param("paytype", ""));
        order.addProperty("paid", false);
        store.add("member_orders", order);
        answer.addProperty("pay_status", 0);
        answer.addProperty("pay_order_inquiry", orderId);
        answer.addProperty("alipay_info", "out_trade_no=" + orderId + "&total_fee=" + ex.param("price", ""));
        answer.addProperty("wx_app_id", "wx-stand-in");
        answer.addProperty("wx_partner_id", "partner");
        answer.addProperty("wx_prepay_id", orderId);
        answer.addProperty("wx_package", "Sign=WXPay");
        answer.addProperty("wx_nonce_str", orderId);
        answer.addProperty("wx_timestamp", "0");
        answer.addProperty("wx_sign", "stand-in");
        ex.ok(answer);
    }
}
