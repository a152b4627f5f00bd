package com.baidu.shucheng91.bookread.ndb.comic.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.shucheng91.bookread.session.ReaderSession;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.SimplePaymentEntity;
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
 * Loads an online NDB book's pages from the book service: first its description (pages, chapters
 * with their first pages, the charge of the rest; kept in the cache file getCacheKey names), then
 * each page picture into the storage (getPageUrl), on one worker thread. The screen is told on the
 * main thread: onPageReady(index) when a page it asked for is there, onLoadFailed() when the book
 * or a page cannot be fetched.
 */
public abstract class PageLayerListener {
    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** One worker thread, ended when idle for 30 s (a closed screen leaves none behind). */
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), task -> {
                Thread thread = new Thread(task, "ndb-pages");
                thread.setDaemon(true);
                return thread;
            });

    private String bookName;
    private String primevalUrl;
    private int chapterIndex;
    private long bookId;
    private int type;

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
        this.context = context;
    }

    protected abstract void onPageReady(int index);

    protected abstract void onLoadFailed();

    /** The book is described; name is the book's name as the service gives it. */
    protected void onDescribed(String name) {
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** Starts on the book (type 2 a comic): its description, then the page the screen asks for. */
    public void start(long id, int type) {
        this.bookId = id;
        this.type = type;
        run(() -> {
            if (!describe()) {
                mainHandler.post(this::onLoadFailed);
                return;
            }
            mainHandler.post(() -> {
                onDescribed(describedName);
                requestPage(firstPage());
            });
        });
    }

    /** The page the screen shows first once the book is described. */
    protected int firstPage() {
        return 0;
    }

    private String dir() {
        return "download/ndb/" + type + "/" + bookId + "/";
    }

    /** The cache file of the book's description (relative to the storage). */
    public String getCacheKey() {
        return dir() + "info.json";
    }

    /** Where page index is kept (relative to the storage). */
    public String getPageUrl(int index) {
        return dir() + index + ".png";
    }

    /** Fetches the page unless it is there already, then tells the screen. */
    public void requestPage(final int index) {
        run(() -> {
            if (fetchPage(index)) {
                mainHandler.post(() -> onPageReady(index));
            } else {
                mainHandler.post(this::onLoadFailed);
            }
        });
    }

    /** Fetches the page ahead of need; the screen is not told. */
    public void preloadPage(final int index) {
        run(() -> fetchPage(index));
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
            chapterStarts.clear();
            chapterNames.clear();
            JSONArray chapters = book.optJSONArray("chapters");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                chapterNames.add(chapters.getJSONObject(i).optString("name"));
                chapterStarts.add(String.valueOf(chapters.getJSONObject(i).optInt("start")));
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
        if (!described && !describe()) {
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

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<String> getChapterStarts() {
        return chapterStarts;
    }

    public List<String> getChapterNames() {
        return chapterNames;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public String getChargeDescription() {
        return chargeDescription;
    }

    /** What buying the rest pays for (the purchase screen's entity); null when nothing is for sale. */
    public PaymentEntity getPaymentEntity() {
        if (paymentEntity == null || paymentEntity.isEmpty()) {
            return null;
        }
        SimplePaymentEntity entity = new SimplePaymentEntity();
        entity.setId(paymentEntity);
        entity.setName(describedName);
        entity.setDescription(chargeDescription);
        try {
            entity.setPrice(chargeCode == null ? 0 : Integer.parseInt(chargeCode));
        } catch (NumberFormatException e) {
            entity.setPrice(0);
        }
        return entity;
    }

    public String getRelativeDirectory() {
        return relativeDirectory;
    }

    /** The type of each page (see PageTypeName); may be shorter than the book. */
    public int[] getPageTypes() {
        return pageTypes;
    }

    public void setMagazineName(String name) {
        setBookName(name);
    }

    /** start under the magazine screen's name. */
    public void load(long id, int type) {
        start(id, type);
    }

    public String getPaymentCode() {
        return getChargeCode();
    }

    public String getPaymentDescription() {
        return getChargeDescription();
    }

    public String getDestineRelativeDirectory() {
        return getRelativeDirectory();
    }

    /** The description's cache file (dropped after a purchase to fetch it anew). */
    public String getDownloadPath() {
        return getCacheKey();
    }

    public String getPagePath(int index) {
        return getPageUrl(index);
    }

    /** Asks for page index (onPageReady follows); true when it is in the storage already. */
    public boolean openPage(int index) {
        boolean there = StorageUtils.getStoragePath(getPageUrl(index), 0L).exists();
        requestPage(index);
        return there;
    }
}
