// Stand-in part: the book service (the app's HTTP server): the fonts the font screen lists, buys and
// downloads.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The fonts of data/typefaces.json (id, name, size, price in coins). The font files are one copy
 * (data/fonts/base.ttf, a font of the machine the project was made on) under each font's name.
 * <ul>
 * <li>/api/typeface/list?size=N: {list: the first N fonts as {id, name, size, price, priceState (0
 * free, 1 priced and not bought by the request's user, 2 bought), url}, more};</li>
 * <li>/api/resource/buy?id=..: the signed-in user buys the font with the coins of the wallet
 * ("wallets", every user has 0 unless a test credits some): code 10001 without a session, 1 for an
 * unknown font, 2 when the coins do not reach; kept in memory ("typeface_purchases");</li>
 * <li>/api/typeface/file?id=..: the font's package, a zip holding &lt;name&gt;.ttf; 404 for an unknown
 * font, 403 for a priced one the user has not bought.</li>
 * </ul>
 */
public class Typefaces implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/typeface/list", "/api/resource/buy", "/api/typeface/file"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        String user = session == null ? null : session.get("userId").getAsString();
        switch (ex.path()) {
            case "/api/typeface/list": {
                List<JsonObject> fonts = store.rows("typefaces");
                int size = ex.intParam("size", 10);
                JsonArray list = new JsonArray();
                for (int i = 0; i < fonts.size() && i < size; i++) {
                    JsonObject font = fonts.get(i);
                    JsonObject item = new JsonObject();
                    for (String field : new String[] {"id", "name", "size", "price"}) {
                        item.add(field, font.get(field));
                    }
                    item.addProperty("priceState", font.get("price").getAsInt() == 0 ? 0 : bought(store, user, font) ? 2 : 1);
                    item.addProperty("url", "/api/typeface/file?id=" + font.get("id").getAsString());
                    list.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("list", list);
                answer.addProperty("more", fonts.size() > size);
                ex.ok(answer);
                return;
            }
            case "/api/resource/buy": {
                JsonObject font = store.find("typefaces", "id", ex.param("id", ""));
                if (user == null) {
                    ex.fail(10001, "Please sign in to buy the font");
                    return;
                }
                if (font == null) {
                    ex.fail(1, "There is no such font");
                    return;
                }
                synchronized (Typefaces.class) {
                    if (!bought(store, user, font)) {
                        JsonObject wallet = store.find("wallets", "userId", user);
                        int coins = wallet == null ? 0 : wallet.get("coins").getAsInt();
                        int price = font.get("price").getAsInt();
                        if (coins < price) {
                            ex.fail(2, "Not enough coins for " + font.get("name").getAsString() + " (" + price + " coins)");
                            return;
                        }
                        wallet.addProperty("coins", coins - price);
                        JsonObject purchase = new JsonObject();
                        purchase.addProperty("userId", user);
                        purchase.addProperty("fontId", font.get("id").getAsString());
                        store.add("typeface_purchases", purchase);
                    }
                }
                ex.ok(null);
                return;
            }
            default: {
                JsonObject font = store.find("typefaces", "id", ex.param("id", ""));
                if (font == null) {
                    ex.notFound();
                    return;
                }
                if (font.get("price").getAsInt() > 0 && !bought(store, user, font)) {
                    ex.fail(403, "Buy the font first");
                    return;
                }
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(font.get("name").getAsString() + ".ttf"));
                    out.write(store.bytes("fonts/base.ttf"));
                    out.closeEntry();
                }
                ex.bytes("application/zip", zip.toByteArray());
            }
        }
    }

    private static boolean bought(Store store, String user, JsonObject font) {
        return user != null && !store.filter("typeface_purchases", r -> user.equals(r.get("userId").getAsString())
                && font.get("id").getAsString().equals(r.get("fontId").getAsString())).isEmpty();
    }
}
