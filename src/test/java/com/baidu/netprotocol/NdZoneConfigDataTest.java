/*
 * Pulls the zone configuration with action 1001 and checks every lookup the parsed
 * NdZoneConfigData offers: URLs by key, placeholder replacement, numeric limits, frame tabs, the
 * running activities and voice entries by name.
 */
package com.baidu.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdZoneConfigDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void readsUrlsLimitsFramesAndRunningActivities() {
        NdZoneConfigData config = new DataPullover().pull(DataPullover.ActionType.ACT, 1001,
                service.url("/zone/config"), NdZoneConfigData.class);

        assertEquals("/api/book?id={id}", config.getUrlByKey("detail"));
        assertEquals("/web/help.html#qa", config.getUrlByKey(NdZoneConfigData.KEY_URL_QA_TIPS));
        // Worked example: "x{search}, y" becomes "x" plus the search URL plus "y", so the ", "
        // after the mark is dropped along with the mark.
        assertEquals("x/api/search?keyword={keyword}y", config.replaceMark("x{search}, y"));
        assertEquals(500, config.commentMaxLength);
        assertEquals(10, config.rewardCoinMin);
        assertEquals("Fantasy", config.frameList.get(0).frameTabList.get(1).title);
        // activityInfoList is a static field, so it is read through the class rather than this
        // config instance.
        assertEquals(1, NdZoneConfigData.activityInfoList.size());
        assertEquals("1001", NdZoneConfigData.activityInfoList.get(0).bookId);
        assertEquals("narrator", config.getIFlyTekData("narrator").name);
        // empty url slots add no key
        assertNull(config.getUrlByKey(""));
    }
}
