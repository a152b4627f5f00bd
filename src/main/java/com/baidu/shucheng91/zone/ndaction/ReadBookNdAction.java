/*
 * Opens a book in the reader once ReadMetaNdAction's dispatch has confirmed the page. It checks
 * free storage, loads the book's MagazineInfo from the id in the action URL, stores the URL and
 * type 1, and records a reading statistic for some web opens. It then builds a Bundle with the
 * start chapter and offset and launches BookOpener. The chapter parameter gives a first index,
 * which the online chapter, the read record or the local chapter replaces according to the open
 * type.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.BookOpener;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.bookread.record.ReadStatistics;
import com.baidu.shucheng91.common.MagazineFactory;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;

import java.util.Locale;

public class ReadBookNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.handleAction(ndAction, handler, fromWebView);

        // Stops before any lookup when DisplayUtil.hasSpace, given 1024L and the storage-full
        // string, returns false.
        if (!DisplayUtil.hasSpace(1024L, R.string.storage_full_read)) {
            return;
        }

        MagazineInfo info = MagazineFactory.getBook(
        		UrlBuilder.extractBookId(ndAction.getUrl()));
        info.setUrl(ndAction.getUrl());
        info.setType(1);

        // A statistic is recorded only when the open came from a web view, no bookFile is set and
        // the site URL is non-empty.
        if (fromWebView && this.bookFile == null) {
            if (info.getSiteUrl() != null && !info.getSiteUrl().equals("")) {
                //记录书籍阅读信息
                ReadStatistics.record(false, info.getBookId(), info.getSiteUrl(), info.getBookName(),ndAction.toString(),false);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("magazine", info);
        String chapterIndex = ndAction.getChapterIndex();
        // Parsing and printing again normalises the index, so "007" is stored as "7"; a value
        // equal to "dir" in any case is never stored here.
        if (ParseUtils.isNumeric(chapterIndex) && !chapterIndex.toLowerCase(Locale.getDefault()).equals("dir")) {
            bundle.putString("ndaction_chapter_index", Integer.toString(Integer.parseInt(chapterIndex)));
        }
        bundle.putString("key_primeval_url", ndAction.toString());
        // Open type 0 applies only when an online chapter exists, and it supplies both the offset
        // and the chapter index.
        if (ndAction.getOpenType() == 0 && ndAction.getOnlineChapter() != null) {
            bundle.putInt("actualOffset", ndAction.getOnlineChapter().getOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(ndAction.getOnlineChapter().getIndex()));
            bundle.putInt("opentype", 0);
        }

        // These open-type blocks run after the generic index, so their put calls replace
        // ndaction_chapter_index; type 2 takes its values from the read record and type 1 from the
        // local chapter.
        if (ndAction.getOpenType() == 2) {
            bundle.putInt("actualOffset", (int) ndAction.getReadRecord().getReadOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(ndAction.getReadRecord().getIndex()));
            bundle.putInt("opentype", 2);
        }
        if (ndAction.getOpenType() == 1) {
            bundle.putInt("actualOffset", ndAction.getLocalChapter().getArticleOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(ndAction.getLocalChapter().getArticleIndex()));
            bundle.putInt("opentype", 1);
        }

        bundle.putInt("executeType", ndAction.getExecuteType());
        if (handler != null) {
            // The handler gets message 3102 before the page check below, so it is sent even when
            // the book is not opened.
            handler.sendEmptyMessage(3102);
        }
        // The page is checked again here, so the book opens only if the clicked link still matches
        // the current page.
        if (isCurrentPage()) {
            new BookOpener(getActivity(), bundle).start();
        }
    }
}
