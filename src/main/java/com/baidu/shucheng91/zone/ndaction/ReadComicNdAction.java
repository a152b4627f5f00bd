/*
 * Opens a comic through BookOpener after the base page check. It checks storage, loads comic info
 * from the book id in the action URL and marks it as type 2, and records a statistic for web
 * opens. It then passes the chapter index, an optional show-directory flag and the original action
 * string in a Bundle.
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

public class ReadComicNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {

        super.handleAction(ndAction, handler, fromWebView);

        // Nothing is opened when hasSpace, given 1024L and the storage-full string, returns false.
        if (!DisplayUtil.hasSpace(1024L, R.string.storage_full_read)) {
            return;
        }

        MagazineInfo info = MagazineFactory.getComic(UrlBuilder.extractBookId(ndAction.getUrl()));
        info.setType(2);
        // Recording depends only on fromWebView and a non-empty site URL; the comic id is used,
        // with 11 passed as a fixed argument.
        if (fromWebView) {
            if (info.getSiteUrl() != null && !info.getSiteUrl().equals("")) {
                //记录书籍阅读信息
                ReadStatistics.record(false, info.getComicId(), info.getSiteUrl(), 11,ndAction.toString(),false);
            }
        }
        Bundle bundle = new Bundle();
        String chapterIndex = ndAction.getChapterIndex();
        // A numeric index is normalised, for example "03" becomes "3". "dir" in any case sets
        // ndaction_showdir and is still stored as the index. Any other value, null included, is
        // stored unchanged.
        if (ParseUtils.isNumeric(chapterIndex) && !chapterIndex.toLowerCase(Locale.getDefault()).equals("dir")) {
            chapterIndex = Integer.toString(Integer.parseInt(chapterIndex));
        } else if (chapterIndex != null && chapterIndex.toLowerCase(Locale.getDefault()).equals("dir")) {
            bundle.putBoolean("ndaction_showdir", true);
        }
        bundle.putString("ndaction_chapter_index", chapterIndex);
        bundle.putSerializable("magazine", info);
        bundle.putString("key_primeval_url", ndAction.toString());
        if (handler != null) {
            // Message 3102 is sent before the page check, even if the comic is then not opened.
            handler.sendEmptyMessage(3102);
        }
        // The page is checked again so that the comic opens only if the clicked link still matches
        // the current page.
        if (isCurrentPage()) {
            new BookOpener(getActivity(), bundle).start();
        }
    }
}
