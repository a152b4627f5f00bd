/*
 * Opens CartoonOnlineActivity from intents built by dispatching readcomic links and checks it
 * against the local book service. It checks that pages count as current/total and that the next
 * button turns a page. It also checks that a dir chapter index shows the chapter list once the
 * first page appears. The tests wait until the screen is no longer waiting before they go on.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartoonOnlineActivityTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<CartoonOnlineActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // OnlineNdbLinks.cleanUp runs after every test, even when no screen was opened.
        OnlineNdbLinks.cleanUp();
    }

    private CartoonOnlineActivity open(Intent intent) {
        controller = Robolectric.buildActivity(CartoonOnlineActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void aComicLinkOpensTheComicPageByPageFromTheBookService() {
        // Dispatches the link and returns the intent it produced for CartoonOnlineActivity.
        Intent intent = OnlineNdbLinks.dispatch("ndaction:readcomic(/ndb/comic?bookid=3001)", CartoonOnlineActivity.class);

        CartoonOnlineActivity comic = open(intent);
        TextView pages = comic.findViewById(R.id.page_count);
        BookServiceRule.await(() -> "1/3".equals(pages.getText().toString()) && !comic.isWaiting());
        // The title joins the comic name and the chapter name with a slash.
        assertEquals("Harbour Cats/Morning", ((TextView) comic.findViewById(R.id.dialog_title)).getText().toString());

        ClickThrottle.reset();
        comic.findViewById(R.id.dialog_next).performClick();
        BookServiceRule.await(() -> "2/3".equals(pages.getText().toString()) && !comic.isWaiting());
        // Lets the reader session finish its pending work before teardown destroys the screen.
        BookServiceRule.await(() -> !ReaderSession.getInstance().hasPendingTask());
    }

    @Test
    public void aComicLinkToItsCatalogueOpensTheChapterListOnceThePageIsShown() {
        Intent intent = OnlineNdbLinks.dispatch("ndaction:readcomic(/ndb/comic?bookid=3001&chapterindex=dir)",
                CartoonOnlineActivity.class);

        CartoonOnlineActivity comic = open(intent);
        TextView pages = comic.findViewById(R.id.page_count);
        BookServiceRule.await(() -> "1/3".equals(pages.getText().toString()) && !comic.isWaiting());
        AlertDialog chapters = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chapters != null && chapters.isShowing());
        // The first row of the chapter list is Morning, the chapter named in the title.
        assertEquals("Morning", chapters.getListView().getAdapter().getItem(0));
        chapters.dismiss();
    }

    @Test
    public void aLinkWithoutAComicIdClosesTheScreen() {
        // An empty MagazineInfo carries no comic id, so the screen finishes during setup.
        Intent intent = new Intent().putExtra("magazine", new MagazineInfo());
        intent.setClassName("com.baidu.shucheng91", CartoonOnlineActivity.class.getName());
        assertTrue(open(intent).isFinishing());
    }
}
