/*
 * Handles files of an unsupported format. loadContent always throws a ReaderMessageException
 * carrying a fixed unsupported-format message and the file path, so a book of this kind never
 * opens. Everything else comes from the base class.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;

class DummyInformation extends AbstractBookInformation {
    public static final Parcelable.Creator<DummyInformation> CREATOR = new Parcelable.Creator<DummyInformation>() {
        @Override
        public DummyInformation createFromParcel(Parcel in) {
            return new DummyInformation(in);
        }

        @Override
        public DummyInformation[] newArray(int size) {
            return new DummyInformation[size];
        }
    };

    @Override
    public BookType loadContent() throws ReaderMessageException {
        // The message is a literal rather than a string resource, so it is not localized.
        throw new ReaderMessageException("不支持的格式", getCoverUrl());
    }

    public DummyInformation() {
    }

    private DummyInformation(Parcel in) {
        super(in);
    }
}
