// Stand-in part: the book service (the app's HTTP server): sign-in, the user's profile and the
// teenage-mode password.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

/**
 * Accounts: the users of data/users.json with their account data from data/accounts.json (keyed
 * by "userId"). Sent SMS codes and sessions are kept in memory ("sms_codes", "sessions"). A
 * request of a signed-in user carries "session".
 * <ul>
 * <li>/account/sms/send?phone=..[&amp;join=1]: sends a 6-digit login code; a phone with no account
 * is refused with code 12000 and data {"join": "1"} unless join is given;</li>
 * <li>/account/login/sms?phone=..&amp;code=..: signs in with the last code sent (11002 wrong code),
 * creating the account of a joining phone; /account/login/password?phone=..&amp;password=..
 * (11003 no account, 11004 wrong password). Both answer {userId, sessionId, nickName, Bind_Phone};</li>
 * <li>/account/bind/send?phone=.., /account/bind/phone?phone=..&amp;code=..: binds a phone number
 * to the signed-in user with an SMS code (30404 wrong code; 30007 as below when another account
 * has it); /account/rebind/send, /account/rebind/verify?code=..: checks the bound number first;</li>
 * <li>/account/bind/onekey?token=..: binds the phone of a carrier token (sent in Base64; the
 * stand-in carrier's token is the phone number itself) to the signed-in user; a phone of another account is refused with code 30007 and data
 * {Bind_Phone, and that account's login};</li>
 * <li>/account/oauth: the linked accounts {phone, list: {weixin, qq, weibo}} (1 linked);
 * /account/oauth/unbind?type=0|1|2 (WeChat, QQ, Weibo) unlinks one, refused (30008) while no phone
 * is bound;</li>
 * <li>/account/login/platform?platform=1|2|3&amp;bind=0|1&amp;token=..|code=..: signs in with the
 * third-party account (a new account for an unknown one), or with bind=1 links it to the
 * signed-in user (11005 linked to another account); 11001 without credentials;</li>
 * <li>/account/captcha/status?type=..: 10000, no captcha needed;</li>
 * <li>/account/userinfo: the profile with the VIP card ("vipStatus"; a member: "vip" or a row of
 * "members"), 10001 when not signed in;</li>
 * <li>/account/update?gender=..&amp;oldPassword=..&amp;password=..: sets the gender (-1 keeps it)
 * and, when given, a password of 6 to 20 characters (1 too short, 11004 wrong old password);</li>
 * <li>/account/teenage/password?password=..&amp;reset=0|1, /account/teenage/verify?password=..,
 * /account/teenage/close?password=..: a 4-digit password; setting it turns the mode on, closing
 * with it turns the mode off (2 wrong password, 3 not 4 digits).</li>
 * </ul>
 */
public class Account implements Area {

