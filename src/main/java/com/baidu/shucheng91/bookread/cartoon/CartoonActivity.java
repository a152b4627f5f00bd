package com.baidu.shucheng91.bookread.cartoon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonEndBean;
import com.baidu.shucheng91.bookread.cartoon.bean.CartoonPage;
import com.baidu.netprotocol.MultiGroupBean;
import com.baidu.shucheng91.bookread.cartoon.common.CartoonDownloadManager;
import com.baidu.shucheng91.bookread.cartoon.common.ChapterLoader;
import com.baidu.shucheng91.bookread.cartoon.common.DownloadCallback;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The comic reader: a chapter's page images in order (downloaded ones, else the service's), under
 * its title, with a button at the end that goes on to the next chapter. Chapters of show type 0
 * are shown page by page across the screen when the horizontal setting is on, the others as one
 * strip. A tap on the title shows or hides the bottom bar. A priced chapter that the user has not
 * bought shows its price and a buy button (the comic's download pop-up, from this chapter on); once
 * bought, the chapter opens. Extras: bookId, bookName, chapterId.
 */
public class CartoonActivity extends BaseActivity {

    /** The reader that is open (the end page closes it). */
    public static CartoonActivity instance;

    final ChapterLoader chapterRepository = new ChapterLoader();
    String bookId;
    String bookName;
    int chapterIndex;
    ZoneChapter currentChapter;
    ZoneChapter lastChapter;
    CartoonToolbarHelper toolbarHelper;
    View bottomBar;
    CartoonChapterView chapterView;
    WaterMarkView waterMarkView;
    private TextView stateView;
    private Button buyButton;

    public static void start(Context context, String bookId, String bookName, String chapterId) {
        Intent intent = new Intent(context, CartoonActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterId", chapterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cartoon_reader);
        instance = this;
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        toolbarHelper = new CartoonToolbarHelper();
        bottomBar = findViewById(R.id.cartoon_bottom_bar);
        chapterView = findViewById(R.id.cartoon_chapter_view);
        waterMarkView = findViewById(R.id.cartoon_water_mark);
        stateView = findViewById(R.id.cartoon_state);
        buyButton = findViewById(R.id.cartoon_buy);
        buyButton.setOnClickListener(v -> showBuyPopup((String) v.getTag()));
        ((TextView) findViewById(R.id.cartoon_book_name)).setText(bookName);
        chapterView.setOnItemClickListener(position ->
                bottomBar.setVisibility(bottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        openChapter(getIntent().getStringExtra("chapterId"));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public String getBookName() {
        return bookName;
    }

    private void openChapter(String chapterId) {
        stateView.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        ThreadUtils.runInBackground(new ChapterLoadTask(this, chapterId, false));
    }

    /** The next-chapter button at the end of a chapter; after the last one, the comic's end page. */
    public void onButtonClick(CartoonPage page) {
        if (page.nextChapterId == null) {
            Intent intent = new Intent(this, CartoonEndActivity.class);
            intent.putExtra("cartoon_end_bean",
                    new CartoonEndBean(bookId, bookName, String.valueOf(chapterIndex + 1), "", 0));
            startActivity(intent);
            return;
        }
        openChapter(page.nextChapterId);
    }

    /** Across page by page, or down as a strip. */
    void applyHorizontalMode(boolean horizontal) {
        chapterView.updateMode(horizontal, false);
    }

    void onChapterLoaded(ZoneChapter chapter) {
        chapterIndex = chapter.getChapterIndex();
    }

    void onChapterLoadFailed() {
        runOnUiThread(() -> showState(R.string.cartoon_chapter_load_failed));
    }

    void showUnavailable() {
        runOnUiThread(() -> showState(R.string.cartoon_chapter_unavailable));
    }

    /** A priced chapter not bought: its price and the buy button. */
    void showNotBought(final ZoneChapter chapter) {
        runOnUiThread(() -> {
            stateView.setText(getString(R.string.cartoon_chapter_not_bought, chapter.getPrice()));
            stateView.setVisibility(View.VISIBLE);
            buyButton.setTag(chapter.getChapterId());
            buyButton.setVisibility(View.VISIBLE);
        });
    }

    /** The comic's download pop-up from the chapter on; a purchase opens the chapter again. */
    private void showBuyPopup(final String chapterId) {
        CartoonDownloadManager.getInstance().showDownloadDialog(this, bookId, bookName, chapterId,
                new DownloadCallback() {
                    @Override
                    public boolean onConfirm(MultiGroupBean info) {
                        return true;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                openChapter(chapterId);
                            }
                        });
                    }
                }, buyButton);
    }

    private void showState(int textId) {
        stateView.setText(textId);
        stateView.setVisibility(View.VISIBLE);
    }

    /** Loads the chapter's pages and the id of the chapter after it, then shows them. */
    void showChapter(final ZoneChapter chapter) {
        List<String> images = chapterRepository.loadPages(chapter);
        ZoneChapter[] chapters = chapterRepository.loadChapters(bookName, bookId, false);
        if (images == null) {
            if (chapterRepository.getPagesCode() == ChapterLoader.CODE_NOT_BOUGHT) {
                showNotBought(chapter);
            } else {
                onChapterLoadFailed();
            }
            return;
        }
        String nextId = null;
        if (chapters != null) {
            for (int i = 0; i + 1 < chapters.length; i++) {
                if (chapters[i].getChapterId().equals(chapter.getChapterId())) {
                    nextId = chapters[i + 1].getChapterId();
                }
            }
        }
        final List<CartoonPage> pages = new ArrayList<>();
        pages.add(new CartoonPage(CartoonPage.TYPE_TITLE, chapter.getChapterId(), chapter.getChapterName(), null, null));
        for (String image : images) {
            pages.add(new CartoonPage(CartoonPage.TYPE_IMAGE, chapter.getChapterId(), null, image, null));
        }
        pages.add(new CartoonPage(CartoonPage.TYPE_NEXT, chapter.getChapterId(), null, null, nextId));
        runOnUiThread(() -> {
            if (!isFinishing()) {
                chapterView.setPages(pages);
            }
        });
    }
}
