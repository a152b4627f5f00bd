/*
 * Checks that the reader of store book 5481 fills its bottom bar from the loader registered under
 * key 2, and that the bar's close mark opens the remove-ads page for that book. The anonymous
 * loader records the places the reader passes in and caches one banner built from the first of
 * them. The test launches the start screen, follows a readonline link into the reader and waits
 * for the close mark. Registration and cache are static, so tearDown undoes both.
 */
package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.ad.cache.AdCache;
import com.baidu.pandareader.engine.ad.loader.AdLoader;
import com.baidu.pandareader.engine.ad.loader.AdLoaderFactory;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.nd.android.pandareader.zg.sdk.client.NativeAdData;
import com.nd.android.pandareader.zg.sdk.client.NativeAdListener;

import ads.platform.sdk.common.AdTypeBanner;
import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's bottom ad bar on store book 5481, which has a bottom ad place at the book service. The ad SDKs are
 * stand-ins that load no ad, so the test's own loader of the bottom place stands for one that gives a banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBottomAdTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * The loader and cache under key 2 are process-wide, so unregistering and clearing them here
     * keeps this test's loader and banner away from later tests.
     */
    @After
    public void tearDown() {
        books.close();
        AdLoaderFactory.register(2, null);
        AdCache.getInstance(2).clear();
    }

    /** A banner as the aggregated SDK would hand one out: it wraps the ad's view in its own frame. */
    private static class PlaceholderBanner implements NativeAdData {
        @Override
        public void attach(Activity activity) {
        }

        /**
         * Returns a frame holding the ad view with its own layout params; logo params, click views
         * and listener are ignored, so the reader gets only the frame as the banner's view.
         */
        @Override
        public View bindView(View adView, ViewGroup.LayoutParams adLayoutParams, ViewGroup.LayoutParams logoLayoutParams,
                             List<View> clickViews, NativeAdListener listener) {
            FrameLayout frame = new FrameLayout(adView.getContext());
            frame.addView(adView, adLayoutParams);
            return frame;
        }
    }

    @Test
    public void theBottomAdsCloseMarkOpensTheRemoveAdsOfferForTheBook() throws Exception {
        // Filled by the loader below, so the test can check which place the reader asked for.
        List<AdConfiguration> places = new ArrayList<>();
        AdLoaderFactory.register(2, new AdLoader() {
            @Override
            public void load(Activity activity, String bookId, List<AdConfiguration> bookPlaces, AdCache cache) {
                places.addAll(bookPlaces);
                // The banner is cached under the book id the reader passed in and built from its
                // first place; an empty place list would throw here.
                cache.put(bookId, new AdItem(new AdTypeBanner(bookPlaces.get(0)), new PlaceholderBanner(), 3));
            }

            @Override
            public void release() {
            }
        });
        Activity start = Start.launch(Start.startIntent(null));
        // Dispatching from the start activity only records a started intent; the reader is then
        // built from that intent, since Robolectric does not create started activities itself.
        NdActionDispatcher.dispatch(start, "ndaction:readonline(/book/read?bookid=5481&name=Billboard&chapterindex=0)", "", null, null);
        TextViewerActivity reader = books.keep(Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(start).getNextStartedActivity()).setup()).get();
        // isShown is true only when the close mark and all its ancestors are visible, so this
        // waits until the bar is on screen.
        BookServiceRule.await(() -> reader.findViewById(R.id.chapter_ad_close).isShown());
        assertEquals("bottom-5481", places.get(0).getAd_id());

        // the screens the start opened before (its guide) are passed over
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // With the queue drained above, the next started activity is the one this click starts.
        reader.findViewById(R.id.chapter_ad_close).performClick();
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(offer.getStringExtra("url"), offer.getStringExtra("url").contains("/web/blockad?bookid=5481"));
    }
}
