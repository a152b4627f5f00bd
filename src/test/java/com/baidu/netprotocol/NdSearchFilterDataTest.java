/*
 * Checks that DataPullover parses the service's search-filter reply into NdSearchFilterData. A
 * matching keyword gives result state 10000 and filter groups in order, Category then Status, each
 * listing named entries with their counts held as strings. An empty keyword leaves the filter list
 * null.
 */
package com.baidu.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdSearchFilterDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Pulls synchronously with action 5002 from the rule's local service; the keyword is appended
     * without URL encoding, so callers pass plain words.
     */
    private NdSearchFilterData pull(String keyword) {
        return new DataPullover().pull(DataPullover.ActionType.ACT, 5002,
                service.url("/zone/searchfilter?keyword=" + keyword), NdSearchFilterData.class);
    }

    @Test
    public void filtersCountTheMatchingBooks() {
        NdSearchFilterData data = pull("quill");

        assertEquals(10000, data.resultState);
        NdSearchFilterData.SearchFilter category = data.searchFilters.get(0);
        assertEquals("Category", category.title);
        assertEquals("fantasy", category.searchFilterInfos.get(0).name);
        assertEquals("1", category.searchFilterInfos.get(0).count);
        // The display form is compared through ShowFormName.is against the value converted from
        // "1", not by plain equality.
        assertTrue(NdDataConst.ShowFormName.is(category.showFormName, NdDataConst.ShowFormName.toShowFormName("1")));
        assertEquals("Status", data.searchFilters.get(1).title);
    }

    @Test
    public void emptyKeywordGivesNoFilters() {
        NdSearchFilterData data = pull("");

        assertNull(data.searchFilters);
    }
}
