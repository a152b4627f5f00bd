package com.baidu.shucheng.reader.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.util.ThreadUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import book.reader.engine.text.io.FileTextReader;

/**
 * Searches the text of a book (its file, paragraph by paragraph) for a keyword, a batch of hits at
 * a time (searchNext), off the main thread; the hits and the end of the search reach the listener
 * on the main thread.
 */
public class BookSearcher {
    private static final int SNIPPET_BEFORE = 10;
    private static final int SNIPPET_LENGTH = 60;

    /** Hears the hits of a search. */
    public interface Listener {
        void onResultFound(SearchResult result);

        void onSearchFinished();
    }

    private final BookInformation bookInformation;
    private final int batchSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String keyword;
    private FileTextReader reader;
    private long fileSize;
    private volatile boolean searching;
    private volatile boolean finished;
    private int generation;

    public BookSearcher(BookInformation bookInformation, int batchSize) {
        this.bookInformation = bookInformation;
        this.batchSize = batchSize;
    }

    public BookInformation getBookInformation() {
        return bookInformation;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The book's text file: its reading progress's path, else the information's book path. */
    private String getFilePath() {
        if (bookInformation == null) {
            return null;
        }
        BookProgress progress = bookInformation.getProgress();
        if (progress != null && !TextUtils.isEmpty(progress.getBookPath())) {
            return progress.getBookPath();
        }
        return bookInformation.getBookPath();
    }

    /** A hit's share of the book can be told (the book is one text file). */
    public boolean supportsPercent() {
        return !TextUtils.isEmpty(getFilePath());
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Begins a search for keyword from the start of the book; false when there is nothing to search. */
    public synchronized boolean start(String keyword) {
        reset();
        if (TextUtils.isEmpty(keyword) || !supportsPercent()) {
            return false;
        }
        try {
            reader = new FileTextReader(getFilePath(), 0);
            reader.open();
            fileSize = reader.getSize();
        } catch (IOException e) {
            Logger.logError(e);
            reader = null;
            return false;
        }
        this.keyword = keyword;
        return true;
    }

    /** Looks for the next batch of hits; does nothing while a batch runs or once the book is done. */
    public synchronized void searchNext() {
        if (reader == null || searching || finished) {
            return;
        }
        searching = true;
        final int run = generation;
        final FileTextReader source = reader;
        final String word = keyword;
        ThreadUtils.execute(() -> {
            List<SearchResult> found = new ArrayList<>();
            boolean end = false;
            try {
                while (found.size() < batchSize) {
                    long location = source.getOffset();
                    StringBuffer paragraph = source.readParagraph();
                    if (paragraph == null) {
                        end = true;
                        break;
                    }
                    int length = paragraph.length();
                    while (length > 0 && (paragraph.charAt(length - 1) == '\n' || paragraph.charAt(length - 1) == '\r'
                            || paragraph.charAt(length - 1) == '\u2029')) {
                        length--;
                    }
                    String text = paragraph.substring(0, length);
                    for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
                        int from = Math.max(0, i - SNIPPET_BEFORE);
                        int to = Math.min(text.length(), from + SNIPPET_LENGTH);
                        String snippet = text.substring(from, Math.max(to, i + word.length())).replace('\n', ' ').replace('\r', ' ');
                        int offset = i - from;
                        found.add(new SearchResult(word, snippet, offset, bookInformation.getBookName(), location, i,
                                fileSize > 0 ? (float) location / fileSize : 0f));
                    }
                }
            } catch (IOException e) {
                Logger.logError(e);
                end = true;
            }
            final boolean done = end;
            mainHandler.post(() -> deliver(run, found, done));
        });
    }

    private synchronized void deliver(int run, List<SearchResult> found, boolean done) {
        if (run != generation) {
            return;
        }
        searching = false;
        finished = done;
        if (done) {
            closeReader();
        }
        if (listener == null) {
            return;
        }
        for (SearchResult result : found) {
            listener.onResultFound(result);
        }
        if (done) {
            listener.onSearchFinished();
        }
    }

    private void closeReader() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /** Stops the search; batches still running are dropped. */
    public synchronized void reset() {
        generation++;
        closeReader();
        keyword = null;
        searching = false;
        finished = false;
    }
}
