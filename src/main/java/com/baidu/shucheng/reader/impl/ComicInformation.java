/*
 * Marks a book as a comic: loadContent always reports the comic type. Chapters, page source,
 * listener and intent handling fall back to the base defaults, and Parcel round trips go through
 * CREATOR and the base constructor.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;

class ComicInformation extends AbstractBookInformation {
    public static final Parcelable.Creator<ComicInformation> CREATOR = new Parcelable.Creator<ComicInformation>() {
        @Override
        public ComicInformation createFromParcel(Parcel in) {
            return new ComicInformation(in);
        }

        @Override
        public ComicInformation[] newArray(int size) {
            return new ComicInformation[size];
        }
    };

    @Override
    public BookType loadContent() {
        return BookType.COMIC;
    }

    ComicInformation() {
    }

    private ComicInformation(Parcel in) {
        super(in);
    }
}
