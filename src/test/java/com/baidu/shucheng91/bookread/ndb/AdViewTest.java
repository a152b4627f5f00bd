package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.nd.android.pandareaderlib.util.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void theAdPageShowsALocalAdFileOnceItsWebViewIsBuilt() throws Exception {
        File dir = new File(StorageUtil.getStorage(AdView.CONTENT_DIR, 0L).getPath());
        dir.mkdirs();
        File page = new File(dir, "ad1.html");
        Files.write(page.toPath(), "<html><body>Spring issue</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "readme.txt").toPath(), "not an ad".getBytes(StandardCharsets.UTF_8));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity);
        activity.setContentView(adView);
        // The web view is built 3 s after the layer; until then there is no ad to show.
        assertFalse(adView.hasAd());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(adView.hasAd());

        adView.setVisibility(View.GONE);
        adView.setBaseLayer(null);
        assertEquals(View.VISIBLE, adView.getVisibility());
        WebView webView = (WebView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals(Uri.fromFile(page).toString(), shadowOf(webView).getLastLoadedUrl());
    }
}
