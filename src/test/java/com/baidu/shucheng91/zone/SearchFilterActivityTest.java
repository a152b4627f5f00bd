/*
 * Reaches the search filter page the way the app does. open() launches the start screen,
 * dispatches a readuserdo action whose embedded URL points the filter page at a path on the book
 * service, checks the page started for a result is SearchFilterActivity, and builds it from that
 * intent. Tests wait for the filters to load, then confirm a choice with the forward button and
 * read the result, clear the choices with the status bar action, or, with no keyword, expect the
 * retry view. Each test ends its own controllers.
 */
package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.baidu.netprotocol.NdSearchFilterData;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.common.view.RefreshListLayout;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** A style page's search-filter link (readuserdo type 19), followed on the app's start screen, opens the filter page for its URL. */
    private ActivityController<SearchFilterActivity> open(String filterPath) throws Exception {
        Activity caller = Start.launch(Start.startIntent(null));
        // The filter path is URI-encoded so that its own "?" and "=" stay inside the
        // readuserdo_url value instead of splitting the outer query.
        NdActionDispatcher.dispatch(caller, "ndaction:readuserdo(" + service.url("/api/book?bookid=1001&readuserdo_type=19"
                + "&readuserdo_url=" + Uri.encode(service.url(filterPath))) + ")", "", null, null);
        // Started for a result, since the filter page hands its choices back in its result intent.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(SearchFilterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchFilterActivity.class, intent).setup();
    }

    @Test
    public void filtersOfTheKeywordAreChosenAndReturned() throws Exception {
        ActivityController<SearchFilterActivity> mara = open("/zone/searchfilter?keyword=Mara");
        // The Mara page is left only after its filters have loaded, so the Wren page below opens
        // after a filter page has already loaded and closed.
        BookServiceRule.await(() -> mara.get().searchFilters != null);
        mara.pause().stop().destroy();
        ActivityController<SearchFilterActivity> wren = open("/zone/searchfilter?keyword=Wren");
        SearchFilterActivity activity = wren.get();
        RefreshListLayout list = activity.findViewById(R.id.list_layout);
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        // The second-to-last row of the list; its second child holds that filter's choices.
        ViewGroup row = (ViewGroup) adapter.getView(adapter.getCount() - 2, null, list);
        ViewGroup choices = (ViewGroup) row.getChildAt(1);
        // "history (1)" is the first choice of that row, as the service returns it for Wren.
        assertEquals("history (1)", ((android.widget.TextView) choices.getChildAt(0)).getText().toString());
        choices.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_forward).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The result carries the keyword and the filter data with the clicked choice marked.
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals("Wren", result.getStringExtra(SearchFilterActivity.S_KEYWORD_ARGS));
        NdSearchFilterData data = (NdSearchFilterData) result.getSerializableExtra(SearchFilterActivity.S_SEARCHFILTER_ARGS);
        // The clicked choice is the first choice of the first filter in the returned data.
        assertTrue(data.searchFilters.get(0).searchFilterInfos.get(0).isSelected);
        wren.pause().stop().destroy();
    }

    @Test
    public void clearingTheChoicesShowsThemUnselected() throws Exception {
        ActivityController<SearchFilterActivity> page = open("/zone/searchfilter?keyword=Wren");
        SearchFilterActivity activity = page.get();
        RefreshListLayout list = activity.findViewById(R.id.list_layout);
        // The choice is looked up anew at each step, so each check reads whatever view the list
        // shows at that moment.
        BookServiceRule.await(() -> choice(list, "history (1)") != null);
        choice(list, "history (1)").performClick();
        assertTrue(choice(list, "history (1)").isSelected());
        activity.findViewById(R.id.status_bar_action).performClick();
        // Lets the main looper run the work the clear action posted before the state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(choice(list, "history (1)").isSelected());
        page.pause().stop().destroy();
    }

    /** The choice with that text among the list's shown rows. */
    private static View choice(View view, String text) {
        // Depth first, each view before its children; the first TextView with exactly that text
        // wins, and null means none is in the tree.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = choice(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSearchWithoutKeywordShowsTheRetryPage() throws Exception {
        ActivityController<SearchFilterActivity> page = open("/zone/searchfilter");
        // With no keyword in the filter's URL the page ends on its retry view.
        BookServiceRule.await(() -> page.get().findViewById(R.id.tap_retry).isShown());
        page.pause().stop().destroy();
    }
}
