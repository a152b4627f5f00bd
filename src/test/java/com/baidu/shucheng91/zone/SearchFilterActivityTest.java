package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

@RunWith(RobolectricTestRunner.class)
public class SearchFilterActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /** A style page's search-filter link (readuserdo type 19), followed on the app's start screen, opens the filter page for its URL. */
    private ActivityController<SearchFilterActivity> open(String filterPath) throws Exception {
        Activity caller = Start.launch(Start.startIntent(null));
        NdActionDispatcher.dispatch(caller, "ndaction:readuserdo(" + service.url("/api/book?bookid=1001&readuserdo_type=19"
                + "&readuserdo_url=" + Uri.encode(service.url(filterPath))) + ")", "", null, null);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(SearchFilterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchFilterActivity.class, intent).setup();
    }

    @Test
    public void filtersOfTheKeywordAreChosenAndReturned() throws Exception {
        ActivityController<SearchFilterActivity> mara = open("/zone/searchfilter?keyword=Mara");
        BookServiceRule.await(() -> mara.get().searchFilters != null);
        mara.pause().stop().destroy();
        ActivityController<SearchFilterActivity> wren = open("/zone/searchfilter?keyword=Wren");
        SearchFilterActivity activity = wren.get();
        RefreshListLayout list = activity.findViewById(R.id.list_layout);
        BookServiceRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        ViewGroup row = (ViewGroup) adapter.getView(adapter.getCount() - 2, null, list);
        ViewGroup choices = (ViewGroup) row.getChildAt(1);
        assertEquals("history (1)", ((android.widget.TextView) choices.getChildAt(0)).getText().toString());
        choices.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_forward).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals("Wren", result.getStringExtra(SearchFilterActivity.S_KEYWORD_ARGS));
        NdSearchFilterData data = (NdSearchFilterData) result.getSerializableExtra(SearchFilterActivity.S_SEARCHFILTER_ARGS);
        assertTrue(data.searchFilters.get(0).searchFilterInfos.get(0).isSelected);
        wren.pause().stop().destroy();
    }

    @Test
    public void aSearchWithoutKeywordShowsTheRetryPage() throws Exception {
        ActivityController<SearchFilterActivity> page = open("/zone/searchfilter");
        BookServiceRule.await(() -> page.get().findViewById(R.id.tap_retry).isShown());
        page.pause().stop().destroy();
    }
}
