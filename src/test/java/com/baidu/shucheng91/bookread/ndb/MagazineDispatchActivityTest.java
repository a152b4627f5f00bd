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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MagazineDispatchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MagazineDispatchActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        NdbParser.release();
    }

    private MagazineDispatchActivity dispatch(Intent intent) {
        controller = Robolectric.buildActivity(MagazineDispatchActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void anNdbFileGoesToTheScreenOfItsKindAndAnOnlineAddressToItsOnlineScreen() throws Exception {
        File comic = new NdbFiles().type(NdbParser.TYPE_COMIC).chapters("One", "a").write(folder.newFile("cats.ndb"));
        MagazineDispatchActivity byFile = dispatch(new Intent().putExtra("absolutePath", comic.getPath()));
        Intent viewer = Shadows.shadowOf(byFile).getNextStartedActivity();
        assertEquals(ComicActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(comic), viewer.getData());
        assertTrue(byFile.isFinishing());

        MagazineDispatchActivity byAddress = dispatch(new Intent().putExtra("absolutePath", "ndb://203/5001/Coast"));
        Intent online = Shadows.shadowOf(byAddress).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity", online.getComponent().getClassName());
        assertEquals("ndb://203/5001/Coast", online.getStringExtra("absolutePath"));
        assertTrue(byAddress.isFinishing());
    }

    @Test
    public void aFileThatIsNoNdbBookIsNotOpened() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "plain".getBytes());
        MagazineDispatchActivity dispatcher = dispatch(new Intent().putExtra("absolutePath", text.getPath()));
        assertEquals(dispatcher.getString(R.string.invalid_pdb), ShadowToast.getTextOfLatestToast());
        assertTrue(dispatcher.isFinishing());
    }
}
