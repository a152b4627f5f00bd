package com.baidu.shucheng.reader.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.search.SearchResult;
import com.baidu.shucheng.setting.popupmenu.SearchPopupMenu;
import com.baidu.shucheng91.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bookservice.BookServiceRule;

@RunWith(RobolectricTestRunner.class)
public class InBookSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aKeywordIsFoundInTheBookAndAHitIsHandedToTheReader() throws Exception {
        File book = folder.newFile("moon.txt");
        Files.write(book.toPath(), ("The night was long.\nA silver moon rose over the hill.\nNo one saw it.\n"
                + "Later the moon set.\n").getBytes(StandardCharsets.UTF_8));
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookProgress progress = new BookProgress();
        progress.setBookPath(book.getPath());
        BookInformation info = new TextInformation();
        info.setContext(reader);
        info.setBookName(book.getPath());
        info.setProgress(progress);
        List<SearchResult> chosen = new ArrayList<>();
        SearchPopupMenu menu = new SearchPopupMenu(reader, info, new SearchPopupMenu.SearchListener() {
            @Override
            public void onResultSelected(SearchResult selectedResult, int direction) {
                chosen.add(selectedResult);
            }

            @Override
            public void onSearchClosed() {
            }
        });
        menu.show();

        EditText input = menu.findViewById(R.id.search_box);
        input.setText("moon");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = menu.findViewById(R.id.result_list);
        ListAdapter results = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        BookServiceRule.await(() -> results.getCount() == 2 && ((TextView) menu.findViewById(R.id.num)).getText().toString()
                .startsWith("2 matches"));

        SearchResult first = (SearchResult) results.getItem(0);
        assertEquals("A silver moon rose over the hill.", first.getText());
        assertEquals(9, first.getKeywordOffset());
        assertEquals("The night was long.\n".length(), first.getLocation());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, chosen.size());
        assertEquals("Later the moon set.", chosen.get(0).getText());
    }
}
