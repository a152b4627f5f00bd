package com.baidu.shucheng.modularize.bookcover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one book slot in a book-cover card, in the order the cards pass them: the slot's
 * root, cover, cover frame, title, rank, author/info, category/intro, bottom title, update days,
 * tag, content bottom, finished flag, audio mark and (optionally) a second title. A null view is
 * one the card does not have.
 */
public class BookCoverViews {

    public final View root;
    public final View cover;
    public final View coverFrame;
    public final TextView title;
    public final View rank;
    public final View info;
    public final View category;
    public final View titleBottom;
    public final View updateDays;
    public final View tag;
    public final View contentBottom;
    public final View finished;
    public final View audio;
    public final View titleDel;

    public BookCoverViews(View root, View cover, View coverFrame, View title, View rank, View info,
                          View category, View titleBottom, View updateDays, View tag, View contentBottom,
                          View finished, View audio) {
        this(root, cover, coverFrame, title, rank, info, category, titleBottom, updateDays, tag,
                contentBottom, finished, audio, null);
    }

    public BookCoverViews(View root, View cover, View coverFrame, View title, View rank, View info,
                          View category, View titleBottom, View updateDays, View tag, View contentBottom,
                          View finished, View audio, View titleDel) {
        this.root = root;
        this.cover = cover;
        this.coverFrame = coverFrame;
        this.title = title instanceof TextView ? (TextView) title : null;
        this.rank = rank;
        this.info = info;
        this.category = category;
        this.titleBottom = titleBottom;
        this.updateDays = updateDays;
        this.tag = tag;
        this.contentBottom = contentBottom;
        this.finished = finished;
        this.audio = audio;
        this.titleDel = titleDel;
    }

    /** The view that shows the cover image: the cover, else the first ImageView among root and frame. */
    ImageView coverImage() {
        for (View view : new View[] {cover, coverFrame, root}) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    static void setText(View view, CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
