// Stand-in part: the book service (the app's HTTP server): a page of a book's chapter list for the older chapter-list screen.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * /api/novel/chapters?bookid=..&amp;pi=N&amp;ps=M: page N (1-based, M chapters a page) of the book's
 * chapters from table "chapters", as {"list": [{chapterId, chapterName, chapterIndex (0-based),
 * bookId}], "page", "size", "total"}. A book without chapters: code 1.
 */
public class NovelChapters implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/novel/chapters"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.where("chapters", "bookId", ex.param("bookid", ""))) {
            JsonObject chapter = new JsonObject();
            chapter.add("chapterId", row.get("id"));
            chapter.add("chapterName", row.get("name"));
            chapter.addProperty("chapterIndex", row.get("index").getAsInt() - 1);
            chapter.add("bookId", row.get("bookId"));
            list.add(chapter);
        }
        if (list.isEmpty()) {
            ex.fail(1, "The book has no chapters.");
            return;
        }
        ex.ok(Store.page(list, ex.intParam("pi", 1), ex.intParam("ps", 10)));
    }
}
