/*
 * Shows the batch-buy list of a book and handles what its buy pop-up asks for. The list filters
 * the inherited chapter list down to the chapters that are not free. On a load with
 * "show_Content_Menu", it opens the pop-up's buy dialog once, at the chapter found by
 * "chapterIndex". A free download collects the free chapters' text links. A purchase sends the
 * pop-up's link on a worker thread and handles the answer on the UI thread. Either path ends in
 * download, which gives a chapter-id-to-link map to ChapterDownloadManager, feeds its progress to
 * the pop-up and closes the page.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.text.TextUtils;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng.ui.account.LoginActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.zone.loder.ChapterBuyPopup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nd.android.pandareader.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The batch-buy list of an online book: only the chapters that are not free. With
 * "show_Content_Menu" it offers the chapters from the one at "chapterIndex" on in the batch-buy
 * pop-up (ChapterBuyPopup; "hideFree" leaves out its free block): a group bought, or the free
 * chapters, are downloaded (ChapterDownloadManager); the page closes with the pop-up.
 */
public class TROChapterActivity extends ROChapterActivity implements ChapterBuyPopup.BuyActionHandler {

    AlertDialogBuilder buyDialog;

    @Override
    boolean shows(Chapter chapter) {
        // Rows and taps count only these chapters, so a row's position is its place among the paid
        // chapters.
        return !chapter.free;
    }

    @Override
    public void onPulled(int id, Chapter[] chapters, NetRequest.ResponseInfo info) {
        super.onPulled(id, chapters, info);
        // A non-null buyDialog keeps the dialog to a single opening when refreshChapterList
        // reloads the list; with no chapters or without the flag, only the list shows.
        if (buyDialog != null || chapters.length == 0 || !getIntent().getBooleanExtra("show_Content_Menu", false)) {
            return;
        }
        // The index is clamped to the loaded array, which still holds the free chapters: with 5
        // chapters, a chapterIndex of 7 picks chapters[4] and -2 picks chapters[0].
        Chapter chapter = chapters[Math.max(0, Math.min(chapters.length - 1, getIntent().getIntExtra("chapterIndex", 0)))];
        // The handler is set before the dialog shows, so every action taken in it reaches
        // onAction.
        buyPopup.setActionListener(this);
        buyDialog = buyPopup.showBuyDialog(chapter.id, chapter.name, getIntent().getBooleanExtra("hideFree", false));
    }

    @Override
    public void onAction(int type, final String param, ROChapterActivity.PurchaseParams params, boolean isLastOnePage) {
        if (type == FREE) {
            // Maps each free chapter's id to a text link built from the book id and the chapter's
            // index, over the whole last loaded array.
            Map<String, String> free = new HashMap<>();
            for (Chapter chapter : chapters) {
                if (chapter.free) {
                    free.put(chapter.id, UrlBuilder.getChapterTextUrl(getIntent().getStringExtra("bookid"), chapter.index));
                }
            }
            download(free);
        } else if (type == PURCHASE && !TextUtils.isEmpty(param)) {
            // requestSync blocks, so it runs off the main thread; the answer goes back to the UI
            // thread because onBought shows toasts and may start the sign-in page.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final ApiResponse answer = new NetRequest().requestSync(NetRequest.RequestType.ACT, 0,
                            UrlBuilder.appendCommonParams(param), ApiResponse.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBought(answer);
                        }
                    });
                }
            });
        }
    }

    /** The purchase's answer: the bought chapters download; else its message (sign-in first: the sign-in page). */
    void onBought(ApiResponse answer) {
        hideWaiting();
        if (answer == null) {
            ToastUtil.show(R.string.network_unavailable);
        } else if (answer.getCode() == 0) {
            ToastUtil.show(answer.getMessage());
            JsonObject data = new Gson().fromJson(answer.getData(), JsonObject.class);
            // Missing data or no "urlMap" gives an empty map, so the download still starts and the
            // page still closes; {"urlMap":{"c1":"u1"}} gives {c1 -> u1}.
            Map<String, String> urls = data == null || !data.has("urlMap") ? new HashMap<String, String>()
                    : new Gson().<Map<String, String>>fromJson(data.get("urlMap"), new TypeToken<Map<String, String>>() {
                    }.getType());
            download(urls);
        } else if (answer.getCode() == 10001) {
            // Code 10001 opens the sign-in page and leaves this page and its dialog open.
            LoginActivity.start(this);
        } else {
            ToastUtil.show(answer.getMessage());
        }
    }

    /** Downloads the chapters (the pop-up's button shows the progress) and closes the page. */
    void download(Map<String, String> chapters) {
        hideWaiting();
        // The pop-up is held in a final local so the listener can still report progress to it
        // after this page has closed.
        final ChapterBuyPopup popup = buyPopup;
        ChapterDownloadManager.getInstance().download(getIntent().getStringExtra("bookid"), chapters,
                new ChapterDownloadManager.Listener() {
                    @Override
                    public void onProgress(int percent) {
                        popup.setProgress(percent);
                    }

                    @Override
                    public void onFinished(boolean success) {
                        popup.updateProgress(success);
                    }
                });
        // The page closes right after the download is handed off, so the download outlives the
        // page.
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        closePage();
    }

    @Override
    public void onRefresh() {
    }

}
