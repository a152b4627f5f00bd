/*
 * Checks that readonline and listenonline links both go to the reader activity, carrying the
 * parsed link as an NdAction under key_entity, and that the opentype parameter decides whether the
 * opening animation is turned off.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.reader.ReaderLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReadOnlineNdActionTest {

    /**
     * Dispatches the link, then takes the next intent the activity started.
     */
    private static Intent run(Activity page, String link) {
        NdActionDispatcher.dispatch(page, link, "", null, null);
        return Shadows.shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void readAndListenLinksHandTheLinkToTheReader() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Intent read = run(page, "ndaction:readonline(/book/read?bookid=1001&chapterindex=2&opentype=1)");
        assertEquals(ReaderLauncher.READER_ACTIVITY, read.getComponent().getClassName());
        NdAction action = (NdAction) read.getSerializableExtra("key_entity");
        assertEquals("1001", action.getParam("bookid"));
        assertEquals("2", action.getChapterIndex());
        // The default given here is true, so the check fails if the extra is missing as well as if
        // it is set to true.
        assertFalse(read.getBooleanExtra("key_create_ndl", true));
        // With opentype=1 this extra is set to no.
        assertEquals("no", read.getStringExtra("key_do_not_show_anim"));

        Intent listen = run(page, "ndaction:listenonline(/book/read?bookid=1003&opentype=0)");
        assertEquals(ReaderLauncher.READER_ACTIVITY, listen.getComponent().getClassName());
        assertEquals("1003", ((NdAction) listen.getSerializableExtra("key_entity")).getParam("bookid"));
        // an online-chapter open type keeps the opening animation
        assertNull(listen.getStringExtra("key_do_not_show_anim"));
    }
}
