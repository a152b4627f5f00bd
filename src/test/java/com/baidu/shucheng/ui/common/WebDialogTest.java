package com.baidu.shucheng.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.Views;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The bottom web dialog (nothing opens it yet; a test does): it shows its page, and close shuts it. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<BaseActivity> host;

    @After
    public void closeScreen() {
        host.pause().stop().destroy();
    }

    @Test
    public void thePageShowsAndCloseShutsTheDialog() {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        WebDialog dialog = new WebDialog(host.get(), 60);
        String url = UrlBuilder.build("/web/help");
        dialog.showAndLoad(url);

        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.common_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        dialog.findViewById(R.id.back_view).performClick();
        assertFalse(dialog.isShowing());
    }

    /** While its page loads the dialog shows its loading circle, and hides it when the page has loaded. */
    @Test
    public void theLoadingCircleShowsWhileThePageLoads() {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        WebDialog dialog = new WebDialog(host.get(), 60);
        String url = UrlBuilder.build("/web/help");
        dialog.showAndLoad(url);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = dialog.findViewById(R.id.common_web);
        // the loading circle (the pull-to-refresh header's own circle is hidden)
        View loading = Views.find(dialog.findViewById(R.id.web_content_group), ProgressBar.class,
                p -> p.getVisibility() == View.VISIBLE);

        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(loading.isShown());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShown());
        dialog.dismiss();
    }

    /** Closed and opened again, the dialog shows its new page in a live web view. */
    @Test
    public void aDialogOpenedAgainShowsItsPage() {
        host = Robolectric.buildActivity(BaseActivity.class).setup();
        WebDialog dialog = new WebDialog(host.get(), 60);
        dialog.showAndLoad(UrlBuilder.build("/web/help"));
        dialog.dismiss();
        String url = UrlBuilder.build("/web/feedback");
        dialog.showAndLoad(url);

        WebView web = dialog.findViewById(R.id.common_web);
        assertFalse(shadowOf(web).wasDestroyCalled());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        dialog.dismiss();
    }
}
