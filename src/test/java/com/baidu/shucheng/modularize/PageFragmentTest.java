/*
 * Tests PageFragment, which loads a page's cards from the service by id into a RecyclerView and
 * caches each card through PageRecordDao. Each test adds a fragment to a bare FragmentActivity,
 * then polls the adapter count or the visible texts; cache reads run off the main thread. Pages
 * are either ones the service already holds or ones pageOf adds to the store, and pageOf always
 * appends a bottom text card, so counts include it. The cases cover opening a book's detail,
 * replaying the cache for a page the service lacks, an empty unknown page, a banner that gains an
 * image, an audio card's display limit and cards with no data.
 */
package com.baidu.shucheng.modularize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng.modularize.db.PageRecord;
import com.baidu.shucheng.modularize.db.PageRecordDao;
import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import bookservice.BookServiceRule;
import bookservice.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * The visible hint is set before adding, and commitNow creates the view before returning; the
     * fragment's root view is taken to be the RecyclerView.
     */
    private RecyclerView open(FragmentActivity activity, String pageId) {
        PageFragment page = PageFragment.newInstance(pageId);
        page.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return (RecyclerView) page.getView();
    }

    /**
     * Collects depth first; visibility is checked only on each TextView itself, so a visible text
     * inside a GONE parent is still collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * RecyclerView creates item views only on layout, so the list is measured and laid out at
     * exactly 1080 by 4000 first; items below 4000 px are not collected.
     */
    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** A page of the service (under that id) with these cards, and a bottom text "More books" after them. */
    private String pageOf(String id, String cards) {
        JsonObject page = new JsonObject();
        page.addProperty("id", id);
        // cards must be one or more JSON objects joined by commas; the bottom text card, with card
        // id id-more, is appended after them.
        page.add("cards", new JsonParser().parse("[" + cards + ", {\"cardid\": \"" + id + "-more\", \"cardkey\": \"more\","
                + " \"type\": \"bottom_text\", \"text\": \"More books\", \"href\": \"/web/help\"}]"));
        service.service().store().add("store_pages", page);
        return id;
    }

    /** The cache is not read on the main thread. */
    private static <T> T offMain(Callable<T> work) {
        try {
            // Each call runs the work on a new single-thread executor and waits for it; any
            // failure, including a failed check inside, is rethrown as AssertionError.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPageShowsItsCardsAndABookOpensItsDetail() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final RecyclerView list = open(activity, "picks");
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 4);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("The Lantern Road"));
        assertTrue(texts.contains("Clockwork Tide"));
        assertTrue(texts.contains("More books"));

        // The first author_display_slot in the list holds book 1001, which the detail intent must
        // carry.
        View book = list.findViewById(R.id.author_display_slot);
        book.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("bookId"));
    }

    @Test
    public void aLoadedPageIsCachedAndShownFromTheCacheWhenTheServiceFails() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final RecyclerView list = open(activity, "picks");
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 4);
        // The cache is written asynchronously, so poll off the main thread until all four cards
        // are stored.
        BookServiceRule.await(() -> offMain(() -> PageRecordDao.get(activity).getRecords("picks")).size() == 4);
        final List<PageRecord> records = offMain(() -> PageRecordDao.get(activity).getRecords("picks"));
        assertEquals("picks-1", records.get(0).cardId);
        assertEquals("more", records.get(3).cardKey);

        final List<PageRecord> copies = new ArrayList<>();
        for (PageRecord record : records) {
            // Each cached card is copied under a page id the service does not know, so that page
            // can only be filled from the cache.
            copies.add(new PageRecord("nothing-here", record.cardId, record.cardKey, record.cardContent));
        }
        offMain(() -> {
            PageRecordDao.get(activity).replace("nothing-here", copies);
            return null;
        });
        final RecyclerView cached = open(activity, "nothing-here");
        BookServiceRule.await(() -> cached.getAdapter().getItemCount() == 4);
    }

    @Test
    public void anUnknownPageShowsNoCards() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = open(activity, "nothing-here");
        // Nothing signals that loading is over, so the main looper is idled 20 times, 20 ms apart,
        // before checking that no cards arrived.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aWelfareBannerThatGetsAnImageShowsTheImage() {
        final String id = pageOf("banner-image", "{\"cardid\": \"banner-image-1\", \"cardkey\": \"welfare\","
                + " \"type\": \"welfare_banner\", \"data\": {\"banner_text\": \"Daily rewards\", \"banner_url\": \"/web/help\"}}");
        final Store store = service.service().store();
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        ActivityController<FragmentActivity> second = null;
        try {
            final RecyclerView list = open(first.get(), id);
            BookServiceRule.await(() -> texts(list).contains("Daily rewards"));
            // Two records: the banner card plus the appended bottom text card.
            BookServiceRule.await(() -> offMain(() -> PageRecordDao.get(first.get()).getRecords(id)).size() == 2);

            // the service's banner gets an image; the page shows its cached text banner first (the
            // service waits for its store meanwhile), then the service's image banner in the same card
            store.find("store_pages", "id", id).getAsJsonArray("cards").get(0).getAsJsonObject()
                    .getAsJsonObject("data").addProperty("banner_img", "/images/cover.png");
            second = Robolectric.buildActivity(FragmentActivity.class).setup();
            final RecyclerView again;
            // The wait runs while the lock is held, so the text banner seen here can only have
            // come from the cache.
            synchronized (store) {
                again = open(second.get(), id);
                BookServiceRule.await(() -> texts(again).contains("Daily rewards"));
            }
            BookServiceRule.await(() -> {
                // Lays the list out again so the rebound card's views are current before the image
                // is checked.
                texts(again);
                return again.findViewById(R.id.welfare_banner_image).getVisibility() == View.VISIBLE;
            });
            // Once the image shows, the same card hides its banner text.
            assertEquals(View.GONE, again.findViewById(R.id.banner_text).getVisibility());
        } finally {
            first.pause().stop().destroy();
            if (second != null) {
                second.pause().stop().destroy();
            }
        }
    }

    @Test
    public void anAudioCardListsAsManyBooksAsItSaysToShow() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            StringBuilder books = new StringBuilder();
            for (String name : new String[] {"The Lantern Road", "Quiet Orbit", "Salt and Iron"}) {
                books.append(books.length() == 0 ? "" : ", ").append("{\"bookname\": \"").append(name)
                        .append("\", \"chaptername\": \"Chapter 1\", \"duration\": 754}");
            }
            // data_display_num is 2 while three books are listed, so only the first two should be
            // shown.
            final RecyclerView list = open(controller.get(), pageOf("audio-two", "{\"cardid\": \"audio-two-1\", \"cardkey\": \"audio\","
                    + " \"type\": \"audio\", \"data\": {\"data_display_num\": 2, \"data\": [" + books + "]}}"));
            BookServiceRule.await(() -> texts(list).contains("The Lantern Road"));
            List<String> texts = texts(list);
            assertTrue(texts.contains("Quiet Orbit"));
            assertFalse(texts.toString(), texts.contains("Salt and Iron"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cardsWithoutDataLeaveThePageShowing() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            StringBuilder cards = new StringBuilder();
            // Six card types, each with no data field; with the bottom text card the page has
            // seven items.
            for (String type : new String[] {"scroll_text", "combo", "author", "single_slot", "ranking", "receive_book"}) {
                cards.append(cards.length() == 0 ? "" : ", ").append("{\"cardid\": \"no-data-").append(type)
                        .append("\", \"cardkey\": \"").append(type).append("\", \"type\": \"").append(type).append("\"}");
            }
            final RecyclerView list = open(controller.get(), pageOf("no-data", cards.toString()));
            // All seven cards still count as adapter items, and the bottom text stays visible
            // below them.
            BookServiceRule.await(() -> list.getAdapter().getItemCount() == 7);
            assertTrue(texts(list).contains("More books"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
