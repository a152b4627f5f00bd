package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.bookread.session.ReaderSession;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagazineOnlineActivityTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<MagazineOnlineActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        OnlineNdbLinks.cleanUp();
    }

    private MagazineOnlineActivity openLink(String link) {
        Intent intent = OnlineNdbLinks.dispatch(link, MagazineOnlineActivity.class);
        controller = Robolectric.buildActivity(MagazineOnlineActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void aMagazineLinkShowsItsPagesFromTheBookServiceAndTurnsThem() {
        MagazineOnlineActivity magazine = openLink("ndaction:readmag(/ndb/mag?bookid=5001)");
        ImageView page = ((ThumbImageView) magazine.findViewById(R.id.magazine_view)).getImageView();
        BookServiceRule.await(() -> page.getDrawable() != null && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        assertEquals(4, magazine.pageCount);
        assertEquals(0, magazine.currentPage);

        magazine.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        BookServiceRule.await(() -> magazine.currentPage == 1 && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        assertNotNull(page.getDrawable());
    }

    @Test
    public void aMagazineTheServiceDoesNotHaveShowsAnError() {
        MagazineOnlineActivity magazine = openLink("ndaction:readmag(/ndb/mag?bookid=5099)");
        BookServiceRule.await(() -> ShadowToast.getLatestToast() != null && !ReaderSession.getInstance().hasPendingTask());
        assertEquals(magazine.getString(R.string.error_magazine), ShadowToast.getTextOfLatestToast());
    }
}
