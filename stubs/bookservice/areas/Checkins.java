// Stand-in part: the book service (the app's HTTP server): the older app's daily check-in calendar.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

/**
 * /api/checkin/month[?checkin=1]: the signed-in user's check-ins of this month and of the month
 * before ({year, month 1-12, today, days, lastDays}); checkin=1 checks today in first (once a day).
 * 10001 when not signed in. "Today" is the server's date, or the "date" (yyyy-MM-dd) of the user's
 * row in the "checkin_clock" table when there is one.
 */
public class Checkins implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/checkin/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if (!ex.path().equals("/api/checkin/month")) {
            ex.notFound();
            return;
        }
        JsonObject session = store.find("sessions", "session", ex.param("session"));
        if (session == null) {
            ex.fail(10001, "Not signed in");
            return;
        }
        String userId = session.get("userId").getAsString();
        JsonObject clock = store.find("checkin_clock", "userId", userId);
        LocalDate today = clock == null ? LocalDate.now() : LocalDate.parse(clock.get("date").getAsString());
        if ("1".equals(ex.param("checkin", "0"))
                && store.filter("checkins", r -> userId.equals(r.get("userId").getAsString())
                        && today.toString().equals(r.get("date").getAsString())).isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("date", today.toString());
            store.add("checkins", row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("year", today.getYear());
        data.addProperty("month", today.getMonthValue());
        data.addProperty("today", today.getDayOfMonth());
        data.add("days", days(store, userId, today));
        data.add("lastDays", days(store, userId, today.minusMonths(1)));
        ex.ok(data);
    }

    private static JsonArray days(Store store, String userId, LocalDate month) {
        JsonArray days = new JsonArray();
        for (JsonObject row : store.where("checkins", "userId", userId)) {
            LocalDate date = LocalDate.parse(row.get("date").getAsString());
            if (date.getYear() == month.getYear() && date.getMonth() == month.getMonth()) {
                days.add(date.getDayOfMonth());
            }
        }
        return days;
    }
}