    private static final int NOT_SIGNED_IN = 10001;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String[] paths() {
        return new String[] {"/account"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        switch (ex.path()) {
            case "/account/sms/send":
                sendCode(ex, store);
                break;
            case "/account/login/sms":
                loginBySms(ex, store);
                break;
            case "/account/login/password":
                loginByPassword(ex, store);
                break;
            case "/account/captcha/status":
                ex.fail(10000, "no captcha needed");
                break;
            case "/account/userinfo": {
                JsonObject user = signedIn(ex, store);
                if (user != null) {
                    JsonObject profile = profile(user, account(store, user));
                    profile.add("vipStatus", vipCard(user.has("vip") && user.get("vip").getAsBoolean()
                            || store.find("members", "userId", user.get("id").getAsString()) != null));
                    ex.ok(profile);
                }
                break;
            }
            case "/account/oauth":
            case "/account/oauth/unbind":
                oauth(ex, store);
                break;
            case "/account/login/platform":
                loginByPlatform(ex, store);
                break;
            case "/account/bind/send":
            case "/account/bind/phone":
            case "/account/rebind/send":
            case "/account/rebind/verify":
                bindPhone(ex, store);
                break;
            case "/account/bind/onekey":
                bindOneKey(ex, store);
                break;
            case "/account/update":
                update(ex, store);
                break;
            case "/account/teenage/password":
            case "/account/teenage/verify":
            case "/account/teenage/close":
                teenage(ex, store);
                break;
            default:
                ex.notFound();
        }
    }

    /** The latest SMS code sent to the phone, or null (the tests read it as a user reads an SMS). */
    public static String lastCode(Store store, String phone) {
        String code = null;
        for (JsonObject row : store.where("sms_codes", "phone", phone)) {
            code = row.get("code").getAsString();
        }
        return code;
    }

    private static void sendCode(Exchange ex, Store store) throws IOException {
        String phone = ex.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            ex.fail(1, "Enter an 11-digit phone number");
            return;
        }
        if (store.find("users", "phone", phone) == null && ex.param("join", "").isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("join", "1");
            ex.envelope(12000, "No account uses this phone number", data);
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("phone", phone);
        row.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        store.add("sms_codes", row);
        ex.ok(new JsonObject());
    }

    private static void loginBySms(Exchange ex, Store store) throws IOException {
        String phone = ex.param("phone", "");
        String code = ex.param("code", "");
        if (code.isEmpty() || !code.equals(lastCode(store, phone))) {
            ex.fail(11002, "Wrong SMS code");
            return;
        }
        JsonObject user = store.find("users", "phone", phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("name", "Reader " + phone.substring(phone.length() - 4));
            user.addProperty("phone", phone);
            user.addProperty("coins", 0);
            user.addProperty("vip", false);
            user = store.add("users", user);
        }
        ex.ok(session(store, user));
    }

    private static void loginByPassword(Exchange ex, Store store) throws IOException {
        JsonObject user = store.find("users", "phone", ex.param("phone", ""));
        if (user == null) {
            ex.fail(11003, "No account uses this phone number");
            return;
        }
        JsonObject account = account(store, user);
        String password = account.has("password") ? account.get("password").getAsString() : "";
        if (password.isEmpty() || !password.equals(ex.param("password", ""))) {
            ex.fail(11004, "Wrong password");
            return;
        }
        ex.ok(session(store, user));
    }

    private static final String[] PLATFORMS = {"weixin", "qq", "weibo"};

    private static void oauth(Exchange ex, Store store) throws IOException {
        JsonObject user = signedIn(ex, store);
        if (user == null) {
            return;
        }
        JsonObject account = account(store, user);
        if (ex.path().endsWith("/unbind")) {
            int type = ex.intParam("type", -1);
            if (type < 0 || type > 2) {
                ex.fail(1, "No such account type");
                return;
            }
            if (!user.has("phone") || user.get("phone").getAsString().isEmpty()) {
                ex.fail(30008, "Bind a phone number first");
                return;
            }
            account.remove(PLATFORMS[type]);
            ex.envelope(0, "Unlinked", null);
            return;
        }
        JsonObject list = new JsonObject();
        for (String platform : PLATFORMS) {
            list.addProperty(platform, account.has(platform) ? 1 : 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("phone", user.has("phone") ? user.get("phone").getAsString() : "");
        data.add("list", list);
        ex.ok(data);
    }

    private static void loginByPlatform(Exchange ex, Store store) throws IOException {
        int platform = ex.intParam("platform", 0);
        String credential = ex.param("uid", ex.param("openid", ex.param("code", "")));
        if (platform < 1 || platform > 3 || credential.isEmpty()) {
            ex.fail(11001, "The sign-in service gave no account");
            return;
        }
        String name = PLATFORMS[platform - 1];
        JsonObject linked = null;
        for (JsonObject row : store.where("accounts", name, credential)) {
            linked = store.find("users", "id", row.get("userId").getAsString());
        }
        if ("1".equals(ex.param("bind"))) {
            JsonObject user = signedIn(ex, store);
            if (user == null) {
                return;
            }
            if (linked != null && !linked.get("id").getAsString().equals(user.get("id").getAsString())) {
                ex.fail(11005, "The account is linked to another user");
                return;
            }
            account(store, user).addProperty(name, credential);
            ex.ok(session(store, user));
            return;
        }
        if (linked == null) {
            linked = new JsonObject();
            linked.addProperty("name", "Reader " + name);
            linked.addProperty("coins", 0);
            linked.addProperty("vip", false);
            linked = store.add("users", linked);
            account(store, linked).addProperty(name, credential);
        }
        ex.ok(session(store, linked));
    }

    private static void bindPhone(Exchange ex, Store store) throws IOException {
        JsonObject user = signedIn(ex, store);
        if (user == null) {
            return;
        }
        boolean rebind = ex.path().startsWith("/account/rebind/");
        String phone = rebind ? (user.has("phone") ? user.get("phone").getAsString() : "") : ex.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            ex.fail(1, rebind ? "No phone number is bound" : "Enter an 11-digit phone number");
            return;
        }
        if (ex.path().endsWith("/send")) {
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            store.add("sms_codes", row);
            ex.ok(new JsonObject());
            return;
        }
        String code = ex.param("code", "");
        if (code.isEmpty() || !code.equals(lastCode(store, phone))) {
            ex.fail(30404, "Wrong SMS code");
            return;
        }
        JsonObject verified = new JsonObject();
        verified.addProperty("phone", phone);
        if (rebind) {
            ex.ok(verified);
            return;
        }
        JsonObject owner = store.find("users", "phone", phone);
        if (owner != null && !owner.get("id").getAsString().equals(user.get("id").getAsString())) {
            ex.envelope(30007, "The phone number belongs to another account", session(store, owner));
            return;
        }
        user.addProperty("phone", phone);
        ex.envelope(0, "Phone number bound", verified);
    }

    private static void bindOneKey(Exchange ex, Store store) throws IOException {
        JsonObject user = signedIn(ex, store);
        if (user == null) {
            return;
        }
        String phone;
        try {
            phone = new String(Base64.getDecoder().decode(ex.param("token", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            phone = "";
        }
        if (!phone.matches("1\\d{10}")) {
            ex.fail(1, "The carrier did not confirm a phone number");
            return;
        }
        JsonObject owner = store.find("users", "phone", phone);
        if (owner != null && !owner.get("id").getAsString().equals(user.get("id").getAsString())) {
            ex.envelope(30007, "The phone number belongs to another account", session(store, owner));
            return;
        }
        user.addProperty("phone", phone);
        ex.envelope(0, "Phone number bound", null);
    }

    private static JsonObject session(Store store, JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("session", UUID.randomUUID().toString());
        row.addProperty("userId", user.get("id").getAsString());
        store.add("sessions", row);
        JsonObject login = new JsonObject();
        login.addProperty("userId", user.get("id").getAsString());
        login.addProperty("sessionId", row.get("session").getAsString());
        login.addProperty("nickName", user.get("name").getAsString());
        login.addProperty("Bind_Phone", user.has("phone") ? user.get("phone").getAsString() : "");
        return login;
    }

    /** The user of the request's session; answers 10001 and gives null when there is none. */
    private static JsonObject signedIn(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        JsonObject user = session == null ? null : store.find("users", "id", session.get("userId").getAsString());
        if (user == null) {
            ex.fail(NOT_SIGNED_IN, "Not signed in");
        }
        return user;
    }

    /** The account data of the user; a user without any gets an empty row. */
    private static JsonObject account(Store store, JsonObject user) {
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

    /** The "me" tab's VIP card: a member's state or the offer to join; both link to the membership page. */
    private static JsonObject vipCard(boolean member) {
        JsonObject card = new JsonObject();
        card.addProperty("mainStatus", member ? "VIP(member)" : "Not a VIP");
        card.addProperty("mainTitle", "VIP reading");
        card.addProperty("subTitle", "VIP books are free to read for members");
        card.addProperty("urlDesc", member ? "Renew" : "Join");
        card.addProperty("url", "pandareader://action/navweb?path=%2Fweb%2Fmember");
        return card;
    }

    private static JsonObject profile(JsonObject user, JsonObject account) {
        JsonObject p = new JsonObject();
        p.addProperty("userID", user.get("id").getAsString());
        p.addProperty("nickName", user.get("name").getAsString());
        p.addProperty("userHeadImg", user.has("avatar") ? user.get("avatar").getAsString() : "");
        p.addProperty("userPhone", user.has("phone") ? user.get("phone").getAsString() : "");
        p.addProperty("userPandaCoin", user.has("coins") ? user.get("coins").getAsInt() : 0);
        p.addProperty("vip", user.has("vip") && user.get("vip").getAsBoolean());
        p.addProperty("bio", account.has("bio") ? account.get("bio").getAsString() : "");
        p.addProperty("uSexy", account.has("sex") ? account.get("sex").getAsInt() : 0);
        p.addProperty("regDate", account.has("regDate") ? account.get("regDate").getAsLong() : 0);
        p.addProperty("setpwd", account.has("password") && !account.get("password").getAsString().isEmpty());
        p.addProperty("youngModel", account.get("youngModel").getAsInt());
        return p;
    }

    private static void update(Exchange ex, Store store) throws IOException {
        JsonObject user = signedIn(ex, store);
        if (user == null) {
            return;
        }
        JsonObject account = account(store, user);
        String password = ex.param("password", "");
        String saved = account.has("password") ? account.get("password").getAsString() : "";
        if (!password.isEmpty()) {
            if (password.length() < 6 || password.length() > 20) {
                ex.fail(1, "A password has 6 to 20 characters");
                return;
            }
            if (!saved.isEmpty() && !saved.equals(ex.param("oldPassword", ""))) {
                ex.fail(11004, "Wrong password");
                return;
            }
        }
        int gender = ex.intParam("gender", -1);
        if (gender >= 0 && gender <= 2) {
            account.addProperty("sex", gender);
        }
        if (!password.isEmpty()) {
            account.addProperty("password", password);
            ex.envelope(0, "Password saved", null);
        } else {
            ex.envelope(0, "Profile saved", null);
        }
    }

    private static void teenage(Exchange ex, Store store) throws IOException {
        JsonObject user = signedIn(ex, store);
        if (user == null) {
            return;
        }
        JsonObject account = account(store, user);
        String password = ex.param("password", "");
        if (!password.matches("\\d{4}")) {
            ex.fail(3, "The password has 4 digits");
            return;
        }
        String saved = account.has("teenagePassword") ? account.get("teenagePassword").getAsString() : null;
        switch (ex.path()) {
            case "/account/teenage/password":
                if ("1".equals(ex.param("reset")) && saved == null) {
                    ex.fail(2, "No teenage-mode password is set");
                    return;
                }
                account.addProperty("teenagePassword", password);
                if (!"1".equals(ex.param("reset"))) {
                    account.addProperty("youngModel", 1);
                }
                ex.envelope(0, "Password saved", null);
                break;
            case "/account/teenage/verify":
                if (!password.equals(saved)) {
                    ex.fail(2, "Wrong password");
                    return;
                }
                ex.envelope(0, "Password verified", null);
                break;
            default:
                if (!password.equals(saved)) {
                    ex.fail(2, "Wrong password");
                    return;
                }
                account.addProperty("youngModel", 0);
                ex.envelope(0, "Teenage mode is off", null);
        }
    }
}
