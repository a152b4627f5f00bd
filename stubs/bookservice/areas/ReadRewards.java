// Stand-in part: the book service (the app's HTTP server): the reader's open-read reward of a book.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /api/read/reward?book_id=..&cache=0|1: the book's row of "read_rewards" as OpenReadRewardBean reads it (prize,
 * video_text, video_link, can_open: the times it can still be opened). A book without a row: code 10004.
 */
public class ReadRewards implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/read/reward"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject row = store.find("read_rewards", "bookId", ex.param("book_id", ""));
        if (row == null) {
            ex.fail(10004, "This book has no reading reward.");
            return;
        }
        JsonObject answer = row.deepCopy();
        answer.remove("bookId");
        ex.ok(answer);
    }
}
