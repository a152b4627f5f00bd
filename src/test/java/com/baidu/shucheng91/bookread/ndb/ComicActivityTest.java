/*
 * Checks that the magazine screen rejects an NDB file written as a comic. A comic-type book with
 * one chapter is handed to MagazineActivity as its intent data, and the screen must show the
 * invalid_pdb toast and finish. The parser's shared state is released after each test.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.baidu.shucheng91.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbFiles;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Typed as a ComicActivity subtype, which MagazineActivity has to be for the assignment in the
     * test to compile.
     */
    private ActivityController<? extends ComicActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Released even when no activity was built, so no parser state carries over to the next
        // test.
        NdbParser.release();
    }

    private File comic() throws Exception {
        return new NdbFiles().type(NdbParser.TYPE_COMIC).chapters("One", "a").write(folder.newFile("cats.ndb"));
    }

    @Test
    public void theMagazineScreenClosesOnAFileThatIsNoNdbMagazine() throws Exception {
        controller = Robolectric.buildActivity(MagazineActivity.class, new Intent().setData(Uri.fromFile(comic()))).setup();
        assertEquals(controller.get().getString(R.string.invalid_pdb), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
