package com.baidu.shucheng.ui.cloud;

import android.util.Pair;

import com.baidu.shucheng.ui.cloud.bean.CloudFile;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sorts a page of cloud files for a listing: marks the ones whose copy is on the shelf, and drops
 * what the filter panel's two checks leave out (top: books already on the shelf; bottom: files the
 * reader does not open). Runs on the calling thread.
 */
public class CloudFileFilter {

    public interface Callback {
        /** first: the files kept; second: how many of them are files (not folders). */
        void onFiltered(Pair<List<CloudFile>, Integer> tuple);
    }

    public static void filter(List<CloudFile> files, boolean skipShelfState, boolean hideOnShelf, boolean hideOther,
            Callback callback) {
        List<CloudFile> kept = new ArrayList<>();
        int count = 0;
        for (CloudFile file : files) {
            if (file.getIsdir() != 1 && !skipShelfState) {
                String local = CloudManager.getLocalPath(file.getPath());
                if (new File(local).exists() && BookShelfDao.isInShelf(local)) {
                    file.setOnShelf(true);
                    file.setLocalPath(local);
                }
            }
            if (file.getIsdir() != 1 && (hideOnShelf && file.isOnShelf()
                    || hideOther && CloudFile.TYPE_OTHER.equals(file.getBookType()))) {
                continue;
            }
            kept.add(file);
            if (file.getIsdir() != 1) {
                count++;
            }
        }
        callback.onFiltered(new Pair<>(kept, count));
    }
}
