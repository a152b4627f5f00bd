package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng.ui.account.AccountManager;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng91.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class CommentPopupMenu2Test {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void theChaptersCommentsAreListedAndALikeAsksForSignIn() {
        AccountManager.setLoggedIn(false);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        int[] writes = {0};
        CommentPopupMenu2 menu = new CommentPopupMenu2(reader, false, "1002", "2", "reader", () -> writes[0]++);
        menu.show();
        RecyclerView list = menu.findViewById(R.id.comment_list_view);
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("The salt ledger scene [顶]".substring(0, 10),
                ((TextView) row.findViewById(R.id.comment_idea_content)).getText().toString().substring(0, 10));
        row.findViewById(R.id.comment_good_count).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.commont_write_to_replay_btn).performClick();
        assertEquals(1, writes[0]);
    }
}
