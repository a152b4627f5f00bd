/*
 * Builds CartoonChargeActivity without an intent and checks its default display: a fixed charge of
 * 100 coins for the chapter, a balance of 10000, and the auto-buy box left unchecked.
 */
package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CartoonChargeActivityTest {
    /**
     * Stays null if building the activity throws, which is why tearDown checks it before running
     * the lifecycle down.
     */
    private ActivityController<CartoonChargeActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theOtherVersionsChargePageShowsItsOwnFixedPriceAndBalance() {
        // No intent is passed, so the asserted texts come from the activity's own defaults rather
        // than from any extras.
        controller = Robolectric.buildActivity(CartoonChargeActivity.class).setup();
        CartoonChargeActivity page = controller.get();
        assertEquals("本话收费100熊猫币",
                ((TextView) page.findViewById(R.id.cartoon_charge_page_spend_money_tv)).getText().toString());
        assertEquals("当前余额：10000熊猫币",
                ((TextView) page.findViewById(R.id.cartoon_charge_page_left_money_tv)).getText().toString());
        CheckBox autoBuy = page.findViewById(R.id.cartoon_charge_page_open_auto_buy_check);
        assertEquals(false, autoBuy.isChecked());
    }
}
