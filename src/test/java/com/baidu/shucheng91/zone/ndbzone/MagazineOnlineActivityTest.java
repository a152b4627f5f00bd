/*
 * Checks the online magazine screen opened from readmag links against the local book service. It
 * loads the 4 pages of book 5001 and turns them with the volume-down key. Once past the last page
 * it shows an ad layer read from a file. It reopens itself after an effect is picked, and it shows
 * an error toast for a book the service lacks. Most steps wait until a page is loaded, the screen
 * is no longer waiting and ReaderSession has nothing pending.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.EffectActivity;
import com.baidu.shucheng91.bookread.ndb.data.MagazinePreferences;
import com.baidu.shucheng91.bookread.ndb.effect.EffectFactory;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.bookread.ndb.view.ThumbImageView;
import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MagazineOnlineActivityTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<MagazineOnlineActivity> controller;
    /**
     * The ad file a test writes to device storage; teardown deletes it so later tests see no ad.
     */
    private File adPage;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        OnlineNdbLinks.cleanUp();
        if (adPage != null) {
            adPage.delete();
        }
    }

    /**
     * Builds the magazine screen from the intent a dispatched link produces and keeps its
     * controller for teardown.
     */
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
        // Pages count from 0, so the first of the 4 pages is page 0.
        assertEquals(0, magazine.currentPage);

        // Volume down turns to the next page.
        magazine.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        BookServiceRule.await(() -> magazine.currentPage == 1 && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        assertNotNull(page.getDrawable());
    }

    /** Past the last page the magazine shows its ad layer (AdView): the ad file kept on the device, once its web view is built. */
    @Test
    public void pastTheLastPageTheMagazineShowsItsAd() throws Exception {
        // The ad directory on device storage, where AdView looks for its content.
        File dir = new File(StorageUtil.getStorage(AdView.CONTENT_DIR, 0L).getPath());
        dir.mkdirs();
        adPage = new File(dir, "ad1.html");
        Files.write(adPage.toPath(), "<html><body>Spring issue</body></html>".getBytes(StandardCharsets.UTF_8));
        MagazineOnlineActivity magazine = openLink("ndaction:readmag(/ndb/mag?bookid=5001)");
        BookServiceRule.await(() -> magazine.pageCount == 4 && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        // the ad's web view is built 3 s after the reader
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Steps through pages 1 to 3; with 4 pages counted from 0, page 3 is the last.
        for (int page = 1; page <= 3; page++) {
            magazine.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // A final copy of the loop counter for the lambda.
            int expected = page;
            BookServiceRule.await(() -> magazine.currentPage == expected && !magazine.isWaiting()
                    && !ReaderSession.getInstance().hasPendingTask());
        }
        AdView ad = findAdView(magazine.getWindow().getDecorView());
        // On the last page the ad is not shown yet.
        assertNotEquals(View.VISIBLE, ad.getVisibility());
        magazine.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One more press past page 3 shows the ad instead of a page.
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The web view is the first child of the ad's first child.
        WebView webView = (WebView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        assertEquals(Uri.fromFile(adPage).toString(), shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Searches depth first and returns the first AdView it finds, or null when the tree holds
     * none.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theEffectPickedFromTheEffectButtonReopensTheMagazineWithIt() {
        MagazineOnlineActivity magazine = openLink("ndaction:readmag(/ndb/mag?bookid=5001)");
        BookServiceRule.await(() -> magazine.pageCount == 4 && !magazine.isWaiting()
                && !ReaderSession.getInstance().hasPendingTask());
        // bar_action_3 starts the effect chooser for a result.
        magazine.findViewById(R.id.bar_action_3).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(magazine).getNextStartedActivityForResult();
        EffectActivity effects = Robolectric.buildActivity(EffectActivity.class, chooser.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) effects.findViewById(android.R.id.content)).getChildAt(0);
        int shuffle = Arrays.asList(EffectFactory.loadNames(effects)).indexOf("Shuffle");
        // Clicks Shuffle at its position in the loaded effect names.
        list.performItemClick(list.getChildAt(shuffle), shuffle, shuffle);
        // Only the result code is forwarded, with no data intent.
        shadowOf(magazine).receiveResult(chooser.intent, shadowOf(effects).getResultCode(), null);

        assertTrue(magazine.isFinishing());
        Intent reopened = shadowOf(magazine).getNextStartedActivity();
        assertEquals(MagazineOnlineActivity.class.getName(), reopened.getComponent().getClassName());
        // The screen finishes and starts itself again, and the stored effect type is now 3.
        assertEquals(3, new MagazinePreferences(magazine).getEffectType());
    }

    @Test
    public void aMagazineTheServiceDoesNotHaveShowsAnError() {
        // The service does not have book 5099.
        MagazineOnlineActivity magazine = openLink("ndaction:readmag(/ndb/mag?bookid=5099)");
        BookServiceRule.await(() -> ShadowToast.getLatestToast() != null && !ReaderSession.getInstance().hasPendingTask());
        assertEquals(magazine.getString(R.string.error_magazine), ShadowToast.getTextOfLatestToast());
    }
}
