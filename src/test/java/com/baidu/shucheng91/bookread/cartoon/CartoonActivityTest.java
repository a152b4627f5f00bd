package com.baidu.shucheng91.bookread.cartoon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;

import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartoonActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private static CartoonActivity open(String chapterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonActivity.class)
                .putExtra("bookId", "2001")
                .putExtra("bookName", "Paper Kites")
                .putExtra("chapterId", chapterId);
        return Robolectric.buildActivity(CartoonActivity.class, intent).setup().visible().get();
    }

    private static int rows(CartoonActivity activity) {
        RecyclerView pages = activity.findViewById(R.id.cartoon_chapter_view);
        return pages.getAdapter().getItemCount();
    }

    @Test
    public void aChapterShowsItsPagesAndTheButtonOpensTheNext() {
        CartoonActivity activity = open("k1");
        BookServiceRule.await(() -> rows(activity) == 1 + 3 + 1);
        assertEquals(activity, CartoonActivity.instance);

        RecyclerView pages = activity.findViewById(R.id.cartoon_chapter_view);
        pages.scrollToPosition(4);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        pages.findViewById(R.id.cartoon_next_button).performClick();

        TextView mark = activity.findViewById(R.id.cartoon_water_mark);
        BookServiceRule.await(() -> rows(activity) == 1 + 2 + 1
                && "Chapter 2: Wind Over the Roofs".contentEquals(mark.getText()));
    }

    @Test
    public void aChapterTakenOffTheShelfShowsItIsNotAvailable() {
        CartoonActivity activity = open("k3");
        TextView state = activity.findViewById(R.id.cartoon_state);
        BookServiceRule.await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.cartoon_chapter_unavailable), state.getText().toString());
    }
}
