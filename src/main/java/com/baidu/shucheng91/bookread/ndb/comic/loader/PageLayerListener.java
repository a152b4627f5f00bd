package com.baidu.shucheng91.bookread.ndb.comic.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.SimplePaymentEntity;
import com.nd.android.pandareaderlib.parser.ndb.NdbInfo;
import com.nd.android.pandareaderlib.util.storage.StoragePath;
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
 * The one online NDB book loader: a Handler on the main thread that loads an
 * online NDB book from the book service on one worker thread: its description (pages, chapters
 * with their names and first pages, the charge of the rest; kept in the cache file getCacheKey /
 * getMagazineIndexPath / getDownloadPath names), then
 * <ul>
 * <li>for the comic and magazine screens each page picture into the storage (getPageUrl):
 * onPageReady(index) when a page asked for is there (start / load / requestPage / openPage);</li>
 * <li>for the book's contents screen its chapter names, PAGE_SIZE a page (message MSG_LOAD_PAGE
 * hands the page setPageIndex chose to onChaptersLoaded), and each chapter's text
 * (getChapterPath): onChapterLoaded(index);</li>
 * <li>for the NDB dispatcher the NdbInfo it was handed: load(chapter, percentage, max), which the
 * dispatcher's own loader writes.</li>
 * </ul>
 * onLoadFailed() when the book, a page or a chapter cannot be fetched.
 */
public abstract class PageLayerListener extends Handler {
    /** Hand the chosen page of chapter names to the screen. */
    public static final int MSG_LOAD_PAGE = 10004;
    /** Chapter names on one page. */
    public static final int PAGE_SIZE = 20;

