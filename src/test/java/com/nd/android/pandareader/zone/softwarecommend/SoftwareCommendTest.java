/*
 * Checks the recommended-programs screen against the test book service. After setup, its web view
 * must have loaded the service's /soft/commend path. The test then fetches that URL over java.net
 * to read the HTML, finds the first installsoft link and gives it to the web view client, which
 * must start SoftwareCommendService. The back button must finish the screen.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.R;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The older "recommended programs" page: it loads the service's list, whose links install a program. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareCommendTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<SoftwareCommend> controller;

    @After
    public void close() {
        // The single test always builds the controller, so close does not check for null.
        controller.pause().stop().destroy();
    }

    @Test
    public void pageListsTheProgramsAndALinkStartsTheInstallDownload() throws Exception {
        controller = Robolectric.buildActivity(SoftwareCommend.class).setup();
        SoftwareCommend screen = controller.get();
        WebView web = screen.findViewById(R.id.centerView);
        ShadowWebView shadowWeb = Shadows.shadowOf(web);
        assertEquals(service.url("/soft/commend"), shadowWeb.getLastLoadedUrl());

        String page;
        // The shadow web view records the requested URL but fetches no content, so the test
        // downloads the body itself and decodes it as UTF-8.
        try (InputStream in = new URL(shadowWeb.getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("Pocket Dictionary 1.4.0"));
        // The group captures the whole href value, from ndaction:installsoft( up to the closing
        // parenthesis before the quote.
        Matcher link = Pattern.compile("href=\"(ndaction:installsoft\\([^\"]+\\))\"").matcher(page);
        assertTrue(link.find());

        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        // The install is started as a service on the application, so it is read from the
        // application's recorded started services.
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoftwareCommendService.class.getName(), start.getComponent().getClassName());

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
