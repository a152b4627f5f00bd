/*
 * Sends recharge links through NdActionDispatcher from the launched start activity and checks what
 * the user is shown. After each dispatch the main looper is idled so posted work, toasts included,
 * has run before the latest toast is read. A requestsmscode link is expected to act only when its
 * query carries unicom_pay_code. A rechargepandacoin link picks its payment path from its query,
 * and each path ends in a toast saying nothing was charged. A rechargepandacoin link with no query
 * sends a signed-out user to LoginActivity.
 */
package com.nd.android.pandareader.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng91.Start;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeNdActionTest {

    @Test
    public void unicomSmsCodeIsRequestedOnlyForUnicomRecharge() throws Exception {
        // Start.launch gives a running activity that serves as the context each dispatched link
        // works from.
        Activity activity = Start.launch(Start.startIntent(null));
        // Any other recharge kind requests nothing.
        assertTrue(NdActionDispatcher.dispatch(activity,
                "ndaction:requestsmscode(http://127.0.0.1/pay?rechargepandacoin_pid=1&unicom_user_code=u1)", "", null, null));
        // Idling runs anything the dispatch posted. A null latest toast therefore means this link
        // showed no message at all.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The only change from the link above is the added unicom_pay_code parameter, and with it
        // the request goes ahead.
        NdActionDispatcher.dispatch(activity,
                "ndaction:requestsmscode(http://127.0.0.1/pay?rechargepandacoin_pid=2&unicom_user_code=u1&unicom_pay_code=p1)", "", null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The billing stand-in refuses: the user is told that nothing was charged.
        assertEquals("Unicom payment is not available; nothing was charged.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeLinkPaysWithPandaCoinsOrUnicomAndNeitherCharges() throws Exception {
        Activity activity = Start.launch(Start.startIntent(null));
        // Here the query has rechargepandacoin_params and no unicom_ codes, and the toast names
        // the coin payment path.
        NdActionDispatcher.dispatch(activity,
                "ndaction:rechargepandacoin(http://127.0.0.1/pay?rechargepandacoin_pid=1&rechargepandacoin_params=coins100)", "", null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Panda coin payment is not available; nothing was charged.", ShadowToast.getTextOfLatestToast());

        // Here pid 2 with unicom_user_code and unicom_order_id leads to the other payment path and
        // its own toast.
        NdActionDispatcher.dispatch(activity,
                "ndaction:rechargepandacoin(http://127.0.0.1/pay?rechargepandacoin_pid=2&unicom_user_code=u1&unicom_order_id=o1)", "", null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unicom payment is not available; nothing was charged.", ShadowToast.getTextOfLatestToast());

        // Without a recharge kind the recharge page is meant; a guest is sent to sign in first.
        AccountManager.setLoggedIn(false);
        // The link has no query at all.
        NdActionDispatcher.dispatch(activity, "ndaction:rechargepandacoin(http://127.0.0.1/pay)", "", null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The sign-in page is read from the recorded started activities rather than from a toast.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.account.LoginActivity", intent.getComponent().getClassName());
    }
}
