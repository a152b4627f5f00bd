/*
 * Drives ChapterHeadAdActivity, the page shown before a chapter. Each test sets the static
 * pendingAdData, launches the page from a plain reader activity through launch(), and checks one
 * outcome. These are: finishing at once with no ad, showing the ad with one impression and an
 * exposure event, a remove-ads bar driven by the home config, closing when the account turns VIP,
 * and asking before a download ad's click goes on when off Wi-Fi. closeScreen clears what tests
 * share: the controller, the static ad and the block-ad flag in the service store.
 */
package com.baidu.shucheng.ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdData;
import com.baidu.shucheng.ad.BaiduAdAdapter;
import com.baidu.shucheng.ad.BlockAdUrlBuilder;
import com.baidu.shucheng.ui.common.CommWebViewActivity;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;
import cn.computron.stat.Analytics;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterHeadAdActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Kept so closeScreen can destroy the page after each test.
     */
    private ActivityController<ChapterHeadAdActivity> controller;

    /** A Baidu ad as the SDK would hand one out; records the impressions reported to it. */
    private static class PlaceholderAd implements com.baidu.a.a.e {
        /**
         * Views passed to a() are appended to impressions and those passed to b() to clicks, so
         * tests count how often the page reported each.
         */
        final List<View> impressions = new ArrayList<>();
        final List<View> clicks = new ArrayList<>();

        @Override
        public void a(View view) {
            impressions.add(view);
        }

        @Override
        public void b(View view) {
            clicks.add(view);
        }
    }

    /**
     * pendingAdData is static and would otherwise carry into the next test; the home config is
     * only reset when a test turned the bar on.
     */
    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ChapterHeadAdActivity.pendingAdData = null;
        if (blockAdOffered) {
            offerBlockAd(false);
        }
    }

    /**
     * Set by offerBlockAd; it tells closeScreen whether the store needs resetting.
     */
    private boolean blockAdOffered;

    /** The service's home configuration offers (or not) the "remove ads" bar; waits until the app holds it. */
    private void offerBlockAd(boolean offer) {
        // The flag is set before the store changes, so closeScreen resets it even if the wait
        // below times out.
        blockAdOffered = offer;
        service.service().store().find("home_config", "id", "home").addProperty("show_block_ad", offer);
        // Each failed check calls HomeConfig.refresh, so the app re-fetches until its copy matches
        // the store.
        BookServiceRule.await(() -> {
            if (HomeConfig.isShowBlockAd() == offer) {
                return true;
            }
            HomeConfig.refresh();
            return false;
        });
    }

    /**
     * The page is built from the intent that launch() starts, so it gets exactly the extras
     * launch() puts in.
     */
    private ChapterHeadAdActivity open(String bookId) {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterHeadAdActivity.launch(reader, bookId, "Chapter 2", "It was a quiet morning.");
        Intent started = shadowOf(reader).getNextStartedActivity();
        controller = Robolectric.buildActivity(ChapterHeadAdActivity.class, started).setup();
        return controller.get();
    }

    private static AdData placeholderAd(PlaceholderAd sdkAd) {
        // The config id and the 3 given here reappear in the analytics strings checked below.
        AdData ad = new AdData(new BaiduAdAdapter(new AdConfiguration("chapter-head-test", 0)), sdkAd, 3);
        ad.setAdBounds(300, 1500);
        ad.setMargins(40, 40);
        ad.setTitle("A placeholder ad");
        ad.setBrand("Stand-in");
        return ad;
    }

    @Test
    public void withNoAdThePageGoesOnToTheChapter() {
        // With no pending ad the page finishes during setup.
        ChapterHeadAdActivity.pendingAdData = null;
        assertTrue(open("ad-book-1").isFinishing());
    }

    @Test
    public void aPlaceholderAdIsShownReportedOnceAndLeftByTheContinueButton() {
        PlaceholderAd sdkAd = new PlaceholderAd();
        ChapterHeadAdActivity.pendingAdData = placeholderAd(sdkAd);
        ChapterHeadAdActivity page = open("ad-book-2");

        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.viewer_ad_next_chapter, "Chapter 2"),
                ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        assertEquals("A placeholder ad", ((TextView) page.findViewById(R.id.tv_listitem_ad_title)).getText().toString());
        // Exactly one impression after setup means the page reports the ad once on show.
        assertEquals(1, sdkAd.impressions.size());
        assertTrue(Analytics.getEvents().contains("logExposure|ad|chapter-head-test|9|3"));

        // The throttle is reset before each click so an earlier click cannot swallow this one.
        ClickThrottle.reset();
        page.findViewById(R.id.btn_continue_read).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theRemoveAdsBarOpensTheBooksRemoveAdsPage() {
        offerBlockAd(true);
        ChapterHeadAdActivity.pendingAdData = placeholderAd(new PlaceholderAd());
        ChapterHeadAdActivity page = open("ad-book-4");

        View bar = page.findViewById(R.id.block_ad_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Remove ads", ((TextView) page.findViewById(R.id.block_ad_desc)).getText().toString());
        ClickThrottle.reset();
        bar.performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The bar opens the URL BlockAdUrlBuilder gives for this book, and fetching that URL from
        // the service returns a page that names the book.
        assertEquals(BlockAdUrlBuilder.build("ad-book-4"), url);
        assertTrue(new String(NetworkUtils.getInstance().getBytes(url, -1), StandardCharsets.UTF_8).contains("ad-book-4"));
    }

    @Test
    public void theAdPageClosesWhenTheReaderBecomesVip() {
        // Signs in against the service before the page opens, so the page starts with a non-VIP
        // account.
        SignIn.bySmsCode(service, "13900028001", true);
        ChapterHeadAdActivity.pendingAdData = placeholderAd(new PlaceholderAd());
        ChapterHeadAdActivity page = open("ad-book-3");
        assertFalse(page.isFinishing());

        service.service().store().where("users", "phone", "13900028001").get(0).addProperty("vip", true);
        // Marking the stored user VIP and forcing a user-info reload should make the open page
        // finish once the new info arrives.
        AccountManager.getInstance().requestUserInfo(true);
        BookServiceRule.await(page::isFinishing);
    }

    @Test
    public void aDownloadAdOffWifiAsksBeforeTheClickGoesToTheSdk() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network makes the device off Wi-Fi for the download check.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PlaceholderAd sdkAd = new PlaceholderAd();
        AdData ad = placeholderAd(sdkAd);
        ad.setDownloadAd(true);
        ChapterHeadAdActivity.pendingAdData = ad;
        ChapterHeadAdActivity page = open("ad-book-4");
        // Dialogs are reset after the page opens, so getLatestDialog returns only the one the tap
        // raises.
        ShadowDialog.reset();

        ClickThrottle.reset();
        View card = page.findViewById(R.id.container);
        long now = SystemClock.uptimeMillis();
        // The tap is sent as a down and up touch pair at (10, 10) inside the card, 50 ms apart.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the dialog is open no click has reached the SDK ad object.
        assertEquals(0, sdkAd.clicks.size());

        ((AlertDialogBuilder) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming passes exactly one click on and logs the click event.
        assertEquals(1, sdkAd.clicks.size());
        assertTrue(Analytics.getEvents().contains("logClick|ad|chapter-head-test|9|3"));
    }
}
