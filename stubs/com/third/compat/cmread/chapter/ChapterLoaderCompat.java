// Stand-in for the CMRead SDK's chapter loader state: which books the server has taken off the
// shelf (by book id or path) and which books' chapters were downloaded in this run.
package com.third.compat.cmread.chapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChapterLoaderCompat {

    public static final Map<String, Boolean> sBookShelfOff = new HashMap<>();
    public static final Set<String> sChapterDownloaded = new HashSet<>();

    public static boolean isBookShelfOff(String bookId) {
        return Boolean.TRUE.equals(sBookShelfOff.get(bookId));
    }
}
