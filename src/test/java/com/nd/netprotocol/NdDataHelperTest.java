/*
 * Checks NdDataHelper's once-a-day check-in decision against the stored last sign time. Also
 * checks that purchase data comes back only for the book the service treats as free.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import bookservice.BookServiceRule;

import com.baidu.shucheng.ui.account.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdDataHelperTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void checkInIsAskedOncePerDay() {
        // a visitor, whose check-in no profile forces; Robolectric's clock and the real one agree
        AccountManager.setLoggedIn(false);
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
        // Two days back is 2*24*3600*1000 = 172800000 ms; the long literal keeps the product in
        // long arithmetic.
        NdDataHelper.setLastSignTime(now - 2 * 24 * 3600 * 1000L);
        assertTrue(NdDataHelper.needSignIn());

        // A last sign time of now falls on the current day, so no further check-in is asked.
        NdDataHelper.setLastSignTime(now);

        assertFalse(NdDataHelper.needSignIn());
    }

    @Test
    public void purchaseRightHoldsOnlyForAFreeBook() {
        NdPurchaseData free = NdDataHelper.getPurchaseData("1002");
        // Depending on the service's data, book 1001 is expected to give null and book 1002 a
        // response with result 10000.
        NdPurchaseData priced = NdDataHelper.getPurchaseData("1001");

        assertNotNull(free);
        assertEquals(10000, free.getResultState());
        assertNull(priced);
    }
}
