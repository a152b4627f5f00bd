/*
 * Checks how readbook, readcomic, readmag and listenbook links are routed. Each link is dispatched
 * from a bare Robolectric activity, and the test inspects the next started intent for its target
 * screen and extras. A faked storage size decides whether anything opens, so each test sets the
 * free blocks before it dispatches.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadBookNdActionTest {

    /**
     * Dispatches the link with an empty second argument and null for the last two, then pops the
     * next intent the page started; that intent is null when the link opened nothing.
     */
    private static Intent run(Activity page, String link) {
        NdActionDispatcher.dispatch(page, link, "", null, null);
        return Shadows.shadowOf(page).getNextStartedActivity();
    }

    /**
     * Replaces any earlier fake stats with new ones for the external storage path: 10000 blocks in
     * total, with the given count as both free and available, so each call sets the space afresh.
     */
    private static void freeStorage(long blocks) {
        ShadowStatFs.reset();
        ShadowStatFs.registerStats(Utils.getExternalStoragePath(), 10000, (int) blocks, (int) blocks);
    }

    @Test
    public void bookComicMagazineAndListenLinksOpenTheOnlineNdbScreenOfTheirKind() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // 1000 free blocks are enough for every link below to open its screen.
        freeStorage(1000);

        Intent book = run(page, "ndaction:readbook(/ndb/book?bookid=2001&chapterindex=007)");
        assertEquals("com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity", book.getComponent().getClassName());
        MagazineInfo info = (MagazineInfo) book.getSerializableExtra("magazine");
        assertEquals("2001", info.getBookId());
        assertEquals("/ndb/book?bookid=2001&chapterindex=007", info.getUrl());
        // The chapter index is passed on as a number string, so the link's 007 arrives as 7.
        assertEquals("7", book.getStringExtra("ndaction_chapter_index"));

        Intent comic = run(page, "ndaction:readcomic(/ndb/comic?bookid=2002&chapterindex=dir)");
        assertEquals("com.baidu.shucheng91.zone.ndbzone.CartoonOnlineActivity", comic.getComponent().getClassName());
        assertEquals("2002", ((MagazineInfo) comic.getSerializableExtra("magazine")).getComicId());
        // A chapterindex of dir becomes the ndaction_showdir flag; for the magazine screen the
        // same request arrives as a plain showdir extra.
        assertTrue(comic.getBooleanExtra("ndaction_showdir", false));

        Intent magazine = run(page, "ndaction:readmag(/ndb/mag?bookid=2003&chapterindex=dir)");
        assertEquals("com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity", magazine.getComponent().getClassName());
        assertTrue(magazine.getBooleanExtra("showdir", false));

        Intent listen = run(page, "ndaction:listenbook(/ndb/book?bookid=2004&chapterindex=3)");
        assertEquals("com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity", listen.getComponent().getClassName());
        assertEquals("2004", ((MagazineInfo) listen.getSerializableExtra("magazine")).getId());
        assertEquals("/ndb/book?bookid=2004&chapterindex=3", ((MagazineInfo) listen.getSerializableExtra("magazine")).getUrl());
        assertEquals("3", listen.getStringExtra("ndaction_chapter_index"));
    }

    @Test
    public void withTooLittleStorageTheLinkOpensNothing() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // 10 free blocks are too few, so dispatch starts nothing and only shows the storage-full
        // toast.
        freeStorage(10);

        assertNull(run(page, "ndaction:readbook(/ndb/book?bookid=2001)"));
        assertEquals(page.getString(R.string.storage_full_read), ShadowToast.getTextOfLatestToast());
    }
}
