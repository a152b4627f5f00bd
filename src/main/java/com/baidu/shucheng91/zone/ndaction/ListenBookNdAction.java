/*
 * After the base step and a free-space check, finds a magazine entry by the id parsed from the
 * action's url and opens it in a reader. For new-book-shop calls it may record read history. It
 * then packs the magazine, the chapter index, the original action string and the open-type offsets
 * into a bundle. The handler, if there is one, gets 3102 first, and the reader opens only when
 * isCurrentPage holds.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.NdbReaderOpener;
import com.baidu.shucheng91.bookread.ndb.entity.MagazineInfo;
import com.baidu.shucheng91.bookread.record.ReadRecordHelper;
import com.baidu.shucheng91.common.BookHelper;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.util.ParseUtils;

import java.util.Locale;

/**
 * TTS播放界面
 */
public class ListenBookNdAction extends ReadMetaNdAction {

    @Override
    protected void handleAction(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        super.handleAction(action, handler, fromNewBookShop);

        // 存储空间不足时给予提示
        if (!DisplayUtil.checkFreeSpace(1024L, R.string.storage_full_read)) {
            return;
        }

        MagazineInfo mi = BookHelper.findMagazine(UrlBuilder.parseId(action.getUrl()));

        // 阅读历史
        mi.setUrl(action.getUrl());
        mi.setType(1);
        // History is written only for new-book-shop calls, when bookFile is null and the magazine
        // has a non-empty name.
        if (fromNewBookShop && (bookFile == null) && mi.getName() != null && !mi.getName().equals("")) {
            ReadRecordHelper.record(false, mi.getId(), mi.getName(), mi.getCover(), action.toString(), false);
        }

        // 调到阅读界面
        Bundle bundle = new Bundle();
        bundle.putSerializable("magazine", mi);
        // 存在章节index时传入阅读器
        String chapterIndexStr = action.getChapterIndex();

        // A numeric index is stored as its parsed int; for example, "007" becomes "7".
        if (ParseUtils.isNumeric(chapterIndexStr) && !chapterIndexStr.toLowerCase(Locale.getDefault()).equals("dir")) {
            int text1Position = Integer.parseInt(chapterIndexStr);
            bundle.putString("ndaction_chapter_index", Integer.toString(text1Position));
        }

        bundle.putString("key_primeval_url", action.toString());
        // Each open type below overwrites the index set above with its own offset and index. Type
        // 0 does so only when chapter info is present, type 2 uses catalog info and type 1 uses
        // file info.
        if (action.getOpenType() == 0 && action.getChapterInfo() != null) {
            bundle.putInt("actualOffset", action.getChapterInfo().getOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(action.getChapterInfo().getIndex()));
            bundle.putInt("opentype", 0);
        }

        if (action.getOpenType() == 2) {
            bundle.putInt("actualOffset", action.getCatalogInfo().getOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(action.getCatalogInfo().getIndex()));
            bundle.putInt("opentype", 2);
        }

        if (action.getOpenType() == 1) {
            bundle.putInt("actualOffset", action.getFileInfo().getOffset());
            bundle.putString("ndaction_chapter_index", Integer.toString(action.getFileInfo().getIndex()));
            bundle.putInt("opentype", 1);
        }

        // Calls from the new book shop turn off auto scroll and set the auto-play flag to 1.
        if (fromNewBookShop) {
            bundle.putBoolean("key_auto_scroll", false);
            bundle.putInt("key_auto_playbook_from_bookshop", 1);
        }

        if (handler != null) {
            handler.sendEmptyMessage(3102);
        }

        // The bundle is built and 3102 is sent even when this is not the current page; only the
        // reader launch is skipped.
        if (isCurrentPage()) {
            NdbReaderOpener reader = new NdbReaderOpener(getContext(), bundle);
            reader.open();
        }
    }
}
