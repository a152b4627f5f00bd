// Stand-in part: the book service (the app's HTTP server): a book's catalogue information for the reader.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * /api/book/catalog?bookid=..: the book's catalogue information as BookChapterCatalogBean reads it,
 * from its row in data/book_catalogs.json: status (the row's, else 1: on sale), discount_type,
 * vip_discount, ad_type ("0" unless the row says), is_vip (1 when the session's user is a VIP member), and
 * the VIP and everyone's free periods, "first chapter id|end time": a row's "vipDays" / "freeDays"
 * end that many days from today at 23:59:59. A book without a row has no free period; a book in
 * neither books.json nor chapters.json nor book_catalogs.json answers code 10004.
 */
public class BookCatalogs implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/book/catalog"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject row = store.find("book_catalogs", "bookId", bookId);
        List<JsonObject> chapters = store.where("chapters", "bookId", bookId);
        if (row == null && chapters.isEmpty() && store.find("books", "id", bookId) == null) {
            ex.fail(10004, "There is no such book.");
            return;
        }
        JsonObject user = Payment.user(ex, store);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", row != null && row.has("status") ? row.get("status").getAsInt() : 1);
        answer.addProperty("is_vip", user != null && user.has("vip") && user.get("vip").getAsBoolean() ? 1 : 0);
        answer.addProperty("discount_type", row != null && row.has("discount_type") ? row.get("discount_type").getAsInt() : 0);
        answer.addProperty("vip_discount", row != null && row.has("vip_discount") ? row.get("vip_discount").getAsInt() : 0);
        answer.addProperty("ad_type", row != null && row.has("ad_type") ? row.get("ad_type").getAsString() : "0");
        String first = chapters.isEmpty() ? "" : chapters.get(0).get("id").getAsString();
        if (row != null && row.has("vipDays")) {
            answer.addProperty("vip_time_info", first + "|" + endOfDay(row.get("vipDays").getAsInt()));
        }
        if (row != null && row.has("freeDays")) {
            answer.addProperty("active_info", first + "|" + endOfDay(row.get("freeDays").getAsInt()));
        }
        ex.ok(answer);
    }

    /** 23:59:59 of the day that many days from today. */
    static String endOfDay(int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(end.getTime());
    }
}
