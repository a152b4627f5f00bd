/*
 * Checks how the ad drawing helper puts an ad on a page. With no ad item, nothing is added to the
 * container, whether the page is a text page or a plain page. With a banner, the helper binds the
 * page's ad view through the SDK's data object, places the result in a scale frame in the
 * container, tags it with the item, shows the ad mark and close button, and logs one exposure.
 * Each test gets a fresh activity whose content view is an empty frame layout, and that activity
 * is destroyed afterwards.
 */
package com.baidu.shucheng91.bookread.text.textpanel.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.netprotocol.AdConfiguration;
import com.baidu.pandareader.engine.ad.AdItem;
import com.baidu.pandareader.engine.layout.line.LineHeadInfo;
import com.baidu.pandareader.engine.render.page.PageView;
import com.baidu.pandareader.engine.view.page.layout.AdLayoutRects;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.textpanel.page.BookTextPanelView;
import com.nd.android.pandareader.zg.sdk.client.NativeAdData;
import com.nd.android.pandareader.zg.sdk.client.NativeAdListener;

import ads.platform.sdk.common.AdTypeBanner;
import cn.computron.stat.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDrawHelperTest {

    private ActivityController<Activity> controller;
    private FrameLayout container;
    /**
     * The second rectangle lies inside the first, 20 pixels in at the left, right and bottom and
     * 40 at the top.
     */
    private final AdLayoutRects rects = new AdLayoutRects(new Rect(30, 400, 1050, 800), new Rect(50, 440, 1030, 780));
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** A banner as the aggregated SDK would hand one out: it wraps the page's view in its own frame. */
    private static class PlaceholderBanner implements NativeAdData {
        /**
         * Kept so the test can fire the SDK's exposure callback itself after the ad is drawn.
         */
        NativeAdListener listener;

        @Override
        public void attach(Activity activity) {
        }

        @Override
        public View bindView(View adView, ViewGroup.LayoutParams adLayoutParams, ViewGroup.LayoutParams logoLayoutParams,
                             List<View> clickViews, NativeAdListener listener) {
            this.listener = listener;
            // Because a new frame is returned around the page's view, the scale frame's child is
            // this frame, and the item tag must be on it.
            FrameLayout frame = new FrameLayout(adView.getContext());
            frame.addView(adView, adLayoutParams);
            return frame;
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        container = new FrameLayout(controller.get());
        controller.get().setContentView(container);
    }

    @After
    public void closeScreen() {
        // Takes the activity through to destroy so views added in one test do not outlive it.
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoAdNothingIsDrawnOnThePage() {
        PageView textPage = new BookTextPanelView(new LineHeadInfo(0, 0, 0f, "Once"));
        AdDrawHelper.drawAd(container, textPage, null, rects, uiHandler);
        // Both a text page and a plain page are tried with a null ad, and neither may add a child.
        AdDrawHelper.drawAd(container, new PageView(new LineHeadInfo(0, 0, 0f, "Once")), null, rects, uiHandler);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aBannerIsBoundThroughTheSdkWithItsMarkAndReportedOnce() {
        PlaceholderBanner banner = new PlaceholderBanner();
        AdItem item = new AdItem(new AdTypeBanner(new AdConfiguration("page-ad-test", 4)), banner, 3);
        item.setAdId("ad-7");
        item.setShowAdMark(true);
        PageView page = new PageView(new LineHeadInfo(0, 0, 0f, "Once"));

        AdDrawHelper.drawAd(container, page, item, rects, uiHandler);

        ScaleFrameLayout frame = (ScaleFrameLayout) container.getChildAt(0);
        View sdkView = frame.getChildAt(0);
        assertSame(item, sdkView.getTag());
        assertTrue(sdkView.findViewWithTag(R.id.drawView_ad_tag) instanceof ADDrawView);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.ad_close).getVisibility());
        // The logged exposure carries the values given above: the configuration's name and its 4,
        // and the item's 3.
        assertTrue(Analytics.getEvents().contains("logExposure|page_ad|page-ad-test|4|3|0"));

        int before = Analytics.getEvents().size();
        // An exposure reported later by the SDK must not log a second event, because drawing has
        // already logged one.
        banner.listener.onADExposed();
        assertEquals(before, Analytics.getEvents().size());
    }
}
