/*
 * Checks that VipWarnHolder shows its warning only when the bound PurchaseMember has cards. The
 * item view is a bare FrameLayout holding just a TextView with id notice_text. Binding JSON with
 * one vipCard makes it visible with the warnText, while the same warnText with an empty vipCard
 * list hides it.
 */
package com.baidu.shucheng.ui.member.vip.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.netprotocol.PurchaseMember;
import com.baidu.shucheng91.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipWarnHolderTest {

    @Test
    public void theWarningShowsOnlyUnderCards() {
        FrameLayout item = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView notice = new TextView(item.getContext());
        notice.setId(R.id.notice_text);
        item.addView(notice);
        VipWarnHolder holder = new VipWarnHolder(item);

        holder.bindItem(new Gson().fromJson("{\"warnText\":\"Renews monthly\",\"vipCard\":[{\"type\":1}]}",
                PurchaseMember.class), 0);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Renews monthly", notice.getText().toString());

        holder.bindItem(new Gson().fromJson("{\"warnText\":\"Renews monthly\",\"vipCard\":[]}", PurchaseMember.class), 0);
        assertEquals(View.GONE, notice.getVisibility());
    }
}
