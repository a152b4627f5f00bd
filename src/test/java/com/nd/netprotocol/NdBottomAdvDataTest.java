/*
 * Pulls the bottom-ad answer through DataPullover from the rule's local service and checks how
 * NdBottomAdvData parses it: the result state, the single ad's link, and the ad's validity and
 * login flags.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdBottomAdvDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void readsTheRunningAds() {
        // The address comes from service.url, so what is parsed depends on what the rule's service
        // answers for this path.
        NdBottomAdvData data = new DataPullover().pull(DataPullover.ActionType.ACT, 2008,
                service.url("/zone/bottomadv"), NdBottomAdvData.class);

        // 10000 is the success result, the same value NetWriter names RESULT_OK.
        assertEquals(10000, data.resultState);
        assertEquals(1, data.dataList.size());
        BottomAdvInfo ad = data.dataList.get(0);
        assertEquals("ndaction:readbook(bookid=1001)", ad.Href);
        assertTrue(ad.isValid());
        assertFalse(ad.needLogin());
    }
}
