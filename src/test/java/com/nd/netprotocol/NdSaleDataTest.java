/*
 * Pulls the sale offers for a session id through DataPullover and checks how NdSaleData reports
 * them. A session registered in the store yields STATUS_CHECKED and the listed offers, while no
 * session yields STATUS_GONE with an empty list.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.common.data.DataPullover;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdSaleDataTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private NdSaleData pull(String sessionId) {
        return new DataPullover().pull(DataPullover.ActionType.ACT, 1011,
                service.url("/zone/sale?sessionid=" + sessionId), NdSaleData.class);
    }

    @Test
    public void signedInUserGetsTheOffers() {
        JsonObject session = new JsonObject();
        session.addProperty("session", "sale-test");
        session.addProperty("userId", "u3");
        // Links session sale-test to user u3 in the store's in-memory sessions table, so the pull
        // below is made as that user.
        service.service().store().add("sessions", session);

        NdSaleData data = pull("sale-test");

        assertEquals(NdSaleData.STATUS_CHECKED, data.status);
        // Index 1 is the second offer, and its discount stays the text 0.75 rather than a number.
        assertEquals("VIP one year", data.dataList.get(1).name);
        assertEquals("0.75", data.dataList.get(1).discount);
    }

    @Test
    public void withoutSessionTheCheckFails() {
        // Without a session the test expects STATUS_GONE and an offer list that is empty but not
        // null.
        NdSaleData data = pull("");

        assertEquals(NdSaleData.STATUS_GONE, data.status);
        assertTrue(data.dataList.isEmpty());
    }
}
