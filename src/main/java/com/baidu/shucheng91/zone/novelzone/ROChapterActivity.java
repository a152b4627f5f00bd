package com.baidu.shucheng91.zone.novelzone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.StatHelper;
import com.baidu.shucheng91.zone.loder.ChapterBuyPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of an online book (extras "chaptersurl", "bookname", "chapterIndex"): each
 * chapter with its price, unless the book is bought whole.
 */
public class ROChapterActivity extends BaseActivity implements PullCallback<ROChapterActivity.Chapter[]>, ChapterSource {

    /** One chapter as the book service lists it. */
    static class Chapter {
        String id;
        int index;
        String name;
        int price;
        boolean free;
    }

    /** The list on screen, if any (the reader tells it about its book). */
    private static WeakReference<ROChapterActivity> showing = new WeakReference<>(null);

    ListView listView;
    final List<String> rows = new ArrayList<String>();
    /** The chapters as last loaded (null until they are). */
    Chapter[] chapters;
    /** The book's batch-buy pop-up; its download button is this screen's. */
    ChapterBuyPopup buyPopup;

    /** What a purchase started from this screen carries besides its link (nothing more here). */
    public static class PurchaseParams {
    }

    /** The book's chapters changed: a list of that book on screen loads them again. */
    public static void refreshChapterList(String bookId) {
        ROChapterActivity list = showing.get();
        if (list != null && !list.isFinishing() && bookId != null
                && bookId.equals(list.getIntent().getStringExtra("bookid"))) {
            new NetRequest().pull(list.chaptersUrl(), Chapter[].class, list);
        }
    }

    /** = refreshChapterList(bookId). */
    public static void reloadCatalog(String bookId) {
        refreshChapterList(bookId);
    }

    /** The reader closed the book: a list opened from it closes too. */
    public static void notifyBookClosed(String bookPath) {
        ROChapterActivity list = showing.get();
        if (list != null && !list.isFinishing() && "TextViewer".equals(list.getIntent().getStringExtra("from"))) {
            list.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = new WeakReference<>(this);
        setTitle(getIntent().getStringExtra("bookname"));
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> pick(position));
        setContentView(listView);
        addContentView(getLayoutInflater().inflate(R.layout.chapter_download_button, null), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        buyPopup = new ChapterBuyPopup(this, getIntent().getStringExtra("bookid"), getIntent().getStringExtra("siteid"), 0,
                getIntent().getStringExtra("bookname"), true, this, new NetRequest());
        buyPopup.setMenuListener(new ChapterBuyPopup.ChapterMenuListener() {
            @Override
            public void onDownloadRequested() {
                startBatchBuy();
            }

            @Override
            public void onStateChanged(boolean show) {
            }

            @Override
            public void onShown() {
            }
        });
        buyPopup.start();
        new NetRequest().pull(chaptersUrl(), Chapter[].class, this);
    }

    /** The "chaptersurl" extra; without one (the reader's batch buy names only the book) the book's chapter list. */
    String chaptersUrl() {
        String url = getIntent().getStringExtra("chaptersurl");
        return TextUtils.isEmpty(url) ? UrlBuilder.getChapterListUrl(getIntent().getStringExtra("bookid")) : url;
    }

    /** Whether the chapter belongs in this list: here every chapter does. */
    boolean shows(Chapter chapter) {
        return true;
    }

    @Override
    public void onPulled(int id, Chapter[] chapters, NetRequest.ResponseInfo info) {
        this.chapters = chapters;
        rows.clear();
        for (Chapter chapter : chapters) {
            if (shows(chapter)) {
                boolean priced = !chapter.free && DisplayUtil.isBuyEnabled();
                rows.add(chapter.name + (priced ? " (" + chapter.price + " coins)" : ""));
            }
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        listView.setSelection(Math.max(0, getIntent().getIntExtra("chapterIndex", 0)));
    }

    /**
     * A tap on a row of the reader's catalogue ("from" TextViewer): the list closes with the chapter's place (its index
     * counted from 0, as the reader counts), which the reader opens (its request code 10000 result).
     */
    void pick(int position) {
        if (chapters == null || !"TextViewer".equals(getIntent().getStringExtra("from"))) {
            return;
        }
        for (Chapter chapter : chapters) {
            if (shows(chapter) && position-- == 0) {
                setResult(RESULT_OK, new Intent().putExtra("chapterIndex", chapter.index - 1));
                finish();
                return;
            }
        }
    }

    @Override
    public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
    }

    @Override
    public boolean isReady() {
        return chapters != null;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    @Override
    protected void onDestroy() {
        buyPopup.dismiss();
        super.onDestroy();
    }

    /** Closes the chapter list. */
    public void closePage() {
        finish();
    }

    /** The book is sold only whole: its chapters are no longer offered one by one here. */
    public void onBookDeleted(String bookId) {
        rows.clear();
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    /** Counts a tap on the screen's menu entry (e.g. "download"). */
    public void onMenuClick(String name) {
        StatHelper.onEvent(this, "catalog_menu_" + name);
    }

    /** Opens the book's batch-buy page (TROChapterActivity) from the chapter the list stands at. */
    public void startBatchBuy() {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TROChapterActivity.class);
        intent.putExtra("show_Content_Menu", true);
        startActivity(intent);
    }
}
