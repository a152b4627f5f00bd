/*
 * Checks that saved listening records and end reports either reach the book service's store or
 * stay in the local store, through uploaders that work on a shared thread pool. Every save and
 * upload goes through runAndWait, which blocks until the pool has finished the work the call gave
 * it, so the counts read afterwards are final. received() counts what the service got per table
 * and book, and ListenDao counts what is still kept on the device.
 */
package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;

import com.baidu.shucheng.ui.listen.db.ListenDao;
import com.baidu.shucheng.ui.listen.db.ListenEndReport;
import com.baidu.shucheng.util.ThreadUtils;

import bookservice.BookServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ListenUploadTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** Runs the call and waits until the worker pool has run everything it was handed since. */
    private static void runAndWait(Runnable call) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtils.getExecutor();
        // The count before the call. Waiting until the count has grown and equals the completed
        // count means the call's tasks, and any tasks they queued, are done. A call that gives the
        // pool nothing never meets the first part.
        long before = pool.getTaskCount();
        call.run();
        BookServiceRule.await(() -> pool.getTaskCount() > before
                && pool.getTaskCount() == pool.getCompletedTaskCount());
    }

    /** The records other tests' players kept (the records store is one per test run) are dropped first. */
    @Before
    public void dropKeptRecords() {
        ListenDao.deleteRecords(ListenDao.queryRecords(Integer.MAX_VALUE));
    }

    private int received(String table, String bookId) {
        // Rows the book service stored in the table whose bookId field matches.
        return service.service().store().where(table, "bookId", bookId).size();
    }

    @Test
    public void anAutomaticUploadWaitsForAFullBatch() {
        for (int i = 0; i < 5; i++) {
            // A final copy for each pass, since the lambda needs an effectively final value; this
            // gives five episode ids under one book.
            final String id = "ep" + i;
            runAndWait(() -> ListenRecordUploader.saveRecord(id, "upload-2"));
        }
        // An automatic upload (true) sends none of the 5 stored records and keeps all 5, so 5 is
        // below the batch it waits for.
        runAndWait(() -> ListenRecordUploader.upload(true));

        assertEquals(0, received("listen_records", "upload-2"));
        assertEquals(5, ListenDao.queryRecords(100).size());
    }

    @Test
    public void endReportIsSentAndOneWithoutItsBookStaysStored() {
        ListenEndReport report = new ListenEndReport();
        report.setBookId("upload-3");
        report.setChapterId("1");
        report.setDuration(60000);
        report.setTime(System.currentTimeMillis());
        runAndWait(() -> ListenEndReportUploader.getInstance().saveReport(report));
        runAndWait(() -> ListenEndReportUploader.getInstance().uploadReports());
        assertEquals(1, received("listen_end_reports", "upload-3"));
        // A sent report is removed from the local store.
        assertEquals(0, ListenDao.countReports());

        ListenEndReport noBook = new ListenEndReport();
        // A report with only a time and no book id is not sent, so it stays as the one stored
        // report.
        noBook.setTime(System.currentTimeMillis());
        runAndWait(() -> ListenEndReportUploader.getInstance().saveReport(noBook));
        runAndWait(() -> ListenEndReportUploader.getInstance().uploadReports());
        assertEquals(1, ListenDao.countReports());
    }
}
