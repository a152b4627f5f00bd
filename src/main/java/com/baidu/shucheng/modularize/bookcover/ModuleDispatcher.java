package com.baidu.shucheng.modularize.bookcover;

import android.view.View;
import android.widget.ImageView;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.common.ModuleData;
import com.baidu.shucheng.modularize.common.ModuleRouter;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.common.image.ImageLoader;
import com.baidu.shucheng91.common.image.ImageLoader2;

import java.util.List;

/**
 * Fills the book slots of a book-cover card from its CoverListBean, one book per slot from a start
 * index. The style is the card's kind: 1 single column, 2 dual, 4 quad, 12 pair, 13 cover
 * carousel, 14 cover list / task list. Single and list styles show the book's intro where the
 * others show its category. A slot without a book is hidden; tapping a slot opens the book's href.
 */
public class ModuleDispatcher {

    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_DUAL = 2;
    public static final int STYLE_QUAD = 4;
    public static final int STYLE_PAIR = 12;
    public static final int STYLE_CAROUSEL = 13;
    public static final int STYLE_LIST = 14;

    public static void dispatch(int style, ModuleData moduleData, BookCoverViews... views) {
        dispatch(style, moduleData, 0, views);
    }

    public static void dispatch(int style, ModuleData moduleData, int start, BookCoverViews... views) {
        if (moduleData == null || !(moduleData.getData() instanceof CoverListBean)) {
            return;
        }
        CoverListBean coverList = (CoverListBean) moduleData.getData();
        bindBooks(style, coverList.getData(), coverList.getAudio_square(), moduleData.getExtendObj(), 0,
                coverList.getHotspot(), start, 0, views);
    }

    public static void bind(int style, ModuleData moduleData, BookCoverViews... views) {
        dispatch(style, moduleData, 0, views);
    }

    public static void bindCovers(int style, ModuleData moduleData, BookCoverViews... views) {
        dispatch(style, moduleData, 0, views);
    }

    public static void bindCoverViews(int style, ModuleData moduleData, int start, BookCoverViews... views) {
        dispatch(style, moduleData, start, views);
    }

    /** Books from index start go into the slots; audioSquare 1 is a square (audio book) cover. */
    public static void bindBooks(int style, List<BookBean> books, int audioSquare, Object extendObj, int showDiscount,
                                 int hotspot, int start, int preChapter, BookCoverViews... views) {
        if (views == null) {
            return;
        }
        for (int i = 0; i < views.length; i++) {
            BookCoverViews slot = views[i];
            if (slot == null) {
                continue;
            }
            int index = start + i;
            BookBean book = books != null && index < books.size() ? books.get(index) : null;
            BookCoverViews.show(slot.root, book != null);
            if (book != null) {
                bindBook(style, slot, book, audioSquare);
            }
        }
    }

    private static void bindBook(int style, BookCoverViews slot, final BookBean book, int audioSquare) {
        if (slot.title != null) {
            slot.title.setText(book.getBookname());
        }
        BookCoverViews.setText(slot.info, book.getAuthorname());
        boolean intro = style == STYLE_SINGLE || style == STYLE_LIST;
        BookCoverViews.setText(slot.category, intro ? book.getBookdesc() : book.getCategory());
        BookCoverViews.show(slot.finished, book.getBook_status() == 1);
        BookCoverViews.show(slot.audio, audioSquare == 1);
        ImageView cover = slot.coverImage();
        if (cover != null) {
            ImageLoader2.display(ImageLoader.getInstance(), book.getFrontcover(), cover, R.drawable.default_cover);
        }
        View clickView = slot.root != null ? slot.root : slot.cover;
        if (clickView != null) {
            clickView.setTag(book);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleRouter.openHref(v.getContext(), book.getHref());
                }
            });
        }
    }
}
