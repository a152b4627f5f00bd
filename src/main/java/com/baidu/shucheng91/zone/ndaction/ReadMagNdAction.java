/*
 * Opens a magazine through BookOpener after the base page check. It loads the info with
 * MagazineFactory.getBook, marks it as type 3 and records a statistic for web opens. The chapter
 * parameter either asks for the directory or gives a start index that is never below 0. The
 * local-chapter open type then replaces that index with an article index.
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

public class ReadMagNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.handleAction(ndAction, handler, fromWebView);

        // Nothing is opened when hasSpace, given 1024L and the storage-full string, returns false.
        if (!DisplayUtil.hasSpace(1024L, R.string.storage_full_read)) {
            return;
        }

        MagazineInfo info = MagazineFactory.getBook(UrlBuilder.extractBookId(ndAction.getUrl()));
        info.setType(3);

        // Recording depends only on fromWebView and a non-empty site URL, with 6 passed as a fixed
        // argument.
        if (fromWebView) {
            if (info.getSiteUrl() != null && !info.getSiteUrl().equals("")) {
                //记录书籍阅读信息
                ReadStatistics.record(false, info.getBookId(), info.getSiteUrl(), 6,ndAction.toString(),false);
            }
        }
        Bundle bundle = new Bundle();

        bundle.putSerializable("magazine", info);
        String chapterIndex = ndAction.getChapterIndex();
        // Used only to normalise a numeric chapter parameter; it does not go into the bundle
        // directly.
        int initChapterIndex = 0;

        // "dir" is checked before the numeric case here. A parsed value is clamped at 0, so "05"
        // becomes "5" and a negative result becomes "0". Other values pass through unchanged.
        if (chapterIndex != null && chapterIndex.toLowerCase(Locale.getDefault()).equals("dir")) {
            bundle.putBoolean("showdir", true);
        } else if (ParseUtils.isNumeric(chapterIndex)) {
            initChapterIndex = Integer.parseInt(chapterIndex);
            initChapterIndex = initChapterIndex >= 0 ? initChapterIndex : 0;
            chapterIndex = String.valueOf(initChapterIndex);
        }

        bundle.putString("key_primeval_url", ndAction.toString());
        bundle.putString("ndaction_chapter_index", chapterIndex);

        //需要告诉杂志从哪篇文章阅读
        if (ndAction.getOpenType() == 1) {
            // Replaces the index stored above with the local chapter's article index.
            bundle.putString("ndaction_chapter_index", Integer.toString(ndAction.getLocalChapter().getArticleIndex()));
            bundle.putInt("opentype", 1);
        }

        // Message 3102 is sent before the page check, even if the magazine is then not opened.
        if (handler != null) {
            handler.sendEmptyMessage(3102);
        }
        // The page is checked again so that the magazine opens only if the clicked link still
        // matches the current page.
        if (isCurrentPage()) {
            new BookOpener(getActivity(), bundle).start();
        }
    }
}