    protected final Context context;
    protected final Activity activity;
    /** One worker thread, ended when idle for 30 s (a closed screen leaves none behind). */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), task -> {
                Thread thread = new Thread(task, "ndb-pages");
                thread.setDaemon(true);
                return thread;
            });

    /** The book's name as the screen gives it (setBookName / setMagazineName / setName). */
    protected String name;
    /** The link the book was opened from (setPrimevalUrl / setUrl). */
    protected String primevalUrl;
    protected String title;
    protected String fileName;
    protected NdbInfo ndbInfo;
    private int chapterIndex;
    private volatile int pageIndex;
    private volatile long bookId;
    private volatile int type;
    /** Raised by cancel: chapter answers of work begun before are dropped. */
    private volatile int generation;

    private int pageCount;
    private int[] pageTypes = new int[0];
    private final ArrayList<String> chapterStarts = new ArrayList<>();
    private final ArrayList<String> chapterNames = new ArrayList<>();
    private String chargeCode;
    private String chargeDescription;
    private String paymentEntity;
    private String relativeDirectory;
    private volatile boolean described;
    private String describedName;

    protected PageLayerListener(Context context) {
        this(context, context instanceof Activity ? (Activity) context : null);
    }

    protected PageLayerListener(Context context, Activity activity) {
        super(Looper.getMainLooper());
        this.context = context;
        this.activity = activity;
    }

    /** Page index (comic / magazine) is in the storage (getPageUrl). */
    protected void onPageReady(int index) {
    }

    /** The names of page page (PAGE_SIZE a page) are here; pages and total count the whole book. */
    protected void onChaptersLoaded(int page, List<String> names, int pages, int total) {
    }

    /** Chapter index is in the storage (getChapterPath). */
    protected void onChapterLoaded(int index) {
    }

    protected void onLoadFailed() {
    }

    /** The book is described; name is the book's name as the service gives it. */
    protected void onDescribed(String name) {
    }

    /** The dispatcher's load: opens the book its NdbInfo names at chapter, percentage of max read. */
    public void load(int chapter, int percentage, int max) {
    }

    public void setBookName(String bookName) {
        this.name = bookName;
    }

    public String getBookName() {
        return name;
    }

    public void setMagazineName(String name) {
        setBookName(name);
    }

    public String getMagazineName() {
        return name;
    }

    public void setName(String name) {
        setBookName(name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setNdbInfo(NdbInfo ndbInfo) {
        this.ndbInfo = ndbInfo;
    }

    public NdbInfo getNdbInfo() {
        return ndbInfo;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setUrl(String url) {
        setPrimevalUrl(url);
    }

    public String getUrl() {
        return primevalUrl;
    }

    /** The chapter to start at; the page of chapter names shown is the one it is on. */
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

    /** Starts on the book (type 2 a comic): its description, then the page the screen asks for. */
    public void start(long id, int type) {
        this.bookId = id;
        this.type = type;
        run(() -> {
            if (!describe()) {
                post(this::onLoadFailed);
                return;
            }
            post(() -> {
                onDescribed(describedName);
                requestPage(firstPage());
            });
        });
    }

    /** start under the magazine screen's name. */
    public void load(long id, int type) {
        start(id, type);
    }

    /** The page the screen shows first once the book is described. */
    protected int firstPage() {
        return 0;
    }

    /** Loads the book's description (type 1 a book), from the storage when it is there. */
    public void loadChapters(long id, int type) {
        this.bookId = id;
        this.type = type;
        final int current = generation;
        run(() -> {
            if (!describe()) {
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

    /** As loadChapters(id, type, delay), but fetches the description anew. */
    public void refreshChapters(long id, int type, int delay) {
        this.bookId = id;
        this.type = type;
        run(() -> {
            synchronized (this) {
                described = false;
                new File(StorageUtils.getFilePath(getCacheKey())).delete();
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
            if (!describe()) {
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

    /** Drops the chapter pages asked for and the chapter answers of work under way. */
    public void cancel() {
        generation++;
        removeMessages(MSG_LOAD_PAGE);
    }

    private String dir() {
        return "download/ndb/" + type + "/" + bookId + "/";
    }

    /** The cache file of the book's description (relative to the storage). */
    public String getCacheKey() {
        return dir() + "info.json";
    }

    /** The description's cache file under the contents screen's name. */
    public String getMagazineIndexPath() {
        return getCacheKey();
    }

    /** The description's cache file (dropped after a purchase to fetch it anew). */
    public String getDownloadPath() {
        return getCacheKey();
    }

    /** Where page index is kept (relative to the storage). */
    public String getPageUrl(int index) {
        return dir() + index + ".png";
    }

    public String getPagePath(int index) {
        return getPageUrl(index);
    }

    /** Where chapter index is kept (relative to the storage). */
    public String getChapterPath(int index) {
        return dir() + index + ".txt";
    }

    public boolean isChapterDownloaded(int index) {
        return new File(StorageUtils.getFilePath(getChapterPath(index))).exists();
    }

    /** Fetches the page unless it is there already, then tells the screen. */
    public void requestPage(final int index) {
        run(() -> {
            if (fetchPage(index)) {
                post(() -> onPageReady(index));
            } else {
                post(this::onLoadFailed);
            }
        });
    }

    /** Fetches the page ahead of need; the screen is not told. */
    public void preloadPage(final int index) {
        run(() -> fetchPage(index));
    }

    /** Asks for page index (onPageReady follows); true when it is in the storage already. */
    public boolean openPage(int index) {
        boolean there = StorageUtils.getStoragePath(getPageUrl(index), 0L).exists();
        requestPage(index);
        return there;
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

    private synchronized boolean describe() {
        if (described) {
            return true;
        }
        File cache = new File(StorageUtils.getFilePath(getCacheKey()));
        try {
            byte[] data;
            if (cache.exists()) {
                data = java.nio.file.Files.readAllBytes(cache.toPath());
            } else {
                data = get(UrlBuilder.getNdbBookUrl(bookId, type));
                JSONObject answer = new JSONObject(new String(data, StandardCharsets.UTF_8));
                if (answer.optInt("code") != 0) {
                    return false;
                }
                data = answer.getJSONObject("data").toString().getBytes(StandardCharsets.UTF_8);
                save(cache, data);
            }
            JSONObject book = new JSONObject(new String(data, StandardCharsets.UTF_8));
            pageCount = book.optInt("pages");
            JSONArray types = book.optJSONArray("pageTypes");
            pageTypes = new int[types == null ? 0 : types.length()];
            for (int i = 0; i < pageTypes.length; i++) {
                pageTypes[i] = types.getInt(i);
            }
            describedName = book.optString("name", null);
            JSONArray chapters = book.optJSONArray("chapters");
            synchronized (chapterStarts) {
                chapterStarts.clear();
                chapterNames.clear();
                for (int i = 0; chapters != null && i < chapters.length(); i++) {
                    chapterNames.add(chapters.getJSONObject(i).optString("name"));
                    chapterStarts.add(String.valueOf(chapters.getJSONObject(i).optInt("start")));
                }
            }
            chargeCode = book.optString("chargeCode", null);
            chargeDescription = book.optString("chargeDescription", null);
            paymentEntity = book.optString("paymentEntity", null);
            relativeDirectory = book.optString("relativeDirectory", null);
            described = true;
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    private boolean fetchPage(int index) {
        if (!describe()) {
            return false;
        }
        if (index < 0 || index >= pageCount) {
            return false;
        }
        StoragePath file = StorageUtils.getStoragePath(getPageUrl(index), 0L);
        if (file.exists()) {
            return true;
        }
        try {
            save(new File(file.getDefaultPath()), get(UrlBuilder.getNdbPageUrl(bookId, type, index)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean fetchChapter(int index) {
        if (!describe() || index < 0 || index >= chapterNames.size()) {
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
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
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

    public int getPageCount() {
        return pageCount;
    }

    /** The type of each page (see PageTypeName); may be shorter than the book. */
    public int[] getPageTypes() {
        return pageTypes;
    }

    public ArrayList<String> getChapterStarts() {
        synchronized (chapterStarts) {
            return new ArrayList<>(chapterStarts);
        }
    }

    public List<String> getChapterNames() {
        synchronized (chapterStarts) {
            return new ArrayList<>(chapterNames);
        }
    }

    /** The price of the chapters after the listed ones; empty or "0" when they are free. */
    public String getChargeCode() {
        return chargeCode;
    }

    public String getPrice() {
        return chargeCode;
    }

    public String getPaymentCode() {
        return chargeCode;
    }

    public String getChargeDescription() {
        return chargeDescription;
    }

    public String getDescription() {
        return chargeDescription;
    }

    public String getPaymentDescription() {
        return chargeDescription;
    }

    /** The folder the bought chapters go to (relative to the storage). */
    public String getRelativeDirectory() {
        return relativeDirectory;
    }

    public String getDestineDirectory() {
        return relativeDirectory;
    }

    public String getDestineRelativeDirectory() {
        return relativeDirectory;
    }

    /** What buying the rest pays for (the purchase screen's entity); null when nothing is for sale. */
    public PaymentEntity getPaymentEntity() {
        if (paymentEntity == null || paymentEntity.isEmpty()) {
            return null;
        }
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setId(paymentEntity);
        entity.setName(describedName != null ? describedName : name);
        entity.setDescription(chargeDescription);
        try {
            entity.setPrice(chargeCode == null ? 0 : Integer.parseInt(chargeCode));
        } catch (NumberFormatException e) {
            entity.setPrice(0);
        }
        return entity;
    }
}
