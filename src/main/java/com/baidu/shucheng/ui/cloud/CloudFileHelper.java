package com.baidu.shucheng.ui.cloud;

import android.text.TextUtils;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.functions.Consumer;

/**
 * Compares the disk's files with the books here, off the main thread; the answers come on the main
 * thread. release() drops the answers still on their way (the screen went).
 */
public class CloudFileHelper {

    private static final AtomicInteger generation = new AtomicInteger();

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Marks the files whose copy is in the books folder (same name and size) with their local path,
     * as on the shelf and done.
     */
    public static void matchLocalFiles(List<CloudFile> files, Consumer<List<CloudFile>> consumer) {
        run(() -> {
            for (CloudFile file : files) {
                if (file.getIsdir() == 1) {
                    continue;
                }
                String local = CloudManager.getLocalPath(file.getPath());
                if (isFileExists(local) && new File(local).length() == file.getSize()) {
                    file.setLocalPath(local);
                    file.setOnShelf(true);
                    file.setState(CloudManager.STATE_DONE);
                }
            }
            return files;
        }, consumer);
    }

    public static void prepareFiles(List<CloudFile> files, Consumer<List<CloudFile>> consumer) {
        matchLocalFiles(files, consumer);
    }

    /** The files (no folders) of a listing. */
    public static void loadCloudFiles(List<CloudFile> files, Consumer<List<CloudFile>> consumer) {
        run(() -> {
            List<CloudFile> result = new ArrayList<>();
            for (CloudFile file : files) {
                if (file.getIsdir() != 1) {
                    result.add(file);
                }
            }
            return result;
        }, consumer);
    }

    /** The paths of the shelf's book files. */
    public static void loadLocalFilePaths(Consumer<List<String>> consumer) {
        run(BookShelfDao::getBookPaths, consumer);
    }

    public static void release() {
        generation.incrementAndGet();
    }

    private interface Work<T> {
        T get();
    }

    private static <T> void run(Work<T> work, Consumer<T> consumer) {
        int started = generation.get();
        ThreadUtils.execute(() -> {
            T result = work.get();
            ThreadUtils.postOnUi(() -> {
                if (generation.get() != started) {
                    return;
                }
                try {
                    consumer.accept(result);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        });
    }
}
