package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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
        BookServiceRule.await(() -> !ReaderSession.getInstance().hasPendingTask());
        delete(new File(StorageUtils.getFilePath("download/ndb")));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private MagazineOnlineActivity openLink(String link) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowStatFs.registerStats(com.baidu.shucheng91.util.Utils.getExternalStoragePath(), 10000, 1000, 1000);
        NdActionDispatcher.dispatch(page, link, "", null, null);
        Intent intent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MagazineOnlineActivity.class.getName(), intent.getComponent().getClassName());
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
