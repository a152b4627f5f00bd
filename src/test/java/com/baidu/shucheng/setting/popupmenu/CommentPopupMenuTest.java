/*
 * Checks the per-paragraph idea marks of an online chapter and the comment pop-up that lists them,
 * against the stubbed book service. Each test first seeds ideas into the service store's "notes"
 * collection through the idea helpers. It then opens book 5193 by a readonline link, finds a line
 * carrying an idea mark, and taps it to show the CommentPopupMenu dialog. The dialog's list is
 * measured and laid out by hand so the RecyclerView creates rows that can be read and clicked.
 * Teardown signs out and deletes the cached chapter files so each test fetches its chapter from
 * the service again.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.NoteShareActivity;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bookservice.BookServiceRule;

/** The readers' ideas on an online chapter's paragraphs: counted after the paragraph on the page, listed on a tap (like, write one). */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupMenuTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();
    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        AccountManager.setLoggedIn(false);
        // Both chapter files are removed because the two tests open chapter indexes 0 and 1; a
        // leftover file would let a later reader skip the service.
        ChapterLoader.getChapterFile("5193", "0").delete();
        ChapterLoader.getChapterFile("5193", "1").delete();
    }

    /**
     * Ideas stored under chapter id "1" show on the chapter opened with chapterindex=0, and the
     * second test pairs "2" with index 1, so the stored id runs one ahead of the index.
     */
    private void idea(String id, String user, int paragraph, String content) {
        idea(id, user, "1", paragraph, content);
    }

    /**
     * The paragraph counts from 0 in the chapter file, and every idea belongs to book 5193; the
     * reader's comment requests read these records back from the store.
     */
    private void idea(String id, String user, String chapterId, int paragraph, String content) {
        JsonObject idea = new JsonObject();
        idea.addProperty("cm_id", id);
        idea.addProperty("userId", user);
        idea.addProperty("bookId", "5193");
        idea.addProperty("chapterId", chapterId);
        idea.addProperty("paragraph", paragraph);
        idea.addProperty("content", content);
        service.service().store().add("notes", idea);
    }

    @Test
    public void aParagraphsIdeaCountOnThePageListsItsIdeasToLikeAndAddTo() {
        // The sign-in gives the like and the note screen a user, and its id is matched later
        // against the stored like record.
        String user = SignIn.bySmsCode(service, "13800005194", true).getUserId();
        // paragraphs of the chapter file: 0 its name, 1 "Harbour light", 2 "The keeper ...", 3 "The boats ..."
        idea("idea-fog1", "u2", 2, "The fog line again");
        idea("idea-fog2", "u3", 2, "Weather as a diary");
        idea("idea-bell", "u1", 3, "Bells for boats");
        TextViewerActivity reader = books.openLink("ndaction:readonline(/book/read?bookid=5193&name=Fog%20Bell&chapterindex=0)",
                "keeper wrote").get();
        TextDraw page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        int line = 0;
        // The loop finds the last line of paragraph 2 ("The keeper wrote the fog into the log."),
        // because the count is drawn after the paragraph's end and not on its first line.
        while (!page.getCurrentShowingPageBitmap().getLine(line).endsWith("into the log.")) {
            line++;
        }
        assertNull(page.getIdeaMark(line - 1)); // "Harbour light": no ideas
        RectF mark = page.getIdeaMark(line);
        assertNotNull(mark);

        // A hold time of 0 makes this a plain tap at the centre of the mark.
        ReaderTestBooks.touch(reader, page, mark.centerX(), mark.centerY(), 0);
        CommentPopupMenu menu = (CommentPopupMenu) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CommentPopupMenu && d.isShowing()).findFirst().get();
        RecyclerView list = menu.findViewById(R.id.comment_list);
        // the paragraph's two ideas and the loading row
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 3);
        // Without an exact measure and layout the RecyclerView creates no children, and
        // getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // The first row holds idea-fog2, which was added after idea-fog1, so the newer idea is
        // listed first; the user name shown comes from the service and not from the stored user
        // id.
        assertEquals("Weather as a diary", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("Page Turner", ((TextView) row.findViewById(R.id.user_name_text)).getText().toString());

        // a like of the idea reaches the service
        row.findViewById(R.id.comment_like_count).performClick();
        // Exactly one record must match the idea, this user and on=true, so a second like record
        // for the same pair would fail the check.
        BookServiceRule.await(() -> service.service().store().filter("note_likes", l -> "idea-fog2".equals(l.get("cmId").getAsString())
                && user.equals(l.get("userId").getAsString()) && l.get("on").getAsBoolean()).size() == 1);
        // the menu's own idea: the note screen for that paragraph of the chapter
        while (shadowOf(reader).getNextStartedActivityForResult() != null) {
            // the screens started before (the reader itself, from the page) are not the note screen
        }
        // The queue of started activities was drained just before, so the next started-for-result
        // intent can only come from this click.
        menu.findViewById(R.id.comment).performClick();
        Intent write = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(NoteShareActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(2, write.getIntExtra("paragraph_number", -1));
        // The note screen receives the whole text of paragraph 2, not only the line that carries
        // the mark.
        assertEquals("The keeper wrote the fog into the log.", write.getStringExtra("note_sign"));
    }

    @Test
    public void theIdeasComeTenAPageAndTheNextPageOnScrollingDown() {
        // Twelve ideas are seeded on paragraph 1 of chapter id "2", two more than the first page
        // of the list holds.
        for (int i = 1; i <= 12; i++) {
            idea("idea-cloud" + i, "u2", "2", 1, "Cloud idea number " + i);
        }
        TextViewerActivity reader = books.openLink("ndaction:readonline(/book/read?bookid=5193&name=Fog%20Bell&chapterindex=1)",
                "cloud sat").get();
        TextDraw page = ReaderTestBooks.findTextDraw(reader.getWindow().getDecorView());
        int line = 0;
        // The scan stops the test after 100 lines without a mark instead of looping forever.
        while (page.getIdeaMark(line) == null) {
            assertTrue("no idea mark on the page", ++line < 100);
        }
        RectF mark = page.getIdeaMark(line);
        ReaderTestBooks.touch(reader, page, mark.centerX(), mark.centerY(), 0);
        CommentPopupMenu menu = (CommentPopupMenu) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof CommentPopupMenu && d.isShowing()).findFirst().get();
        RecyclerView list = menu.findViewById(R.id.comment_list);
        // 11 rows are the first page of ten ideas plus the loading row.
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 11);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The large scroll reaches the end of the list, which asks for the next page; 12 ideas
        // plus the loading row then give 13.
        list.scrollBy(0, 100000);
        // the two older ideas come on a second page
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 13);
    }
}
