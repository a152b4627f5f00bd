package com.baidu.shucheng91.common.content;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.theme.ReadTheme;
import com.baidu.shucheng91.bookread.text.theme.ThemeManager;
import com.baidu.shucheng91.browser.iconifiedText.ChapterInfo;
import com.baidu.shucheng91.browser.iconifiedText.ChapterListAdapter;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's contents screen: a title bar (back, the book's title, the order switch), the chapter
 * list shown a page of PAGE_SIZE rows at a time, and a page panel (previous, the page number that
 * can be typed over, next). Subclasses fill the list in loadContent and answer the hooks.
 */
public abstract class ContentActivity extends BaseActivity {
    /** Rows on one page of the list. */
    protected static final int PAGE_SIZE = 50;

    protected ListView listView;
    protected View pagePanel;
    protected View contentView;
    protected EditText pageInput;
    protected TextView pageCount;
    protected TextView titleView;
    /** The list shows the chapters first to last; the order switch flips it. */
    protected boolean isPositiveOrder = true;
    private boolean sysExitAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE));
        contentView = findViewById(R.id.content_area);
        listView = findViewById(R.id.content_list);
        pagePanel = findViewById(R.id.content_page_panel);
        pageInput = findViewById(R.id.content_page_input);
        pageCount = findViewById(R.id.content_page_count);
        titleView = findViewById(R.id.content_title);
        findViewById(R.id.content_back).setOnClickListener(v -> onTitleBack());
        findViewById(R.id.content_order).setOnClickListener(v -> onReverseOrder());
        findViewById(R.id.content_prev).setOnClickListener(this::onPrevious);
        findViewById(R.id.content_next).setOnClickListener(this::onNext);
        pageInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                onInputPage(v.getText().toString().trim());
                return true;
            }
            return false;
        });
        listView.setOnItemClickListener(this::onItemClick);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            onItemLongClick(parent, view, position, id);
            return true;
        });
        setupViews();
    }

    /** The screen's layout (it holds the views of activity_content). */
    protected int getLayoutRes(boolean landscape) {
        return R.layout.activity_content;
    }

    /** Called once the views are looked up. */
    protected void setupViews() {
    }

    /** 1 shows the contents (list and page panel), any other mode hides them. */
    protected void setMode(int mode) {
        int visibility = mode == 1 ? View.VISIBLE : View.GONE;
        setContentVisibility(visibility);
        setListVisibility(visibility);
        pagePanel.setVisibility(visibility);
    }

    /** Shows the list from the row given. */
    protected void selectPage(int index) {
        listView.setSelection(index);
    }

    /** Keeps the system's closing transition instead of the app's. */
    public void useSysActivityExitAnim(boolean use) {
        sysExitAnim = use;
    }

    @Override
    protected void exitAnimation() {
        if (!sysExitAnim) {
            super.exitAnimation();
        }
    }

    /** Loads the contents; the title comes from getTitlePair (its second part is the title). */
    protected void loadContent() {
        Pair<String, String> title = getTitlePair();
        if (title != null && !TextUtils.isEmpty(title.second)) {
            titleView.setText(title.second);
        }
    }

    protected Pair<String, String> getTitlePair() {
        return null;
    }

    /** Lists all these chapter names at once (no page panel) and marks the selected one. */
    protected ChapterListAdapter showChapters(List<String> names, int selected) {
        ArrayList<FileEntry> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            rows.add(new ChapterInfo(names.get(i), null, i));
        }
        ChapterListAdapter adapter = new ChapterListAdapter(this, getItemStyle());
        adapter.setItems(rows);
        adapter.setSelectedPosition(selected);
        listView.setAdapter(adapter);
        pagePanel.setVisibility(View.GONE);
        if (selected > 0 && selected < rows.size()) {
            listView.setSelection(selected);
        }
        return adapter;
    }

    /**
     * Hands the reader that started this screen its book at a chapter (and, with location >= 0, at
     * that byte offset of the file) as the result, and closes.
     */
    protected void openChapter(String path, int chapterIndex, long location) {
        Intent intent = ReaderLauncher.createIntent(this, path);
        if (intent != null) {
            intent.putExtra("chapterIndex", chapterIndex);
            if (location >= 0) {
                intent.putExtra("location", location);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /** The colours of the list rows: the reader's theme. */
    protected ReadTheme getItemStyle() {
        return ThemeManager.getCurrentTheme();
    }

    /** Shows "page/pages" in the page panel. */
    protected void updatePageIndicator(int page, int pages) {
        pageInput.setText(String.valueOf(page));
        pageCount.setText("/" + pages);
    }

    public boolean isPanelVisible() {
        return pagePanel.getVisibility() == View.VISIBLE;
    }

    protected void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    protected void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
    }

    protected void onTitleBack() {
        onExit();
    }

    /** The title bar's back. */
    protected void onExit() {
    }

    /** Flips the order; a subclass reverses its rows before. */
    protected void reverseOrder() {
        isPositiveOrder = !isPositiveOrder;
    }

    protected void onPageInput(String content) {
    }

    protected void onInputPage(String content) {
        onPageInput(content);
    }

    protected void onPrevPage(View v) {
    }

    protected void onPrevious(View v) {
        onPrevPage(v);
    }

    protected void onNextPage(View v) {
    }

    protected void onNext(View v) {
        onNextPage(v);
    }

    protected void onReverseOrder() {
        reverseOrder();
    }

    protected void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
    }

    protected void onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
    }

    /** The bookmarks of this book (type, bookName, bookID, url, chapterIndex, chapterName). */
    protected Bundle getBookMarkArgs() {
        return createBookBundle();
    }

    protected Bundle createBookBundle() {
        return null;
    }

    /** The notes of this book, as getBookMarkArgs. */
    protected Bundle getBookNoteArgs() {
        return createNoteBundle();
    }

    protected Bundle createNoteBundle() {
        return null;
    }

    /** The contents are loaded. */
    protected void onDataLoaded() {
    }

    /** Loading has come to progress percent. */
    protected void onProgress(int progress) {
    }

    /** The list now starts at row index. */
    protected void onScrollChanged(int index) {
    }

    /** True when the back key was taken; otherwise the screen closes. */
    protected boolean handleBackKey() {
        return false;
    }

    protected boolean onBackKey() {
        return handleBackKey();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
