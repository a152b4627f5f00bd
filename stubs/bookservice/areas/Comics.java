// Stand-in part: the book service (the app's HTTP server): the comic screens.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The comics of data/comics.json and their categories and rank types (data/comic_categories.json):
 * <ul>
 * <li>/api/cartoon/category: {"data": {"filter": {"condition": categories (name, value)}, "rank":
 * {"condition": rank types (name, key, is_default)}}};</li>
 * <li>/api/cartoon/category/list?category=..&type=..&pi=..&ps=..: one page of the comics of that
 * category, the rank type's "sort" field first (largest first): {"data": [bookid, bookname,
 * frontcover, desc (author), href (the comic's book-detail link)], "total": n}. An unknown rank type
 * answers code 1;</li>
 * <li>/api/cartoon/chapters?bookid=..: the comic's chapters (data/comic_chapters.json) in their
 * order, each with id, chapterUrl (its pages) and, when taken off the shelf, unavailable; with pi (and
 * ps, default 20) one page of them: {"list", "page", "size", "total"};</li>
 * <li>/api/cartoon/chapter?bookid=..&chapterid=..&index=..: one of them, by id (else by index);
 * code 1 when there is none;</li>
 * <li>/api/cartoon/pages?bookid=..&chapterid=..: the chapter's page image urls (its "pages" many,
 * the service's cover image); code 1 for an unknown or unavailable chapter, code 3 for a priced chapter
 * ("price") that the session's user has not bought.</li>
 * </ul>
 */
public class Comics implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/cartoon/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        if ("/api/cartoon/category".equals(ex.path())) {
            categories(ex, store);
        } else if ("/api/cartoon/category/list".equals(ex.path())) {
            categoryList(ex, store);
        } else if ("/api/cartoon/end".equals(ex.path())) {
            end(ex, store);
        } else if ("/api/cartoon/chapters".equals(ex.path())) {
            if (!ex.param("pi", "").isEmpty()) {
                ex.ok(Store.page(chapters(ex, store), ex.intParam("pi", 1), ex.intParam("ps", 20)));
                return;
            }
            JsonArray list = new JsonArray();
            for (JsonObject chapter : chapters(ex, store)) {
                list.add(chapter);
            }
            ex.ok(list);
        } else if ("/api/cartoon/chapter".equals(ex.path())) {
            for (JsonObject chapter : chapters(ex, store)) {
                if (ex.param("chapterid", "").isEmpty()
                        ? ex.param("index", "0").equals(chapter.get("chapterIndex").getAsString())
                        : ex.param("chapterid", "").equals(chapter.get("chapterId").getAsString())) {
                    ex.ok(chapter);
                    return;
                }
            }
            ex.fail(1, "no such chapter");
        } else if ("/api/cartoon/pages".equals(ex.path())) {
            for (JsonObject chapter : chapters(ex, store)) {
                if (ex.param("chapterid", "").equals(chapter.get("chapterId").getAsString())
                        && !chapter.has("unavailable")) {
                    if (chapter.has("price") && chapter.get("price").getAsInt() > 0
                            && !Payment.ownsComicChapter(store, Payment.user(ex, store), chapter)) {
                        ex.fail(3, "Buy the chapter first.");
                        return;
                    }
                    JsonArray pages = new JsonArray();
                    for (int i = 0; i < chapter.get("pages").getAsInt(); i++) {
                        pages.add(ex.baseUrl() + "/images/cover.png?page=" + (i + 1));
                    }
                    ex.ok(pages);
                    return;
                }
            }
            ex.fail(1, "no such chapter");
        } else {
            ex.notFound();
        }
    }

    /** The comic's chapters in their order, as the app reads them. */
    private static List<JsonObject> chapters(Exchange ex, Store store) {
        String bookId = ex.param("bookid", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.where("comic_chapters", "bookId", bookId)) {
            JsonObject chapter = row.deepCopy();
            chapter.addProperty("id", row.get("chapterId").getAsString());
            chapter.addProperty("chapterUrl", ex.baseUrl() + "/api/cartoon/pages?bookid=" + bookId
                    + "&chapterid=" + row.get("chapterId").getAsString());
            list.add(chapter);
        }
        list.sort(Comparator.comparingInt(row -> row.get("chapterIndex").getAsInt()));
        return list;
    }

    private void categories(Exchange ex, Store store) throws IOException {
        JsonArray categories = new JsonArray();
        JsonArray ranks = new JsonArray();
        for (JsonObject row : store.rows("comic_categories")) {
            JsonObject item = row.deepCopy();
            String type = item.remove("type").getAsString();
            item.remove("sort");
            ("rank".equals(type) ? ranks : categories).add(item);
        }
        JsonObject filter = new JsonObject();
        filter.add("condition", categories);
        JsonObject rank = new JsonObject();
        rank.add("condition", ranks);
        JsonObject data = new JsonObject();
        data.add("filter", filter);
        data.add("rank", rank);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        ex.ok(answer);
    }

    private void categoryList(Exchange ex, Store store) throws IOException {
        String category = ex.param("category", "");
        JsonObject rank = null;
        for (JsonObject row : store.rows("comic_categories")) {
            if ("rank".equals(row.get("type").getAsString())
                    && ex.param("type", "").equals(row.get("key").getAsString())) {
                rank = row;
            }
        }
        if (rank == null) {
            ex.fail(1, "no such rank");
            return;
        }
        final String sort = rank.get("sort").getAsString();
        List<JsonObject> comics = new ArrayList<>(store.filter("comics",
                row -> category.equals(row.get("category").getAsString())));
        comics.sort(Comparator.comparing((JsonObject row) -> row.get(sort).getAsString(),
                Comparator.comparing((String s) -> s.length()).thenComparing(s -> s)).reversed());
        JsonObject page = Store.page(comics, ex.intParam("pi", 1), ex.intParam("ps", 20));
        JsonArray list = new JsonArray();
        for (int i = 0; i < page.getAsJsonArray("list").size(); i++) {
            JsonObject comic = page.getAsJsonArray("list").get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("bookid", comic.get("id").getAsString());
            item.addProperty("bookname", comic.get("name").getAsString());
            item.addProperty("frontcover", ex.baseUrl() + comic.get("cover").getAsString());
            item.addProperty("desc", comic.get("author").getAsString());
            item.addProperty("href", "pandareader://action/bookdetail?bookid=" + comic.get("id").getAsString());
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        answer.addProperty("total", comics.size());
        ex.ok(answer);
    }

    /**
     * A comic's end page: the next comic of its category (or the first other one) to read, the other
     * comics as recommendations, the same-title book (another comic of the same name; none: id "0") and
     * its latest three comments with their total; code 1 for an unknown comic.
     */
    private void end(Exchange ex, Store store) throws IOException {
        String bookId = ex.param("bookid", "");
        JsonObject comic = store.find("comics", "id", bookId);
        if (comic == null) {
            ex.fail(1, "no such comic");
            return;
        }
        JsonArray recommend = new JsonArray();
        JsonObject next = null;
        JsonObject same = null;
        for (JsonObject other : store.rows("comics")) {
            if (other.get("id").getAsString().equals(bookId)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("book_id", other.get("id").getAsString());
            item.addProperty("book_name", other.get("name").getAsString());
            item.addProperty("book_cover", ex.baseUrl() + other.get("cover").getAsString());
            item.addProperty("book_type", 2);
            item.addProperty("recommendation_type", 2);
            recommend.add(item);
            if (same == null && other.get("name").equals(comic.get("name"))) {
                same = item.deepCopy();
            }
            if (next == null || (other.get("category").equals(comic.get("category"))
                    && !next.get("category").equals(comic.get("category")))) {
                next = other;
            }
        }
        JsonObject answer = new JsonObject();
        if (next != null) {
            JsonObject book = new JsonObject();
            book.addProperty("book_id", next.get("id").getAsString());
            book.addProperty("propagate_url", ex.baseUrl() + next.get("cover").getAsString());
            answer.add("recommend_book", book);
        }
        JsonObject lovely = new JsonObject();
        lovely.add("recommend", recommend);
        if (same == null) {
            same = new JsonObject();
            same.addProperty("book_id", "0");
        }
        lovely.add("same", same);
        lovely.addProperty("user_type", "0");
        answer.add("lovely", lovely);
        List<JsonObject> rows = store.filter("comments", r -> bookId.equals(r.get("bookId").getAsString())
                && !r.has("replyTo") && !r.has("deleted"));
        java.util.Collections.reverse(rows);
        JsonArray list = new JsonArray();
        String user = CommentPages.user(ex, store);
        for (int i = 0; i < rows.size() && i < 3; i++) {
            list.add(CommentPages.commentJson(store, rows.get(i), user));
        }
        JsonObject comments = new JsonObject();
        comments.add("list", list);
        comments.addProperty("total", rows.size());
        answer.add("comment", comments);
        ex.ok(answer);
    }
}
