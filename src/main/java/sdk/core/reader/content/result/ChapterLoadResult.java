package sdk.core.reader.content.result;

import com.baidu.pandareader.engine.txt.contentinfo.ContentInfo;
import com.baidu.shucheng91.zone.novelzone.ZoneChapter;

import java.util.List;

/**
 * What loading a chapter of an online book came to: the chapter, a status (6 and 17 loaded, 14 no
 * network, 15 to be bought first -- the chapter then carries its pay request --, 16 refused), the
 * loaded content and its pages when they are known.
 */
public class ChapterLoadResult extends ZoneChapter {

    public static final int STATUS_LOADED = 6;
    public static final int STATUS_NO_NETWORK = 14;
    public static final int STATUS_NEEDS_PAYMENT = 15;
    public static final int STATUS_REFUSED = 16;

    private final int status;
    private ContentInfo loadInfo;
    private List<String> pages;

    public ChapterLoadResult(int status, String chapterId, String chapterName, int chapterIndex) {
        super(chapterId, chapterName, chapterIndex);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public ContentInfo getLoadInfo() {
        return loadInfo;
    }

    public void setLoadInfo(ContentInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    /** The chapter's pages when the load laid them out, else null. */
    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }
}
