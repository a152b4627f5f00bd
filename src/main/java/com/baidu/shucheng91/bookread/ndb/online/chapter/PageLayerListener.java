package com.baidu.shucheng91.bookread.ndb.online.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.SimplePaymentEntity;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads an online NDB book's chapters from the book service for its contents screen: the book's
 * index (chapter names, the price and payment of the chapters after them; kept in the file
 * getMagazineIndexPath names), shown PAGE_SIZE names a page, and each chapter's text into the
 * storage (getChapterPath), on one worker thread. A Handler on the main thread: message
 * MSG_LOAD_PAGE hands the page setPageIndex chose to onChaptersLoaded; onChapterLoaded(index) when
 * a chapter asked for is there, onLoadFailed() when the index or a chapter cannot be fetched.
 */
public abstract class PageLayerListener extends Handler {
    /** Hand the chosen page of chapter names to the screen. */
    public static final int MSG_LOAD_PAGE = 10004;
    /** Chapter names on one page. */
    public static final int PAGE_SIZE = 20;

    protected final Context context;
    /** One worker thread, ended when idle for 30 s (a closed screen leaves none behind). */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), task -> {
                Thread thread = new Thread(task, "ndb-chapters");
                thread.setDaemon(true);
                return thread;
            });

    private String magazineName;
    private String url;
    private int chapterIndex;
    private volatile int pageIndex;
    private volatile long bookId;
    private volatile int type;
    /** Raised by cancel: answers of work begun before are dropped. */
    private volatile int generation;

    private final ArrayList<String> chapterNames = new ArrayList<>();
    private String price;
    private String description;
    private String paymentEntity;
    private String destineDirectory;
    private volatile boolean indexed;

    protected PageLayerListener(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    /** The names of page page (PAGE_SIZE a page) are here; pages and total count the whole book. */
    protected abstract void onChaptersLoaded(int page, List<String> names, int pages, int total);

    /** Chapter index is in the storage (getChapterPath). */
    protected abstract void onChapterLoaded(int index);

    protected abstract void onLoadFailed();

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getMagazineName() {
        return magazineName;
    }

    /** The link the book was opened from. */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The chapter to start at; the page shown is the one it is on. */
    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = Math.max(0, chapterIndex) / PAGE_SIZE;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Loads the book's index (type 1 a book), from the storage when it is there. */
    public void loadChapters(long id, int type) {
        this.bookId = id;
        this.type = type;
        final int current = generation;
        run(() -> {
            if (!index()) {
                post(() -> {
                    if (current == generation) {
                        onLoadFailed();
                    }
                });
            }
        });
    }

    /** loadChapters, then hands the chosen page over after delay ms. */
    public void loadChapters(long id, int type, int delay) {
        loadChapters(id, type);
        sendEmptyMessageDelayed(MSG_LOAD_PAGE, delay);
    }

    /** As loadChapters(id, type, delay), but fetches the index anew. */
    public void refreshChapters(long id, int type, int delay) {
        this.bookId = id;
        this.type = type;
        run(() -> {
            synchronized (this) {
                indexed = false;
                new File(StorageUtils.getFilePath(getMagazineIndexPath())).delete();
            }
        });
        loadChapters(id, type, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_LOAD_PAGE) {
            super.handleMessage(msg);
            return;
        }
        final int page = pageIndex;
        final int current = generation;
        run(() -> {
            if (!index()) {
                post(() -> {
                    if (current == generation) {
                        onLoadFailed();
                    }
                });
                return;
            }
            final List<String> names;
            final int total;
            synchronized (this) {
                total = chapterNames.size();
                int from = Math.min(total, page * PAGE_SIZE);
                names = new ArrayList<>(chapterNames.subList(from, Math.min(total, from + PAGE_SIZE)));
            }
            final int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
            post(() -> {
                if (current == generation) {
                    onChaptersLoaded(page, names, pages, total);
                }
            });
        });
    }

    /** Fetches chapter index unless it is there already (downloaded: it was), then tells the screen. */
    public void loadChapter(final int index, final boolean downloaded) {
        final int current = generation;
        run(() -> {
            final boolean ok = downloaded && isChapterDownloaded(index) || fetchChapter(index);
            post(() -> {
                if (current != generation) {
                    return;
                }
                if (ok) {
                    onChapterLoaded(index);
                } else {
                    onLoadFailed();
                }
            });
        });
    }

    /** Drops the pages asked for and the answers of work under way. */
    public void cancel() {
        generation++;
        removeMessages(MSG_LOAD_PAGE);
    }

    private String dir() {
        return "download/ndb/" + type + "/" + bookId + "/";
    }

    /** The book's index file (relative to the storage); dropped after a purchase to fetch it anew. */
    public String getMagazineIndexPath() {
        return dir() + "index.json";
    }

    /** Where chapter index is kept (relative to the storage). */
    public String getChapterPath(int index) {
        return dir() + index + ".txt";
    }

    public boolean isChapterDownloaded(int index) {
        return new File(StorageUtils.getFilePath(getChapterPath(index))).exists();
    }

    /** The price of the chapters after the listed ones; empty or "0" when they are free. */
    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    /** What buying the rest pays for (the purchase screen's entity); null when nothing is for sale. */
    public PaymentEntity getPaymentEntity() {
        if (paymentEntity == null || paymentEntity.isEmpty()) {
            return null;
        }
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setId(paymentEntity);
        entity.setName(magazineName);
        entity.setDescription(description);
        entity.setPrice(parsePrice(price));
        return entity;
    }

    private static int parsePrice(String price) {
        try {
            return price == null ? 0 : Integer.parseInt(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The folder the bought chapters go to (relative to the storage). */
    public String getDestineDirectory() {
        return destineDirectory;
    }

    private void run(final Runnable task) {
        final ReaderSession session = ReaderSession.getInstance();
        session.startTask();
        worker.execute(() -> {
            try {
                task.run();
            } finally {
                session.endTask();
            }
        });
    }

    private synchronized boolean index() {
        if (indexed) {
            return true;
        }
        File cache = new File(StorageUtils.getFilePath(getMagazineIndexPath()));
        try {
            byte[] data;
            if (cache.exists()) {
                data = java.nio.file.Files.readAllBytes(cache.toPath());
            } else {
                JSONObject answer = new JSONObject(new String(get(UrlBuilder.getNdbBookUrl(bookId, type)),
                        StandardCharsets.UTF_8));
                if (answer.optInt("code") != 0) {
                    return false;
                }
                data = answer.getJSONObject("data").toString().getBytes(StandardCharsets.UTF_8);
                save(cache, data);
            }
            JSONObject book = new JSONObject(new String(data, StandardCharsets.UTF_8));
            chapterNames.clear();
            JSONArray chapters = book.optJSONArray("chapters");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                chapterNames.add(chapters.getJSONObject(i).optString("name"));
            }
            price = book.optString("chargeCode", null);
            description = book.optString("chargeDescription", null);
            paymentEntity = book.optString("paymentEntity", null);
            destineDirectory = book.optString("relativeDirectory", null);
            indexed = true;
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    private boolean fetchChapter(int index) {
        if (!index() || index < 0 || index >= chapterNames.size()) {
            return false;
        }
        try {
            save(new File(StorageUtils.getFilePath(getChapterPath(index))),
                    get(UrlBuilder.getNdbChapterUrl(bookId, type, index)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes through a partial copy (path + ".tmp"), so a file that is there is whole. */
    private static void save(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot keep " + file);
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
