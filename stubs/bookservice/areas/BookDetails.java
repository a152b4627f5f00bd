// Stand-in part: the book service (the app's HTTP server): a book's detail page data.
package bookservice.areas;

import bookservice.Area;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * /api/book/detail?bookid=..&amp;siteid=..&amp;format=..: a book's detail made from data/books.json and
 * data/chapters.json (or data/audio_books.json / data/epub_books.json: audio books and store EPUBs kept out of the book lists), in the
 * common envelope (field names as the app's BookDetailBaseInfoBean reads them): name, author, cover,
 * intro, category, the row's "copyright" holder (contact_full_name), finished (book_status 1), chapters and the last one, size in words, price in cents (charge_type 1 when not free), buy_status 2 (free: price 0, neither a "vipFree" comic nor an
 * audio book sold whole) else 0 (not bought), book_from 1 for a book of the store's own site (data/books.json), an audio
 * book's whole-book price ("audioPrice": buy_whole_audio, audio_discountedprice in cents, audio_paid once the
 * session's user bought the whole book), check_status
 * (the row's "checkStatus", else 0: above 0 refuses the download), the other
 * books of the category as similar books, the e-book and audio book of the same name (samename_books), and whether the author has more books. A comic of
 * data/comics.json answers the same way (no intro, free, its chapter count; a "vipFree" comic: vip_tag 1, vip_info
 * discount_type 3 / discount 0, and buy_status 3 when the session's user is VIP). A book with "vipDiscount" offers VIP
 * membership (vip_info discount_type 1 at that percent with its vip_desc, an empty ad_info; vip_tag 1 for a member of
 * the purchase area or a "vip" user, else 0). An unknown book
 * answers code 10004 (off the shelf). A book that hosts a bundle (data/book_bundles.json) is a partner
 * site's EPUB book (book_from 2, is_epub 1) and names the bundle in book_collection. A store EPUB of
 * data/epub_books.json answers is_epub 1; a row's "discount" (percent to pay) is its book_discount,
 * from yesterday's end to a week from today.
 */
public class BookDetails implements Area {

    @Override
    public String[] paths() {
        return new String[] {"/api/book/detail"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("bookid", ""));
        if (book == null) {
            book = comic(store, ex.param("bookid", ""));
        }
        if (book == null) {
            book = store.find("audio_books", "id", ex.param("bookid", ""));
        }
        if (book == null) {
            book = store.find("epub_books", "id", ex.param("bookid", ""));
        }
        if (book == null) {
            ex.fail(10004, "the book is off the shelf");
            return;
        }
        String id = book.get("id").getAsString();
        int price = book.get("price").getAsInt();
        JsonObject detail = new JsonObject();
        detail.addProperty("book_id", id);
        detail.addProperty("book_name", book.get("name").getAsString());
        detail.addProperty("author_name", book.get("author").getAsString());
        detail.addProperty("cover_picture", ex.baseUrl() + book.get("cover").getAsString());
        detail.addProperty("book_desc", book.get("intro").getAsString());
        detail.addProperty("book_type_name", book.get("category").getAsString());
        detail.add("contact_full_name", book.get("copyright"));
        detail.addProperty("book_status", book.get("finished").getAsBoolean() ? 1 : 0);
        detail.addProperty("chapters", book.get("chapters").getAsInt());
        detail.addProperty("book_chapter_count", book.get("chapters").getAsString());
        detail.addProperty("book_size", book.get("words").getAsLong());
        detail.addProperty("charge_type", price > 0 ? 1 : 0);
        detail.addProperty("e_book_price", price * 100);
        detail.addProperty("buy_status", price == 0 && !book.has("vipFree") && !book.has("audioPrice") ? 2 : 0);
        detail.addProperty("book_from", store.find("books", "id", id) != null ? 1 : 0);
        if (book.has("vipFree")) {
            // a comic free for VIP members: its VIP tag and offer, and buy_status 3 for a VIP user
            JsonObject offer = new JsonObject();
            offer.addProperty("discount_type", 3);
            offer.addProperty("discount", 0);
            offer.addProperty("img_desc", "Free for VIP");
            detail.addProperty("vip_tag", 1);
            detail.add("vip_info", offer);
            JsonObject user = Payment.user(ex, store);
            if (user != null && user.has("vip") && user.get("vip").getAsBoolean()) {
                detail.addProperty("buy_status", 3);
            }
        }
        if (book.has("vipDiscount")) {
            // a book VIP members buy at "vipDiscount" percent: the detail offers membership (vip_tag 1 for a member)
            JsonObject offer = new JsonObject();
            offer.addProperty("discount_type", 1);
            offer.addProperty("discount", book.get("vipDiscount").getAsInt());
            offer.addProperty("vip_desc", "VIP members pay " + book.get("vipDiscount").getAsInt() + "% of the price");
            JsonObject user = Payment.user(ex, store);
            detail.addProperty("vip_tag", user != null && (user.has("vip") && user.get("vip").getAsBoolean()
                    || store.find("members", "userId", user.get("id").getAsString()) != null) ? 1 : 0);
            detail.add("vip_info", offer);
            detail.add("ad_info", new JsonObject());
        }
        // an audio book sold whole ("audioPrice" coins) and a book held back from download ("checkStatus" > 0)
        if (book.has("audioPrice")) {
            detail.addProperty("buy_whole_audio", true);
            detail.addProperty("audio_discountedprice", book.get("audioPrice").getAsInt() * 100);
            detail.addProperty("audio_paid", Payment.owns(store, Payment.user(ex, store), id, null));
        }
        detail.addProperty("check_status", book.has("checkStatus") ? book.get("checkStatus").getAsInt() : 0);
        List<JsonObject> chapters = store.where("chapters", "bookId", id);
        if (!chapters.isEmpty()) {
            detail.addProperty("last_chapter_name", chapters.get(chapters.size() - 1).get("name").getAsString());
        }
        JsonArray similar = new JsonArray();
        for (JsonObject other : store.where("books", "category", book.get("category").getAsString())) {
            if (!other.get("id").getAsString().equals(id)) {
                JsonObject item = new JsonObject();
                item.addProperty("book_id", other.get("id").getAsString());
                item.addProperty("book_name", other.get("name").getAsString());
                item.addProperty("cover_picture", ex.baseUrl() + other.get("cover").getAsString());
                item.addProperty("book_type", 0);
                similar.add(item);
            }
        }
        detail.add("similar_books", similar);
        // an e-book (book_type 0) and an audio book (3) of the same title name each other
        JsonArray sameName = new JsonArray();
        for (String table : new String[] {"books", "audio_books"}) {
            for (JsonObject other : store.where(table, "name", book.get("name").getAsString())) {
                if (!other.get("id").getAsString().equals(id)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("bookid", other.get("id").getAsString());
                    item.addProperty("booktype", "books".equals(table) ? 0 : 3);
                    sameName.add(item);
                }
            }
        }
        detail.add("samename_books", sameName);
        String author = book.get("author").getAsString();
        JsonObject authorBooks = new JsonObject();
        authorBooks.addProperty("has_more", store.where("books", "author", author).size() > 1 ? 1 : 0);
        authorBooks.addProperty("more", "/api/search?keyword=" + java.net.URLEncoder.encode(author, "UTF-8"));
        detail.add("author_books", authorBooks);
        JsonObject bundle = BookBundles.hostedBy(store, id);
        if (bundle != null) {
            // an EPUB book of a partner site (book_from 2) that offers its bundle (book_collection)
            JsonObject collection = new JsonObject();
            collection.addProperty("bcid", bundle.get("id").getAsInt());
            collection.addProperty("title", bundle.get("title").getAsString());
            collection.addProperty("buy_tips", bundle.get("buyTips").getAsString());
            collection.addProperty("buy_type", bundle.get("buyType").getAsString());
            JsonArray collections = new JsonArray();
            collections.add(collection);
            detail.addProperty("book_from", 2);
            detail.addProperty("is_epub", 1);
            detail.add("book_collection", collections);
        }
        if (store.find("epub_books", "id", id) != null) {
            detail.addProperty("is_epub", 1);
        }
        if (book.has("discount")) {
            // on sale since yesterday for a week: the price's percent to pay
            JsonObject discount = new JsonObject();
            discount.addProperty("discount", book.get("discount").getAsInt());
            discount.addProperty("start_time", BookCatalogs.endOfDay(-1));
            discount.addProperty("end_time", BookCatalogs.endOfDay(7));
            detail.add("book_discount", discount);
        }
        ex.ok(detail);
    }

    /** A comic of data/comics.json in the fields of a book (its chapters from data/comic_chapters.json), or null. */
    private static JsonObject comic(Store store, String id) {
        JsonObject comic = store.find("comics", "id", id);
        if (comic == null) {
            return null;
        }
        JsonObject book = new JsonObject();
        book.addProperty("id", id);
        book.addProperty("name", comic.get("name").getAsString());
        book.addProperty("author", comic.get("author").getAsString());
        book.addProperty("category", "comic " + comic.get("category").getAsString());
        book.addProperty("intro", "");
        book.addProperty("cover", comic.get("cover").getAsString());
        book.add("copyright", comic.get("copyright"));
        book.addProperty("chapters", store.where("comic_chapters", "bookId", id).size());
        book.addProperty("words", 0);
        book.addProperty("price", 0);
        book.addProperty("finished", false);
        if (comic.has("vipFree")) {
            book.addProperty("vipFree", true);
        }
        return book;
    }
}
