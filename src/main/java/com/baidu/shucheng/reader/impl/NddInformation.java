/*
 * Marks a book as the NDD type: loadContent always returns NDD without checking the file, and
 * every other behavior comes from the base class. CREATOR rebuilds instances from a Parcel through
 * the package-visible Parcel constructor.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;

public class NddInformation extends AbstractBookInformation {

    @Override
    public BookType loadContent() throws ReaderMessageException {
        return BookType.NDD;
    }

    public static final Parcelable.Creator<NddInformation> CREATOR = new Parcelable.Creator<NddInformation>() {
        @Override
        public NddInformation createFromParcel(Parcel in) {
            return new NddInformation(in);
        }

        @Override
        public NddInformation[] newArray(int size) {
            return new NddInformation[size];
        }
    };

    public NddInformation() {
    }

    NddInformation(Parcel in) {
        super(in);
    }
}
