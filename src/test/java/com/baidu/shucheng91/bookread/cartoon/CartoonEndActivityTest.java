/*
 * Robolectric tests of the comic end page, which is reached by reading comic 2002's only chapter
 * to its end. readToTheEnd builds the reader from an intent, forces a layout so the next button
 * exists, and taps that button. It then follows the started intent into the end page and waits
 * until the real recommendations replace the placeholder ones. Every controller is handed to an
 * OpenedScreens, which close() tears down, and the reader field keeps the reader for checks that
 * it finishes. The tests post comments, follow the page's links and check how a shelved comic
 * changes the recommendations, undoing shelf and store changes in finally blocks.
 */
package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.netprotocol.CartoonRecommandBean;
import com.baidu.shucheng.ui.bookdetail.BaseBookDetailActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.ClickThrottle;
import com.baidu.shucheng91.util.OpenedScreens;
import com.google.gson.JsonObject;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartoonEndActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Collects every controller a test builds, so close() can finish all of them in one call,
     * however many screens the test opened.
     */
    private final OpenedScreens screens = new OpenedScreens();

    /**
     * The reader from the latest readToTheEnd call. In that method a local of the same name hides
     * this field, so the method assigns it through this.reader.
     */
    private CartoonActivity reader;

    @After
    public void close() {
        screens.closeAll();
    }

    /** Reads the one chapter of comic 2002 to its end: its button opens the end page. */
    private CartoonEndActivity readToTheEnd() {
        // The reader is opened straight at chapter n1 with the extras the reader reads, which
        // skips the detail page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonActivity.class)
                .putExtra("bookId", "2002").putExtra("bookName", "The Ninth Lighthouse").putExtra("chapterId", "n1");
        ActivityController<CartoonActivity> reader = Robolectric.buildActivity(CartoonActivity.class, intent)
                .setup().visible();
        screens.track(reader);
        this.reader = reader.get();
        RecyclerView pages = reader.get().findViewById(R.id.cartoon_chapter_view);
        // Comic 2002's chapter has one page, so the list holds a head item, the page and a button
        // item, 3 in all.
        BookServiceRule.await(() -> pages.getAdapter().getItemCount() == 1 + 1 + 1);
        // Scrolling to position 2 and then measuring and laying out at 1080 by 1920 makes the
        // RecyclerView create and bind the button item. A RecyclerView creates no children until
        // it has been laid out, so findViewById would otherwise return null.
        pages.scrollToPosition(2);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        pages.findViewById(R.id.cartoon_next_button).performClick();

        // The intent is read right after the click, because the test expects the end page to start
        // from the tap itself.
        Intent end = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(CartoonEndActivity.class.getName(), end.getComponent().getClassName());
        ActivityController<CartoonEndActivity> controller = Robolectric.buildActivity(CartoonEndActivity.class, end)
                .setup();
        screens.track(controller);
        CartoonEndActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.recommend_list);
        // the recommendations replace the placeholders a moment after the answer
        BookServiceRule.await(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the delayed step that swaps
            // in the recommendations gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Placeholder items carry isSample. The first real item shows that the service's
            // recommendations have arrived.
            return !activity.isWaiting() && grid.getAdapter().getCount() > 0
                    && !((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(0)).isSample;
        });
        return activity;
    }

    @Test
    public void theLastChapterLeadsToTheEndPageWhereACommentIsPosted() {
        CartoonEndActivity activity = readToTheEnd();
        assertEquals("The Ninth Lighthouse", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
        GridView grid = activity.findViewById(R.id.recommend_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_holder).getVisibility());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The comic just read never appears among its own recommendations.
            assertTrue(!"2002".equals(((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(i)).getBook_id()));
        }

        ((EditText) activity.findViewById(R.id.comment_input)).setText("The keeper scene is wonderful");
        ClickThrottle.reset();
        activity.findViewById(R.id.btn_send).performClick();
        RecyclerView comments = activity.findViewById(R.id.comment_list);
        // The await ends once the posted comment is the list's only item and the page is no longer
        // waiting.
        BookServiceRule.await(() -> !activity.isWaiting() && comments.getAdapter().getItemCount() == 1);
        assertEquals(activity.getString(R.string.comment_report_ok), ShadowToast.getTextOfLatestToast());
        List<JsonObject> rows = service.service().store().filter("comments",
                c -> "The keeper scene is wonderful".equals(c.get("content").getAsString()));
        // The stored comment is tied to the comic just read, 2002.
        assertEquals("2002", rows.get(0).get("bookId").getAsString());
    }

    /** The end page leads on: a recommendation or the next comic opens its detail, the categories button the category browse; the reader is closed. */
    @Test
    public void theEndPageLeadsToOtherComicsAndClosesTheReader() {
        CartoonEndActivity activity = readToTheEnd();
        GridView grid = activity.findViewById(R.id.recommend_list);
        CartoonRecommandBean.RecommandBean first = (CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(0);
        // performItemClick works without a child view. Position 0 matches the item whose id is
        // checked below.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartoonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getBook_id(), detail.getStringExtra("bookId"));
        // Opening another comic finishes the reader and clears its static instance.
        assertTrue(reader.isFinishing());
        assertNull(CartoonActivity.instance);

        // the next comic of the category (comic 2002's is 2001)
        ClickThrottle.reset();
        // more_button opens the detail of the category's next comic.
        activity.findViewById(R.id.more_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartoonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("bookId"));

        ClickThrottle.reset();
        // shelf_action, despite its name, is expected to open the category browse.
        activity.findViewById(R.id.shelf_action).performClick();
        assertEquals(CartoonCategoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Comic 2001 put on the shelf from its detail page: its shelf entry's path. */
    private String shelveComic2001() {
        // track() hands back the controller it was given, so each screen is registered for close()
        // and still used inline.
        Activity caller = screens.track(Robolectric.buildActivity(Activity.class).setup()).get();
        BaseBookDetailActivity.openBookDetail(caller, "2001", null, 2);
        CartoonDetailActivity detail = screens.track(Robolectric.buildActivity(CartoonDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup()).get();
        BookServiceRule.await(() -> !detail.isWaiting());
        ClickThrottle.reset();
        detail.findViewById(R.id.cartoon_detail_op_shelf).performClick();
        // The shelf record appears only when shelving has finished, and the waiting flag must
        // clear before the path is read.
        BookServiceRule.await(() -> BookShelfDao.getBookRecord("2001") != null && !detail.isWaiting());
        return BookShelfDao.getBookRecord("2001").getPath();
    }

    /**
     * A shelved comic that is also the same-title book (comic 2001 named as 2002 for the case) leads the
     * recommendations with the shelf's comic; the other comics stay recommended.
     */
    @Test
    public void aShelvedSameTitleComicKeepsTheOtherRecommendations() {
        String entry = shelveComic2001();
        // The test renames comic 2001 in the store to 2002's title, so the shelved comic and the
        // comic just read share a title. The finally block restores the old name.
        JsonObject paperKites = service.service().store().find("comics", "id", "2001");
        paperKites.addProperty("name", "The Ninth Lighthouse");
        try {
            GridView grid = readToTheEnd().findViewById(R.id.recommend_list);
            BookServiceRule.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The await ends once there is a second item and it comes from the shelf
                // (isLocal), which means the shelf's comic has been merged into the list.
                return grid.getAdapter().getCount() > 1
                        && ((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(1)).isLocal;
            });
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ids.add(((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(i)).getBook_id());
            }
            // Comics 2003, 2004 and 2005 must still be recommended beside the shelf's comic. The
            // list is in the message so a failure shows what was there.
            assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList("2003", "2004", "2005")));
        } finally {
            paperKites.addProperty("name", "Paper Kites");
            BookShelfDao.removeRecord(entry);
            new java.io.File(entry).delete();
        }
    }

    /** A comment posted on the end page reloads it: each recommendation, the shelf's comic among them, shows once. */
    @Test
    public void aPostedCommentLeavesEachRecommendationOnce() {
        String entry = shelveComic2001();
        try {
            CartoonEndActivity activity = readToTheEnd();
            GridView grid = activity.findViewById(R.id.recommend_list);
            BookServiceRule.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The shelf's comic leads the list before the comment is sent.
                return ((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(0)).isLocal;
            });
            ((EditText) activity.findViewById(R.id.comment_input)).setText("The lamp room chapter is lovely");
            ClickThrottle.reset();
            activity.findViewById(R.id.btn_send).performClick();
            RecyclerView comments = activity.findViewById(R.id.comment_list);
            // The list shows at most 3 comments, so the target is the smaller of 3 and the comic's
            // stored top-level comments that are not deleted. With 5 such comments it waits for 3
            // items; with only the new one it waits for 1.
            BookServiceRule.await(() -> !activity.isWaiting() && comments.getAdapter().getItemCount()
                    == Math.min(3, service.service().store().filter("comments", c -> "2002".equals(c.get("bookId").getAsString())
                    && !c.has("replyTo") && !c.has("deleted")).size()));
            // Advances the clock by one second so the recommendations reloaded after the post can
            // settle before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ids.add(((CartoonRecommandBean.RecommandBean) grid.getAdapter().getItem(i)).getBook_id());
            }
            // The order must be exact: the shelf's 2001 first, then 2003, 2004 and 2005, each
            // once.
            assertEquals(java.util.Arrays.asList("2001", "2003", "2004", "2005"), ids);
        } finally {
            BookShelfDao.removeRecord(entry);
            new java.io.File(entry).delete();
            // The comment is marked deleted instead of removed. The count above leaves out deleted
            // rows, so comments left from earlier runs do not change it.
            service.service().store().filter("comments", c -> "The lamp room chapter is lovely"
                    .equals(c.get("content").getAsString())).forEach(c -> c.addProperty("deleted", true));
        }
    }

    @Test
    public void aRefusedCommentShowsWhyItWasRefused() {
        CartoonEndActivity activity = readToTheEnd();
        ((EditText) activity.findViewById(R.id.comment_input)).setText("Wow");
        ClickThrottle.reset();
        activity.findViewById(R.id.btn_send).performClick();
        // The refusal text can sit anywhere in the dialog's view tree, so texts() gathers every
        // text before the check.
        BookServiceRule.await(() -> !activity.isWaiting() && ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("A comment needs at least 5 characters"));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Walks the view tree depth first, adding a view's own text before its children's texts, so
     * the result lists every TextView's text under the given view.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        CartoonEndActivity activity = readToTheEnd();
        ClickThrottle.reset();
        // With no text typed, the page shows its empty-input toast without any request, so no wait
        // is needed.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.comment_input_empty), ShadowToast.getTextOfLatestToast());
    }
}
