package com.baidu.shucheng91.browser.filebrowser;

import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.browser.iconifiedText.FileEntry;
import com.baidu.shucheng91.browser.iconifiedText.FileEntryAdapter;
import com.baidu.shucheng91.filter.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Builds the rows of the listed files off the main thread (folders in itemBuffer, files in
 * extraBuffer, each sorted by the chosen sort), then shows them after the browser's first row and
 * releases the load latch of its load. When a newer load started meanwhile (the browser loads on
 * create and again on resume), only the newest one shows its rows.
 */
class FileListLoader extends Thread {

    /** Sort dialog rows (name, type, size, time) as the sorter's modes. */
    private static final int[] SORT_MODES = {0, 5, 4, 3};

    private final FileBrowser browser;
    private final File[] files;
    private final ArrayList<FileEntry> itemBuffer;
    private final ArrayList<FileEntry> extraBuffer;
    private final CountDownLatch latch;

    private static final Map<FileBrowser, FileListLoader> newest = new WeakHashMap<>();

    FileListLoader(FileBrowser browser, File[] files, ArrayList itemBuffer, ArrayList extraBuffer) {
        this.browser = browser;
        this.files = files;
        this.itemBuffer = itemBuffer;
        this.extraBuffer = extraBuffer;
        this.latch = browser.loadLatch;
        newest.put(browser, this);
    }

    @Override
    public void run() {
        for (File file : files) {
            (file.isDirectory() ? itemBuffer : extraBuffer).add(new FileEntry(file));
        }
        int mode = SORT_MODES[browser.sortIndex < 0 || browser.sortIndex >= SORT_MODES.length ? 0 : browser.sortIndex];
        Collections.sort(itemBuffer, FileUtils.createComparator(browser.currentDir.getAbsolutePath(), mode));
        Collections.sort(extraBuffer, FileUtils.createComparator(browser.currentDir.getAbsolutePath(), mode));
        browser.runOnUiThread(this::show);
    }

    private void show() {
        if (newest.get(browser) != this) {
            latch.countDown();
            return;
        }
        if (browser.displayItems != null) {
            browser.folderItems.addAll(itemBuffer);
            browser.fileItems.addAll(extraBuffer);
            browser.hasSubfolders = !itemBuffer.isEmpty();
            browser.displayItems.addAll(itemBuffer);
            browser.displayItems.addAll(extraBuffer);
            if (browser.itemAdapter == null) {
                browser.itemAdapter = new FileEntryAdapter(browser);
                browser.itemAdapter.setItems(browser.displayItems);
                ((ListView) browser.findViewById(R.id.file_list)).setAdapter(browser.itemAdapter);
            } else {
                browser.itemAdapter.setItems(browser.displayItems);
                browser.itemAdapter.notifyDataSetChanged();
            }
            browser.updatePathLabel();
        }
        latch.countDown();
    }
}
