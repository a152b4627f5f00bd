// Stand-in part: the book service (the app's HTTP server): readers' votes (and flowers, eggs) for a book.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /userdo/vote?bookid=..&amp;session=..: the signed-in reader's vote for the book (a readuserdo
 * link's user-do request) turns on, or off when it was on; kept in memory ("votes"). The answer is
 * the user-do answer {resultState (10000 done), message, actionNewCount (the book's votes now),
 * isActionNewStatus (the reader's vote is on)}; an unknown book gives state 1, no session 10001.
 */
public class Votes implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/userdo/vote"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        JsonObject session = store.find("sessions", "session", ex.param("session", ""));
        if (book == null || session == null) {
            ex.json(answer(book == null ? 1 : 10001, book == null ? "There is no such book." : "Sign in first.", 0, false));
            return;
        }
        String bookId = book.get("id").getAsString();
        String user = session.get("userId").getAsString();
        JsonObject mine = null;
        for (JsonObject row : store.where("votes", "bookId", bookId)) {
            if (user.equals(row.get("userId").getAsString())) {
                mine = row;
            }
        }
        boolean on = mine == null || !mine.get("on").getAsBoolean();
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("userId", user);
            mine.addProperty("bookId", bookId);
            store.add("votes", mine);
        }
        mine.addProperty("on", on);
        long count = store.filter("votes", r -> bookId.equals(r.get("bookId").getAsString()) && r.get("on").getAsBoolean()).size();
        ex.json(answer(10000, on ? "Thanks for your vote." : "Your vote is withdrawn.", count, on));
    }

    private static JsonObject answer(int state, String message, long count, boolean status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultState", state);
        answer.addProperty("message", message);
        answer.addProperty("actionNewCount", count);
        answer.addProperty("isActionNewStatus", status);
        return answer;
    }
}
