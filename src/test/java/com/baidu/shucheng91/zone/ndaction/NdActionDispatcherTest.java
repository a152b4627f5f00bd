/*
 * Exercises parsing and dispatching of ndaction links. It covers parameter reading, dynamic links
 * whose target the service names, the call-phone, page, home, pull-tag, login and help links.
 * Links are dispatched from an activity started by Start.launch, from a WebView, or through the
 * client that WebViewHelper installs. Results are read from Robolectric shadows: started intents,
 * the last loaded URL, toasts, and go-back and reload counts.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.common.WebViewHelper;
import com.baidu.shucheng.ui.view.webview.BaseWebView;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NdActionDispatcherTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void linkParametersAreRead() {
        // The quoted first argument is the URL, and the name parameter after it is URL-decoded, so
        // A%20B reads as "A B".
        NdAction action = NdAction.parse("ndaction:readonline('http://h/b?bookid=7&chapterindex=3&opentype=2&offset=40',name=A%20B)");
        assertEquals("readonline", action.getActionName());
        assertEquals("http://h/b?bookid=7&chapterindex=3&opentype=2&offset=40", action.getUrl());
        assertEquals("7", action.getParam("bookid"));
        assertEquals("A B", action.getParam("name"));
        // Open type, chapter index and read offset are taken from the URL's query: opentype=2,
        // chapterindex=3, offset=40.
        assertEquals(2, action.getOpenType());
        assertEquals(3, action.getReadRecord().getIndex());
        assertEquals(40L, action.getReadRecord().getReadOffset());
        // Text that is not an ndaction link parses to null.
        assertNull(NdAction.parse("http://h/b"));
        // Style forms read the user-do kind of their readuserdo links.
        assertEquals(NdDataConst.FrameUserDoType.CHAPTER, ActionType.fromHref("ndaction:readuserdo(http://h/u?readuserdo_type=9)"));
        // A go link yields NONE even when its URL carries a readuserdo_type.
        assertEquals(NdDataConst.FrameUserDoType.NONE, ActionType.getFrameUserDoType("ndaction:go(http://h/u?readuserdo_type=9)"));
    }

    @Test
    public void dynamicLinkRunsTheActionTheServerNames() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        WebView view = new WebView(activity);
        NdActionDispatcher dispatcher = NdActionDispatcher.getInstance(activity);
        // For book 1002 the service's answer names a page, which is loaded into the view.
        assertTrue(dispatcher.dispatch(view, "ndaction:dynamic(" + service.url("/ndaction/dynamic?bookid=1002") + ")", null, null, false));
        assertEquals(service.url("/api/book?id=1002"), Shadows.shadowOf(view).getLastLoadedUrl());
        // For a priced book the server's message is shown and the page stays.
        dispatcher.dispatch(view, "ndaction:dynamic(" + service.url("/ndaction/dynamic?bookid=1001") + ")", null, null, false);
        // The toast appears asynchronously, so it is awaited.
        BookServiceRule.await(() -> ShadowToast.showedToast("The Lantern Road costs 5 coins a chapter."));
        // The view still shows the earlier page.
        assertEquals(service.url("/api/book?id=1002"), Shadows.shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void callPhoneLinkDialsTheNumber() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        // Starting the code at 99 makes a missing callback visible.
        int[] code = {99};
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:callphone(10086)", "", null,
                (ActionResultListener) result -> code[0] = result.getCode()));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:10086", intent.getDataString());
        // A placed call reports 0.
        assertEquals(0, code[0]);
        // An empty number runs nothing and reports -1.
        NdActionDispatcher.dispatch(activity, "ndaction:callphone()", "", null, (ActionResultListener) result -> code[0] = result.getCode());
        assertEquals(-1, code[0]);
    }

    @Test
    public void pageLinksGoBackReloadAndUnknownLinksAreLeftToTheView() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        BaseWebView view = new BaseWebView(activity);
        // init installs the WebViewClient that the rest of the test drives.
        new WebViewHelper(view, new TextView(activity), null, new View(activity), new View(activity)).init();
        WebViewClient client = Shadows.shadowOf(view).getWebViewClient();
        view.loadUrl("http://127.0.0.1/page");
        // A go link with a web address is handled, and its URL is loaded.
        assertTrue(client.shouldOverrideUrlLoading(view, "ndaction:go(http://127.0.0.1/next)"));
        assertEquals("http://127.0.0.1/next", Shadows.shadowOf(view).getLastLoadedUrl());
        // a link that is not a web address is not loaded: a toast says so
        assertTrue(client.shouldOverrideUrlLoading(view, "ndaction:go(ftp://127.0.0.1/book.txt)"));
        assertEquals(activity.getString(R.string.go_link_unsupported), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1/next", Shadows.shadowOf(view).getLastLoadedUrl());
        // Two history entries make back step through history rather than close the screen.
        Shadows.shadowOf(view).pushEntryToHistory("http://127.0.0.1/page");
        Shadows.shadowOf(view).pushEntryToHistory("http://127.0.0.1/next");
        assertTrue(client.shouldOverrideUrlLoading(view, "ndaction:back()"));
        assertEquals(1, Shadows.shadowOf(view).getGoBackInvocations());
        assertTrue(client.shouldOverrideUrlLoading(view, "ndaction:reload()"));
        assertEquals(1, Shadows.shadowOf(view).getReloadInvocations());
        // An unknown action and a plain http URL return false, which leaves loading to the
        // WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "ndaction:nosuchaction(x)"));
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/other"));
        // With no page history, back closes the screen, as another screen stays below it.
        Activity top = Start.launch(Start.startIntent(null));
        BaseWebView topView = new BaseWebView(top);
        new WebViewHelper(topView, new TextView(top), null, new View(top), new View(top)).init();
        Shadows.shadowOf(topView).getWebViewClient().shouldOverrideUrlLoading(topView, "ndaction:back()");
        assertTrue(top.isFinishing());
    }

    @Test
    public void homePageLinkGoesBackToTheFirstTab() throws Exception {
        Activity main = Start.launch(Start.startIntent(null));
        // This overload takes no activity, so the home intent is started from the screen launched
        // above.
        assertTrue(NdActionDispatcher.dispatch("ndaction:homepage()", null));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP removes the screens above the main one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void readAjaxByteAndCommentLinksHandTheirPullTagToTheListener() throws Exception {
        Start.launch(Start.startIntent(null));
        int[] tag = {0};
        // The listener records the pull tag it is given.
        AjaxListener listener = (pullTag, action) -> tag[0] = pullTag;
        assertTrue(NdActionDispatcher.dispatch("ndaction:readajax(http://127.0.0.1/list?pull_tag=12)", listener));
        assertEquals(12, tag[0]);
        // Without a numeric pull tag nothing is loaded.
        NdActionDispatcher.dispatch("ndaction:readajax(http://127.0.0.1/list?pull_tag=x)", (AjaxListener) (pullTag, action) -> tag[0] = -5);
        // The tag is still 12, so the second listener was never called.
        assertEquals(12, tag[0]);
        ByteListener bytes = (pullTag, action) -> tag[0] = pullTag;
        assertTrue(NdActionDispatcher.dispatch("ndaction:readbyte(http://127.0.0.1/b?pull_tag=5)", bytes));
        assertEquals(5, tag[0]);
        // Without a listener the reading channel's page opens in the style page screen.
        Activity top = Start.launch(Start.startIntent(null));
        // A null listener sends the readbyte link to the style page screen instead.
        NdActionDispatcher.dispatch(top, "ndaction:readbyte(http://127.0.0.1/b?pull_tag=5)", "", null, null);
        Intent page = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals("com.baidu.shucheng91.zone.StyleActivity", page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b?pull_tag=5", page.getStringExtra("url"));
        CommentListener comments = (pullTag, action) -> tag[0] = pullTag;
        assertTrue(NdActionDispatcher.dispatch("ndaction:readcomment(http://127.0.0.1/c?pull_tag=7)", comments));
        assertEquals(7, tag[0]);
    }

    @Test
    public void loginLinksOpenTheLoginScreenForAGuest() throws Exception {
        AccountManager.setLoggedIn(false);
        Activity activity = Start.launch(Start.startIntent(null));
        // The uppercase action name still reaches the login handler.
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:LOGIN()", "", null, null));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", intent.getComponent().getClassName());
        // For a guest, the readtask and cmreadinfo links also lead to the login screen.
        for (String link : new String[] {"ndaction:readtask()", "ndaction:cmreadinfo()"}) {
            assertTrue(NdActionDispatcher.dispatch(activity, link, "", null, null));
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals("com.baidu.shucheng.ui.account.LoginActivity", intent.getComponent().getClassName());
        }
    }

    @Test
    public void helpAndDiscussionLinksOpenTheServicePages() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        assertTrue(NdActionDispatcher.dispatch(activity, "ndaction:help()", "", null, null));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nd.android.pandareader.zone.ShowInfoBrowserActivity", intent.getComponent().getClassName());
        // The help page URL is built under the service's base URL.
        assertTrue(intent.getStringExtra("code_visit_url").startsWith(service.url("/web/help")));
        // The three community link names open the given path under the service's base URL.
        for (String name : new String[] {"gobooksns", "gocomicsns", "gomagsns"}) {
            NdActionDispatcher.dispatch(activity, "ndaction:" + name + "(/web/example?bookId=1001)", "", null, null);
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertTrue(intent.getStringExtra("code_visit_url").startsWith(service.url("/web/example?bookId=1001")));
        }
    }
}
