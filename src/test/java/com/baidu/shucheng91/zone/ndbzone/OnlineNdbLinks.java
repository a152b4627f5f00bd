package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import org.robolectric.Shadows;

import java.io.File;

/** Test set-up shared by the online NDB screens' tests: a link tapped on a page, and the downloads cleared after. */
final class OnlineNdbLinks {

    private OnlineNdbLinks() {
    }

    /** The screen the app's start page starts for the link; checks it is the expected one. */
    static Intent dispatch(String link, Class<? extends Activity> screen) {
        Activity page;
        try {
            page = Start.launch(Start.startIntent(null));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        NdActionDispatcher.dispatch(page, link, "", null, null);
        Intent intent = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** After the screen is closed: waits for the reader's loads to end and removes what they downloaded. */
    static void cleanUp() {
        BookServiceRule.await(() -> !ReaderSession.getInstance().hasPendingTask());
        StorageUtils.deleteDirectory(new File(StorageUtils.getFilePath("download/ndb")));
    }
}
