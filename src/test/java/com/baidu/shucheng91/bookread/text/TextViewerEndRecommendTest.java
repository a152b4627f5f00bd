package com.baidu.shucheng91.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.netprotocol.RecommendBean;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.view.HorizontalListView;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The end-of-book page the reader opens (its openEndPage call form). */
@RunWith(RobolectricTestRunner.class)
public class TextViewerEndRecommendTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<Activity> reader;
    private ActivityController<TextViewerEndRecommend> end;

    @After
    public void tearDown() {
        if (end != null) {
            end.pause().stop().destroy();
        }
        if (reader != null) {
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void theEndPageRecommendsOtherBooks() {
        reader = Robolectric.buildActivity(Activity.class).setup();
        TextViewerEndRecommend.start(reader.get(), "1001", "1001", "The Lantern Road", "0", "Chapter 3: The Gate", null);
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        end = Robolectric.buildActivity(TextViewerEndRecommend.class, started).setup();

        HorizontalListView books = end.get().findViewById(R.id.recommend_book);
        BookServiceRule.await(() -> books.getVisibility() == View.VISIBLE && books.getAdapter().getCount() > 0);
        assertEquals("The Lantern Road", ((TextView) end.get().findViewById(R.id.title)).getText().toString());
        // other books of the service, never the book itself
        List<String> names = new ArrayList<>();
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            names.add(((RecommendBean.RecommendData) books.getAdapter().getItem(i)).bookname);
        }
        assertTrue(names.toString(), names.contains("Clockwork Tide") && !names.contains("The Lantern Road"));
    }
}
