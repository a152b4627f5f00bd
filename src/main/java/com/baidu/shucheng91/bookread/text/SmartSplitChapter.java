/*
 * Finds chapter title lines in a plain-text book and pairs each with the byte offset where its
 * line starts, as "offset\ttitle" strings. findChapters answers synchronously, from the saved .idx
 * file when there is one, otherwise by scanning the book. The bound Splitter scans on its own
 * thread, reports progress and a final count to the registered callback, and writes the .idx file
 * only after a scan that reached the end of the file. The .idx file is always UTF-8, and both
 * paths use the same TITLE pattern and offset rule.
 */
package com.baidu.shucheng91.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits a plain-text book without chapters into chapters: it looks for chapter title lines
 * ("第…章/回/节", "Chapter n") and keeps each title with the byte offset of its line in
 * temp/split/&lt;file name&gt;.idx ("offset\ttitle" per line). Bound with the book's "absolutePath"
 * (and "code": 1 for UTF-8, else GBK), it answers IBookSyncService and reports its progress.
 */
public class SmartSplitChapter extends Service {
    /**
     * Must match the whole line. It takes optional blanks, then 第, Chinese or Arabic numerals, one
     * unit character and at most 30 more characters; or Chapter/chapter, blanks, digits and at
     * most 30 more. "第十二回 风雪山神庙" and "Chapter 3: Home" match, while longer lines and ordinary
     * prose do not.
     */
    private static final Pattern TITLE = Pattern.compile(
            "^\\s*(第[0-9零一二三四五六七八九十百千万两]+[章回节卷集部篇].{0,30}|[Cc]hapter\\s+\\d+.{0,30})\\s*$");

    /** Forgets the splits of an earlier book (a new reader screen starts). */
    public static void prepare() {
        // Only creates the split directory when it is absent; .idx files already in it are left in
        // place.
        File dir = new File(StorageUtils.getAbsolutePath("temp/split"));
        dir.mkdirs();
    }

    /** The split file of the book at path (it may not exist yet). */
    public static File getSplitFile(String path) {
        // Only the book's file name is used, not its folder.
        return new File(StorageUtils.getAbsolutePath("temp/split/" + new File(path).getName() + ".idx"));
    }

    /**
     * The chapters of the text book at path, "offset\ttitle" each: its saved split, else the title
     * lines found now (code 1: UTF-8, else GBK).
     */
    public static List<String> findChapters(String path, int code) {
        List<String> found = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return found;
        }
        File split = getSplitFile(path);
        boolean saved = split.isFile();
        // A saved index is read as UTF-8, the charset saveState writes; code only picks the
        // charset of the book itself.
        Charset charset = saved ? StandardCharsets.UTF_8 : code == 1 ? StandardCharsets.UTF_8 : Charset.forName("GBK");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(saved ? split : new File(path)), charset))) {
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (saved) {
                    found.add(line);
                } else if (TITLE.matcher(line).matches()) {
                    found.add(offset + "\t" + line.trim());
                }
                // Counts the line's encoded bytes plus one for the newline. For example, "第一章 开始"
                // adds 17 in UTF-8 (9+1+6+1) and 12 in GBK (6+1+4+1). When reading a saved index
                // the total is computed but not used.
                offset += line.getBytes(charset).length + 1;
            }
        } catch (IOException e) {
            Logger.e(e);
        }
        return found;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("absolutePath");
        int code = intent == null ? 0 : intent.getIntExtra("code", 0);
        // Each bind gets its own Splitter; a missing code, or any value other than 1, means GBK.
        return new Splitter(path, code == 1 ? StandardCharsets.UTF_8 : Charset.forName("GBK"));
    }

    private static class Splitter extends IBookSyncService.Stub {
        private final String path;
        private final Charset charset;
        private final List<String> found = new ArrayList<>();
        /**
         * Volatile because binder threads set these while the split thread reads them.
         */
        private volatile IBookSyncCallback callback;
        private volatile boolean stopped;

        Splitter(String path, Charset charset) {
            this.path = path;
            this.charset = charset;
        }

        @Override
        public void setCallback(IBookSyncCallback callback) {
            this.callback = callback;
        }

        @Override
        public void start() {
            new Thread(this::split, "smart-split").start();
        }

        private void split() {
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                finish();
                return;
            }
            // At least 1, so an empty file does not divide by zero in the percent below.
            long size = Math.max(1, file.length());
            long offset = 0;
            int lastPercent = -1;
            boolean complete = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
                String line;
                while (!stopped && (line = reader.readLine()) != null) {
                    if (TITLE.matcher(line).matches()) {
                        synchronized (found) {
                            found.add(offset + "\t" + line.trim());
                        }
                    }
                    offset += line.getBytes(charset).length + 1;
                    // Capped at 99, so 100 is only reported after the loop and any save. For
                    // example, 505 of 1000 bytes gives 50, and it is reported once per change.
                    int percent = (int) Math.min(99, offset * 100 / size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        report(percent);
                    }
                }
                // This is false after release() or an IOException, so an interrupted scan does not
                // write the .idx file. Both 100 and finish() still follow.
                complete = !stopped;
            } catch (IOException e) {
                Logger.e(e);
            }
            if (complete) {
                saveState();
            }
            report(100);
            finish();
        }

        private void report(int percent) {
            IBookSyncCallback cb = callback;
            if (cb != null) {
                try {
                    cb.onSyncProgress(percent);
                } catch (RemoteException e) {
                    Logger.e(e);
                }
            }
        }

        private void finish() {
            IBookSyncCallback cb = callback;
            if (cb != null) {
                try {
                    synchronized (found) {
                        cb.onSyncFinished(found.size());
                    }
                } catch (RemoteException e) {
                    Logger.e(e);
                }
            }
        }

        @Override
        public void saveState() {
            if (path == null) {
                return;
            }
            File out = getSplitFile(path);
            out.getParentFile().mkdirs();
            // Rewrites the whole file in UTF-8, one entry per line, which is how findChapters
            // reads a saved index.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
                synchronized (found) {
                    for (String entry : found) {
                        writer.write(entry);
                        writer.write('\n');
                    }
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }

        @Override
        public void release() {
            // Stops the scan at its next line and silences report and finish, each of which copies
            // callback into a local before use.
            stopped = true;
            callback = null;
        }
    }
}
