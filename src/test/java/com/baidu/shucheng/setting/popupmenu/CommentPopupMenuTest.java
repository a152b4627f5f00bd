package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class CommentPopupMenuTest {
    @Rule
    public BookServiceRule service = new BookServiceRule();

    @Test
    public void theIdeasPublishedOnAChapterAreListed() {
        JsonObject idea = new JsonObject();
        idea.addProperty("cm_id", "idea-t1");
        idea.addProperty("userId", "u2");
        idea.addProperty("bookId", "b-ideas");
        idea.addProperty("chapterId", "c9");
        idea.addProperty("content", "The lighthouse line again");
        service.service().store().add("notes", idea);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();

        CommentPopupMenu menu = new CommentPopupMenu(reader, false, null, "b-ideas", "c9", "", null, 0, 0);
        menu.show();
        RecyclerView list = menu.findViewById(R.id.comment_list);
        BookServiceRule.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("The lighthouse line again", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("Night Owl", ((TextView) row.findViewById(R.id.user_name_text)).getText().toString());
    }
}
