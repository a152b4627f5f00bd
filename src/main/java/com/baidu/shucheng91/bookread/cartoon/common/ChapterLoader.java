package com.baidu.shucheng91.bookread.cartoon.common;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.download.NetworkUtils;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A comic's chapters from the service, on the calling thread (call it off the main thread): the
 * chapter list, one chapter, and a chapter's page images -- the downloaded ones
 * (download/cartoon/&lt;book&gt;/&lt;chapter&gt;/, by name) when the chapter was downloaded, else the
 * service's.
 */
public class ChapterLoader {

    /** The service's answer to the pages of a priced chapter that the signed-in user has not bought. */
    public static final int CODE_NOT_BOUGHT = 3;

    private final NetRequest request = new NetRequest();
    private volatile int pagesCode;

    /** The comic's chapters in their order, or null when they can not be had. */
    public ZoneChapter[] loadChapters(String bookName, String bookId, boolean fromCache) {
        ApiResponse response = request.requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getCartoonChaptersUrl(bookId), ApiResponse.class);
        return response == null || response.getCode() != 0 ? null : parse(response.getData(), ZoneChapter[].class);
    }

    /** The chapter with that id (the first one when the id is empty), or null. */
    public ZoneChapter loadChapter(String chapterId, String bookId, int chapterIndex, boolean fromCache) {
        ApiResponse response = request.requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.getCartoonChapterUrl(bookId, chapterId, chapterIndex), ApiResponse.class);
        return response == null || response.getCode() != 0 ? null : parse(response.getData(), ZoneChapter.class);
    }

    /**
     * The page images of the chapter (file paths or urls), or null. The service's pages are asked
     * for with the signed-in user's session (a bought chapter's pages are the user's).
     */
    public List<String> loadPages(ZoneChapter chapter) {
        File dir = getDownloadDir(chapter.getBookId(), chapter.getChapterId());
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            Arrays.sort(files);
            List<String> pages = new ArrayList<>();
            for (String file : files) {
                pages.add(new File(dir, file).getAbsolutePath());
            }
            pagesCode = 0;
            return pages;
        }
        ApiResponse response = request.requestSync(NetRequest.RequestType.ACT, 0,
                UrlBuilder.appendCommonParams(chapter.getChapterUrl()), ApiResponse.class);
        pagesCode = response == null ? -1 : response.getCode();
        String[] urls = response == null || response.getCode() != 0 ? null : parse(response.getData(), String[].class);
        return urls == null ? null : Arrays.asList(urls);
    }

    /** The service's code of the last loadPages (0 for downloaded pages, -1 without an answer). */
    public int getPagesCode() {
        return pagesCode;
    }

    /**
     * Downloads the chapter's page images into a ".part" folder beside getDownloadDir (as 000, 001, ...;
     * pages already there are kept), which becomes getDownloadDir once every page is there, and stops
     * at the first page the service does not give.
     */
    public void downloadPages(String bookId, ZoneChapter chapter) throws IOException {
        List<String> pages = loadPages(chapter);
        File dir = new File(getDownloadDir(bookId, chapter.getChapterId()).getPath() + ".part");
        for (int i = 0; pages != null && i < pages.size(); i++) {
            File page = new File(dir, String.format(Locale.US, "%03d", i));
            if (page.isFile() || new File(pages.get(i)).isFile()) {
                continue;
            }
            byte[] data = NetworkUtils.getInstance().getBytes(pages.get(i), -1);
            if (data == null) {
                return;
            }
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(page)) {
                out.write(data);
            } catch (IOException e) {
                page.delete();
                throw e;
            }
        }
        if (pages != null) {
            dir.renameTo(getDownloadDir(bookId, chapter.getChapterId()));
        }
    }

    /** Where a downloaded chapter's images lie. */
    public static File getDownloadDir(String bookId, String chapterId) {
        return new File(StorageUtils.getRootPath("") + "download" + File.separator + "cartoon" + File.separator
                + bookId + File.separator + chapterId);
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
