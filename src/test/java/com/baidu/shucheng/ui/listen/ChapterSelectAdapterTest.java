/*
 * Checks the row views that ChapterSelectAdapter builds for two episodes. The first episode is in
 * the selected set, and the second has a status of 2 under its chapter id. The first row shows its
 * title and a visible, selected checkbox. The second row hides its checkbox and shows its
 * downloading view instead.
 */
package com.baidu.shucheng.ui.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ChapterSelectAdapterTest {

    @Test
    public void anEpisodeBeingDownloadedCannotBeSelectedAndAChosenOneShowsChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson fills only chapterId, chapterName and chapterIndex; any other field keeps its
        // default.
        List<ZoneChapter> episodes = Arrays.asList(
                new Gson().fromJson("{\"chapterId\":\"e1\",\"chapterName\":\"Episode 1\",\"chapterIndex\":0}", ZoneChapter.class),
                new Gson().fromJson("{\"chapterId\":\"e2\",\"chapterName\":\"Episode 2\",\"chapterIndex\":1}", ZoneChapter.class));
        // A TreeSet needs ZoneChapter to be comparable, because even the first add compares the
        // element with itself.
        TreeSet<ZoneChapter> selected = new TreeSet<>();
        selected.add(episodes.get(0));
        ConcurrentHashMap<String, Integer> status = new ConcurrentHashMap<>();
        // Keys are chapter ids, so this entry applies to the second episode, e2, only.
        status.put("e2", 2);
        ChapterSelectAdapter adapter = new ChapterSelectAdapter(activity, episodes, selected, status, false);
        FrameLayout parent = new FrameLayout(activity);

        // A null view to reuse makes getView inflate a new row, and the FrameLayout serves only as
        // the parent for inflation.
        View first = adapter.getView(0, null, parent);
        assertEquals("Episode 1", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.checkbox).getVisibility());
        assertTrue(first.findViewById(R.id.checkbox).isSelected());

        View second = adapter.getView(1, null, parent);
        // INVISIBLE, not GONE: the checkbox keeps its space while the downloading view is shown.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.downloading).getVisibility());
    }
}
