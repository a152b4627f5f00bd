/*
 * Builds a StyleLayout inside a bare activity, wires it to fresh pullovers, a style view builder
 * and the shared drawable observer, and loads style pages from the book service rule by URL. A
 * data listener appends each loaded page to a list and sets a flag on failure. The tests poll
 * those fields, idle the main looper, and then walk the view tree. Two recursive helpers find the
 * first shown cover view and gather the text of every shown TextView. The assertions search that
 * text for fixture titles, authors and captions.
 */
package com.baidu.shucheng91.zone.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netprotocol.NdStyleFormData;
import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.common.view.TabGroup;
import com.baidu.shucheng91.zone.style.view.DataListener;
import com.baidu.shucheng91.zone.novelzone.ROChapterActivity;
import com.baidu.shucheng91.zone.style.view.StyleBookCoverView;
import com.baidu.shucheng91.zone.style.view.StyleLayout;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StyleLayoutTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Each successful load appends here, so the size counts finished loads; the sign-in test
     * reloads and waits for a size of 2.
     */
    private final List<NdStyleFormData> loaded = new ArrayList<>();
    /**
     * Set by onDataFailed and never cleared in this class; JUnit builds a new test instance per
     * test, so it starts false each time.
     */
    private boolean failed;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy; openLayout replaces
     * it on every call.
     */
    private ActivityController<Activity> controller;

    /**
     * The layout is set as the activity's content before anything loads, because both helpers only
     * count views whose isShown is true, and that needs the view to be attached under a visible
     * window.
     */
    private StyleLayout openLayout() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        StyleLayout layout = new StyleLayout(activity);
        activity.setContentView(layout);
        layout.setDataPullover(new DataPullover());
        layout.setDrawablePullover(new DrawablePullover());
        layout.setStyleViewBuilder(new StyleViewBuilder());
        layout.setStyleDrawableObserver(StyleDrawableObserver.getInstance());
        // The listener only feeds the test's own fields; tests wait on loaded or failed rather
        // than on the views directly.
        layout.setDataListener(new DataListener() {
            @Override
            public void onDataLoaded(NdStyleFormData data) {
                loaded.add(data);
            }

            @Override
            public void onDataFailed(NdStyleFormData data) {
                failed = true;
            }
        });
        return layout;
    }

    @Test
    public void pageWithTwoFormsShowsTheirItems() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=7&id=choice", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        // The await only covers the data callback; idling the main looper runs tasks still queued
        // on the main thread, so view updates posted after the callback are applied before
        // inspection.
        ShadowLooper.idleMainLooper();

        NdStyleFormData data = layout.getNdStyleFormData();
        assertEquals("Editors' choice", data.title);
        // The row check below subtracts footer views because the adapter count includes them: with
        // one footer, getCount would return 3, and 3 - 1 = 2 matches the two forms.
        assertEquals(2, data.formList.size());
        // One style view per form group, each showing its books from the book service.
        assertEquals(2, layout.getStyleListView().getAdapter().getCount() - layout.getStyleListView().getFooterViewsCount());
        List<String> texts = new ArrayList<>();
        collectTexts(layout.getStyleListView(), texts);
        // Passing the collected list as the message prints every shown text when the assertion
        // fails.
        assertTrue(texts.toString(), texts.contains("The Lantern Road"));
        assertTrue(texts.toString(), texts.contains("Salt and Iron"));
        assertTrue(texts.toString(), texts.contains("Tobias Wren"));
    }

    @Test
    public void tabGroupWithAFormWithoutCaptionShowsTheCaptionedTab() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=7&id=shelves", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        // The page holds a captioned form and one without a caption; only the captioned one yields
        // a tab, so the count is 1.
        TabGroup tabs = layout.findViewById(R.id.style_tab_group);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Fantasy", ((TextView) tabs.getTabView(0)).getText().toString());
        // This test tears its activity down itself; the other tests in this class leave their
        // controllers open.
        controller.pause().stop().destroy();
    }

    @Test
    public void bannerShowsTheBooksAndATapOpensTheLinkedChapterList() {
        StyleLayout layout = openLayout();
        // With the style click listener cleared, the tap below must still start the chapter list
        // activity on its own.
        layout.setOnStyleClickListener(null);
        layout.loadUrl("/api/style/page?act=8&id=banners", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        // findCover returns the first shown cover in depth-first order, or null when none is
        // shown, which the next assertion catches.
        StyleBookCoverView cover = findCover(layout);
        assertNotNull(cover);
        List<String> texts = new ArrayList<>();
        collectTexts(cover, texts);
        assertTrue(texts.toString(), texts.contains("The Lantern Road"));
        cover.performClick();
        // The layout's context is the activity built in openLayout, so the cast holds and the
        // started intent is recorded on that activity's shadow.
        Intent started = Shadows.shadowOf((Activity) layout.getContext()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ROChapterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listLoadsItsNextPagesAtTheEnd() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=9&id=list", false);
        // No looper idle follows this await; the next await polls the shown texts until a book
        // from a later page appears.
        BookServiceRule.await(() -> !loaded.isEmpty());
        // The form shows 2 of the 6 books; reaching the list's end loads the rest, page by page.
        BookServiceRule.await(() -> {
            List<String> texts = new ArrayList<>();
            collectTexts(layout.getStyleListView(), texts);
            return texts.contains("Clockwork Tide");
        });
        List<String> texts = new ArrayList<>();
        collectTexts(layout.getStyleListView(), texts);
        // After paging, a book from the first page and an author from a later one are both shown,
        // so earlier rows remain alongside the new ones.
        assertTrue(texts.toString(), texts.contains("The Lantern Road"));
        assertTrue(texts.toString(), texts.contains("Mara Quill"));
    }

    @Test
    public void urgeUpdateFormShowsTheReadersVotes() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=10&id=hasten", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(layout.getStyleListView(), texts);
        assertTrue(texts.toString(), texts.contains("Readers' votes"));
        // Word and vote counts are rendered as formatted captions, so the assertions match the
        // full text, thousands separator included.
        assertTrue(texts.toString(), texts.contains("5,000 words"));
        assertTrue(texts.toString(), texts.contains("30 votes"));
        assertTrue(texts.toString(), texts.contains("12 readers ask for 2,000 words"));
    }

    @Test
    public void bookListShowsTheBooks() {
        StyleLayout layout = openLayout();
        layout.setOnStyleClickListener(null);
        layout.loadUrl("/api/style/page?act=11&id=books", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(layout.getStyleListView(), texts);
        assertTrue(texts.toString(), texts.contains("Salt and Iron"));
        assertTrue(texts.toString(), texts.contains("Tobias Wren"));
        // The chapter count is rendered as text, so the assertion matches the formatted caption.
        assertTrue(texts.toString(), texts.contains("2 chapters"));
    }

    @Test
    public void signInFormSendsALoggedOutReaderToLoginAndSignsTheDayIn() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=13&id=signin", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        TextView button = (TextView) layout.findViewById(R.id.sign_in_button);
        assertNotNull(button);
        assertEquals("Sign in", button.getText().toString());
        // Logged out, the form shows its day items, seven children here, and the button opens the
        // login activity, matched by class name.
        assertEquals(7, ((ViewGroup) layout.findViewById(R.id.sign_in_items)).getChildCount());
        button.performClick();
        Intent started = Shadows.shadowOf((Activity) layout.getContext()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", started.getComponent().getClassName());

        // Signed in, the button signs the day in at the book service.
        SignIn.bySmsCode(service, "13800000003");
        // Loading the same URL again after signing in triggers a second onDataLoaded, so the wait
        // is for two entries in loaded rather than a non-empty list.
        layout.loadUrl("/api/style/page?act=13&id=signin", false);
        BookServiceRule.await(() -> loaded.size() == 2);
        ShadowLooper.idleMainLooper();
        TextView signButton = (TextView) layout.findViewById(R.id.sign_in_button);
        assertEquals("Sign in today", signButton.getText().toString());
        signButton.performClick();
        // The sign-in result is reported only as a toast, so the test polls the latest toast text;
        // String.valueOf turns a missing toast into the text null instead of throwing.
        BookServiceRule.await(() -> "Signed in: 10 coins".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Login state outlives this test through AccountManager, so it is reset here.
        AccountManager.setLoggedIn(false);
    }

    @Test
    public void readingClubShowsTheTitlesAndThePageText() {
        StyleLayout layout = openLayout();
        layout.loadUrl("/api/style/page?act=14&id=club", false);
        BookServiceRule.await(() -> !loaded.isEmpty());
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(layout.getStyleListView(), texts);
        assertTrue(texts.toString(), texts.contains("Quiet Orbit"));
        assertTrue(texts.toString(), texts.contains("Mara Quill"));
        // The page text goes to a web view; its shadow records the HTML last passed to
        // loadDataWithBaseURL, which must wrap the text in body and paragraph tags.
        android.webkit.WebView page = (android.webkit.WebView) layout.findViewById(R.id.pyh_web_view);
        assertTrue(page.isShown());
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<body><p>"));
    }

    @Test
    public void pageThatCannotBeLoadedShowsTheEmptyView() {
        StyleLayout layout = openLayout();
        // The service does not serve this path, so the load fails and the test waits on the failed
        // flag instead of loaded.
        layout.loadUrl("/api/style/none?act=7", false);
        BookServiceRule.await(() -> failed);
        ShadowLooper.idleMainLooper();

        // A failed load leaves no form data and shows the retry view of the empty state.
        assertNull(layout.getNdStyleFormData());
        View retry = layout.findViewById(R.id.tv_empty_retry);
        assertNotNull(retry);
        assertTrue(retry.isShown());
    }

    /**
     * Depth-first search for the first shown cover view: a cover that is not shown is passed over,
     * and the search goes on into the children of any view group.
     */
    private static StyleBookCoverView findCover(View view) {
        if (view instanceof StyleBookCoverView && view.isShown()) {
            return (StyleBookCoverView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                StyleBookCoverView found = findCover(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends the text of each shown TextView in depth-first order, children after their parent.
     * Descendants of a hidden view are still visited but add nothing, since isShown also checks
     * every ancestor's visibility.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
