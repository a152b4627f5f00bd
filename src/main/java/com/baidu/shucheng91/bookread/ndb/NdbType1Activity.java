/*
 * Chapter list screen for NDB books. It opens the book's parser, shows the chapter names PAGE_SIZE
 * rows per page, and on a row tap launches the reader at that chapter's offset, then finishes with
 * the reader intent as its result. The chapter offsets, chapter list and path live in static
 * fields, so the static helpers (findChapterIndex, getNeighborOffset, getChapterName) answer for
 * the book last loaded by loadBook or initBookData. On create, loadContent parses the book, and a
 * message to offsetHandler then opens the page holding the chapter named by the intent's offset
 * extras. Paging wraps at both ends, and reverseOrder mirrors both the rows and the selection.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.pandareader.engine.bean.HistoryData;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.browser.iconifiedText.ChapterInfo;
import com.baidu.shucheng91.browser.iconifiedText.ChapterListAdapter;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.common.DialogHelper;
import com.baidu.shucheng91.common.content.ContentActivity;
import com.baidu.shucheng91.util.Utils;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterIndex;
import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterItem;
import com.nd.android.pandareaderlib.parser.ndb.chapter.ChapterList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.nd.android.pandareaderlib.util.Logger;

public class NdbType1Activity extends ContentActivity {

    /**
     * Path of the book whose chapters are cached in the static fields below; it is shared by all
     * instances and by the static helpers.
     */
    private static String currentPath;
    private ChapterIndex bookData;
    private NdbParser bookParser = null;
    /**
     * Start offset of each chapter; findChapterIndex reads these as ascending.
     */
    private static int[] chapterOffsets;
    private static ChapterList chapters;
    /**
     * Set when the book has no chapters; row taps are then ignored.
     */
    private boolean noChapters = false;
    private ChapterListAdapter chapterAdapter = null;
    /**
     * Chapter count as of the last refreshPageList.
     */
    private int totalItems = 0;
    /**
     * The 1-based page of the list now shown.
     */
    private int currentPage = 1;
    /**
     * Row within lastPage to highlight; it is -1 before any jump.
     */
    private int selectedIndex = -1;
    /**
     * The page that jumpToOffset opened; the highlight is applied only while currentPage equals
     * it.
     */
    private int lastPage = -1;

    /**
     * Fills the static cache for path unless isBookLoaded already reports it. When the parser
     * fails to open, nothing changes.
     */
    public static void loadBook(String path) {
        if (isBookLoaded(path)) {
            return;
        }
        NdbParser parser = NdbParser.open(path);
        if (parser != null) {
            ChapterIndex data = parser.getChapterData();
            if (data != null) {
                chapterOffsets = data.getOffsets();
                chapters = data.getChapters();
            }
            currentPath = path;
        }
    }

    /**
     * Hides the pager when all chapters fit on one page. Otherwise the page count is the chapter
     * count divided by PAGE_SIZE and rounded up: 45 chapters at 20 per page give 3 pages, and 40
     * give 2.
     */
    private void updatePageButtons(int page) {
        if (bookData.getChapters().size() <= (PAGE_SIZE)) {
            pagePanel.setVisibility(View.GONE);
        } else if (bookData.getChapters().size() % (PAGE_SIZE) == 0) {
            pagePanel.setVisibility(View.VISIBLE);
            updatePageIndicator(page, (bookData.getChapters().size() / (PAGE_SIZE)));
        } else {
            pagePanel.setVisibility(View.VISIBLE);
            updatePageIndicator(page, (bookData.getChapters().size() / (PAGE_SIZE)) + 1);
        }
    }

    /**
     * Turns an absolute chapter index into a 1-based page and a row. For example, index 45 at 20
     * per page gives page 3, row 5, and index -1 gives page 1, row -1. Finishes the activity when
     * no book data is loaded.
     */
    private void jumpToOffset(int chapterIndex) {
        if (bookData == null) {
            finish();
            return;
        }
        currentPage = lastPage = (chapterIndex / PAGE_SIZE + 1);
        selectedIndex = chapterIndex % PAGE_SIZE;
        updatePageButtons(currentPage);
        refreshPageList();
        // Both values were just set to the same page, so here the row is always selected and
        // focused.
        if (currentPage == lastPage) {
            listView.setSelection(selectedIndex);
            listView.requestFocus();
        }
        setContentVisibility(View.VISIBLE);
        setListVisibility(View.VISIBLE);
    }

    /**
     * Returns the index of the last chapter that starts at or before bookOffset + chapterOffset.
     * With offsets {0, 100, 250}, 150 stops at 250, which differs, so the result is 1. 100 matches
     * exactly, giving 1. 300 passes them all, giving 2. A sum below 0 gives -1.
     */
    private static int findChapterIndex(long bookOffset, int chapterOffset) {
        long offset = bookOffset + chapterOffset;
        for (int index = 0; index < chapterOffsets.length; index++) {
            if (offset <= chapterOffsets[index]) {
                if (offset != chapterOffsets[index]) {
                    index -= 1;
                }
                return index;
            }
        }
        return chapterOffsets.length - 1;
    }

    /**
     * True only when the static cache holds a non-empty path equal to path and both chapter arrays
     * are set.
     */
    public static boolean isBookLoaded(String path) {
        return currentPath != null && currentPath.length() != 0 && currentPath.equals(path) && chapterOffsets != null && chapters != null;
    }

    /**
     * neighbor 1 gives the previous chapter's start offset and 2 gives the next one's. The result
     * is -1 when no book is cached, when the offset lies before the first chapter, when there is
     * no such neighbour, or for any other neighbor value.
     */
    public static int getNeighborOffset(long bookOffset, int neighbor) {
        if (!isBookLoaded(currentPath)) {
            return -1;
        }
        int chapterOffset = findChapterIndex(bookOffset, 0);
        if (chapterOffset == -1) {
            return -1;
        }
        switch (neighbor) {
            case 1:
                if (chapterOffset <= 0) {
                    return -1;
                }
                return chapterOffsets[chapterOffset - 1];
            case 2:
                if (chapterOffset >= chapterOffsets.length - 1) {
                    return -1;
                }
                return chapterOffsets[chapterOffset + 1];
        }
        return -1;
    }

    /**
     * Returns an empty string when the offset lies before the first chapter or beyond the chapter
     * list, or when the lookup throws; the error is logged.
     */
    public static String getChapterName(long offset) {
        int index = findChapterIndex(offset, 0);
        try {
            return (index == -1 || index >= chapters.size()) ? "" : chapters.get(index).getName();
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * Rebuilds the adapter for currentPage. index is pre-incremented, so each pass reads chapter
     * index-1 and stops once it passes totalItems; page 3 at 20 per page reads chapters 40 to 59,
     * fewer on a short last page.
     */
    private void refreshPageList() {
        ArrayList<ChapterItem> chapterList = bookData.getChapters();
        totalItems = chapterList.size();
        ArrayList<FileEntry> pageItems = new ArrayList<FileEntry>();
        int index = (currentPage - 1) * (PAGE_SIZE);
        if (!chapterList.isEmpty()) {
            for (int count = 0; count < (PAGE_SIZE); count++) {
                if ((++index) > totalItems) {
                    break;
                }
                pageItems.add(new ChapterInfo((chapterList.get(index - 1)).getName(), null, count));
            }
        } else {
            // An empty book gets a single failure row, and noChapters makes onItemClick ignore
            // taps on it.
            noChapters = true;
            pageItems.add(new ChapterInfo(getString(R.string.FailedLabel), null));
        }
        // The list is reversed after it is built, so row positions mirror chapter order;
        // onItemClick maps them back.
        if (!isPositiveOrder) {
            Collections.reverse(pageItems);
        }
        chapterAdapter = new ChapterListAdapter(this, getItemStyle());
        chapterAdapter.setItems(pageItems);
        listView.setAdapter(chapterAdapter);
        // The highlight goes only on the page that jumpToOffset opened.
        if (currentPage == lastPage) {
            chapterAdapter.setSelectedPosition(selectedIndex);
        }
        // This message reaches a handler that does nothing beyond what its superclass does.
        refreshHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Opens the book named by the ndbtype1filepath extra and also stores that path in the static
     * currentPath. A file that cannot be parsed finishes the activity and shows a file error. A
     * failed verify shows a protection message without finishing. Both failures return false, so
     * loadContent stops. On success, the static cache is filled from this book.
     */
    private boolean initBookData() {
        String bookPath = getIntent().getStringExtra("ndbtype1filepath");
        bookParser = NdbParser.open(currentPath = bookPath);
        if (bookParser == null || !bookParser.isValid()) {
            finish();
            DialogHelper.showFileError(this, getString(R.string.invalid_pdb), currentPath);
            return false;
        }
        if (!bookParser.verify(NdbType1Activity.this)) {
            DialogHelper.showMessage(this, getString(R.string.failed_load_help_protection));
            return false;
        }
        bookData = bookParser.getChapterData();
        chapterOffsets = bookData.getOffsets();
        chapters = bookData.getChapters();
        return true;
    }

    private void setupListeners() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        useSysActivityExitAnim(true);
        super.onCreate(bundle);
        setupListeners();
        loadContent();
    }

    /**
     * Bound to the thread that creates the activity, so jumpToOffset runs there even though
     * loadContent sends the message from a background thread. It reads totalOffset and offset from
     * the launching intent.
     */
    private Handler offsetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = findChapterIndex(getIntent().getLongExtra("totalOffset", 0), getIntent().getIntExtra("offset", 0));
            jumpToOffset(index);
        }
    };

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void loadContent() {
        super.loadContent();
        if (!initBookData()) {
            return;
        }
        // The background task only sends the message; the parsing already happened on the calling
        // thread in initBookData.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                offsetHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onTitleBack() {
        super.onTitleBack();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mirrors the highlighted row along with the list: with 20 rows, row 3 becomes row 16. Does
     * nothing before the first refreshPageList.
     */
    @Override
    protected void reverseOrder() {
        if (chapterAdapter == null) {
            return;
        }
        List<FileEntry> chapterInfoList = chapterAdapter.getItems();
        if (chapterInfoList == null) {
            return;
        }

        selectedIndex = chapterInfoList.size() - 1 - selectedIndex;

        chapterAdapter.setSelectedPosition(selectedIndex);
        Collections.reverse(chapterInfoList);

        chapterAdapter.notifyDataSetChanged();
        super.reverseOrder();
    }

    @Override
    protected Pair<String, String> getTitlePair() {
        // The title is the file name of the cached static path.
        return Pair.create(null, Utils.getFileName(currentPath));
    }


    /**
     * Type 1, plus the book and chapter details copied from the launching intent; chapterIndex
     * defaults to -1.
     */
    @Override
    protected Bundle getBookMarkArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent()
                .getStringExtra("filepath"));
        bundle.putString("bookID",
                getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return bundle;
    }

    @Override
    protected Bundle getBookNoteArgs() {
        Bundle bundle = new Bundle();
        String path = getIntent().getStringExtra("filepath");
        String bookId = getIntent().getStringExtra("markBookId");
        String primrvalUrl = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        // With a filepath extra, the args describe the book as getBookMarkArgs does. Without one,
        // the type is 0 and the booknoteids extra is passed as bookName.
        if (!TextUtils.isEmpty(path)) {
            bundle.putInt("type", 1);
            bundle.putString("bookName", path);
            bundle.putString("bookID", bookId);
            bundle.putString("url", primrvalUrl);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterName", chapterName);
        } else {
            bundle.putInt("type", 0);
            bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
        }
        return bundle;
    }

    @Override
    protected boolean handleBackKey() {
        return super.handleBackKey();
    }

    /**
     * Parses the typed page number; text that is not a number goes to the last page. Values at or
     * below 0 become 1. Values at or above chapters / PAGE_SIZE + 1 become the rounded-up page
     * count: with 40 chapters at 20 per page, an input of 3 or 7 becomes 2.
     */
    @Override
    protected void onPageInput(String content) {
        super.onPageInput(content);
        if (content.equals("")) {
            return;
        }
        int totalPages = bookData.getChapters().size() / (PAGE_SIZE) + 1;
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(content);
        } catch (NumberFormatException e) {
            Logger.warn(e);
            pageNumber = totalPages;
        }
        if (pageNumber <= 0) {
            pageNumber = 1;
        } else if (pageNumber >= totalPages) {
            pageNumber = bookData.getChapters().size() % (PAGE_SIZE) == 0
                    ? bookData.getChapters().size() / (PAGE_SIZE) : 1 + bookData.getChapters().size() / (PAGE_SIZE);
        }
        jumpToPage(pageNumber);
    }

    /**
     * Clamps page to the range from 1 to the rounded-up page count in the same way, then does
     * nothing if that is already the current page.
     */
    public void jumpToPage(int page) {
        if (page <= 0) {
            page = 1;
        }
        if (page >= bookData.getChapters().size() / (PAGE_SIZE) + 1) {
            page = bookData.getChapters().size() % (PAGE_SIZE) == 0
                ? bookData.getChapters().size() / (PAGE_SIZE) : bookData.getChapters().size() / (PAGE_SIZE) + 1;
        }
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        updatePageButtons(page);
        refreshPageList();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
        // An answer of 1002 to request 1098 jumps to the chapter holding the returned offsets; any
        // other answer to that request closes the list. Every result is then passed on to the
        // superclass.
        switch (requestCode) {
            case 1098:
                if (resultCode == 1002) {
                    int index = findChapterIndex(results.getLongExtra("totalOffset", 0), results.getIntExtra("offset", 0));
                    jumpToOffset(index);
                } else {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, results);
    }

    /**
     * Moves forward while chapters remain past this page, else wraps to page 1. With 45 chapters
     * at 20 per page, page 2 goes to 3 (40 < 45) and page 3 goes to 1 (60 >= 45).
     */
    @Override
    protected void onNextPage(View v) {
        super.onNextPage(v);
        if (currentPage * (PAGE_SIZE) < bookData.getChapters().size()) {
            currentPage = currentPage + 1;
            updatePageButtons(currentPage);
            refreshPageList();
        } else {
            currentPage = 1;
            updatePageButtons(currentPage);
            refreshPageList();
        }
    }

    /**
     * Steps back, or from page 1 wraps to the last page, which is the chapter count divided by
     * PAGE_SIZE and rounded up.
     */
    @Override
    protected void onPrevPage(View v) {
        super.onPrevPage(v);
        if (currentPage > 1) {
            currentPage = currentPage - 1;
            updatePageButtons(currentPage);
            refreshPageList();
        } else {
            // Wrap around to the last page
            if (bookData.getChapters().size() % (PAGE_SIZE) == 0) {
                currentPage = bookData.getChapters().size() / (PAGE_SIZE);
            } else {
                currentPage = bookData.getChapters().size() / (PAGE_SIZE) + 1;
            }
            updatePageButtons(currentPage);
            refreshPageList();
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The tapped row is highlighted before the noChapters check, so even the failure row shows
        // as selected.
        chapterAdapter.setSelectedPosition(index);
        chapterAdapter.notifyDataSetChanged();

        if (noChapters) {
            return;
        }

        // Turns the row back into an absolute chapter index. Reversed rows are mirrored using the
        // adapter's actual row count, then the page's first index is added. On page 2 at 20 per
        // page with a reversed list, row 0 gives 19, plus 20, which is chapter 39.
        if (!isPositiveOrder) {
            index = (chapterAdapter.getCount() - 1 - index);
        }
        index = ((currentPage * (PAGE_SIZE) - (PAGE_SIZE)) + index);
        long offset = bookData.getOffsets()[index];

        HistoryData historyData = new HistoryData();
        historyData.setBookName(currentPath);
        historyData.setChapterIndex(index);
        // The offset is narrowed to int for HistoryData.
        historyData.setOffset((int) offset);

        ReaderLauncher.launch(this, historyData, new ReaderLauncher.Callback() {
            @Override
            public void onReady(Intent intent) {
                // When the reader intent is ready, the viewer's static search key is cleared, the
                // intent becomes this activity's OK result and the list closes.
                TextViewerActivity.EMPTY_SEARCH_KEY = "";
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        super.onItemLongClick(adapterView, view, index, id);
    }

    @Override
    public BaseActivity.ActivityType getActivityType() {
        return BaseActivity.ActivityType.ndbtype1;
    }
}
