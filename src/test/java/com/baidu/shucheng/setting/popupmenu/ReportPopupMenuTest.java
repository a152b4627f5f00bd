/*
 * Drives the reader's pop-up menu in Robolectric against the book service from BookServiceRule,
 * using readers opened through OpenedBooks. One test taps the report item, lays out the reason
 * list by hand, picks its second row and then checks the rows in the service's "reports" table.
 * The other test opens the "more" sub-panel and checks the intent that starts the comment list.
 * Each test writes its own 120-line book under its own book id, so the assertions can pick that id
 * out.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.shucheng.ui.comment.CommentListActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookservice.BookServiceRule;

/**
 * A chapter reported from the reader's menu: menu report -> ReportPopupMenu -> a reason -> the book service keeps it;
 * the menu's comments entry opens the book's comment list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPopupMenuTest {
    /**
     * Gives each test the book service whose store receives the chapter report.
     */
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        // Closes the readers opened through books after each test.
        books.close();
    }

    @Test
    public void aReasonChosenFromTheReaderMenuIsReportedForTheChapter() throws Exception {
        // Writes a 120-line text book and opens it as "report-book"; get() yields the reader
        // activity that the menu lookups use.
        TextViewerActivity reader = books.open(books.write("harbour.txt",
                ReaderTestBooks.numberedLines("The gulls cried over berth %d.", 1, 120)), "report-book").get();
        TextDraw page = ReaderTestBooks.firstPage(reader);
        // Counts the reports before the tap, so the later check holds even with rows already in
        // the store.
        int before = service.service().store().rows("reports").size();

        ReaderTestBooks.click(ReaderTestBooks.menu(reader, page).findViewById(R.id.menu_action_items_book_report));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        // RecyclerView adds its rows during layout, so the list is measured 480 wide and at most
        // 800 high and then laid out, which lets getChildAt(1) find a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Child 1 is the second reason row, and the assertion below expects it to arrive as reason
        // 2.
        list.getChildAt(1).performClick();

        assertFalse(dialog.isShowing());
        // Waits for the success toast before reading the store, because the report is not stored
        // by the time the click returns.
        BookServiceRule.await(() -> reader.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> reports = service.service().store().rows("reports");
        assertEquals(before + 1, reports.size());
        // Because the count grew by exactly one, the newest report is the last row.
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals("report-book", report.get("bookId").getAsString());
        assertEquals(2, report.get("reason").getAsInt());
    }

    @Test
    public void theMenusCommentsEntryOpensTheBooksCommentList() throws Exception {
        TextViewerActivity reader = books.open(books.write("quay.txt",
                ReaderTestBooks.numberedLines("The nets dried on post %d.", 1, 120)), "readertests-comments").get();
        TextDraw page = ReaderTestBooks.firstPage(reader);

        // the menu's "more" opens the sub-panel of the book's actions, whose comments item is tagged with its id
        ReaderMenuPopup menu = ReaderTestBooks.menu(reader, page);
        ReaderTestBooks.click(menu.findViewById(R.id.menu_action_more));
        View pager = menu.findViewById(R.id.menu_sub_pager);
        // The sub-pager is sized and laid out the same way as the reason list, so findViewWithTag
        // can reach the views on its pages.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        pager.layout(0, 0, 480, 800);
        ReaderTestBooks.click(pager.findViewWithTag(R.id.menu_action_items_comment));

        assertFalse(menu.isShowing());
        Intent open = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("readertests-comments", open.getStringExtra("bookId"));
        // The default here is false, so this assertion holds only if the menu set commentListType
        // to true.
        assertTrue(open.getBooleanExtra("commentListType", false));
    }
}
