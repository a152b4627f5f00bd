package com.baidu.shucheng.ui.bookshelf.helper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.netprotocol.BookShelfWelfareBean;
import com.baidu.shucheng.ui.account.SignIn;
import com.baidu.shucheng91.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayCouponPageTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void signedInReaderReceivesTheCoupon() {
        SignIn.bySmsCode(service, "13800000001");
        BookShelfWelfareBean welfare = BookShelfWelfareBean.getIns("{\"pages\":[{\"id\":\"today_coupon\",\"type\":5}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayFreeHelperActivity.class)
                .putExtra(TodayFreeHelperActivity.EXTRA_WELFARE, welfare);
        TodayFreeHelperActivity activity = Robolectric.buildActivity(TodayFreeHelperActivity.class, intent).setup().get();
        BookServiceRule.await(() -> {
            TextView name = activity.findViewById(R.id.tv_coupon_name);
            return name != null && name.getText().length() > 0;
        });
        assertEquals("5 off any book", ((TextView) activity.findViewById(R.id.tv_coupon_name)).getText().toString());
        TextView button = activity.findViewById(R.id.tv_btn);
        assertEquals(activity.getString(R.string.bookshelf_guide_confirm), button.getText().toString());

        button.performClick();
        BookServiceRule.await(() -> activity.getString(R.string.use_immediately).contentEquals(button.getText()));
    }
}
