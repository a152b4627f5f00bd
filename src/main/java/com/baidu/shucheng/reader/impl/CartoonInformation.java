/*
 * Resolves a cartoon book from its NDL descriptor and reports the cartoon type. Unlike the audio
 * case, a missing descriptor is not an error. Instances are rebuilt from a Parcel through CREATOR.
 */
package com.baidu.shucheng.reader.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.netprotocol.NdlFile;
import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.error.ReaderMessageException;
import com.baidu.shucheng91.bookread.download.BookFileValidator;

class CartoonInformation extends NdlInformation {
    public static final Parcelable.Creator<CartoonInformation> CREATOR = new Parcelable.Creator<CartoonInformation>() {
        @Override
        public CartoonInformation createFromParcel(Parcel in) {
            return new CartoonInformation(in);
        }

        @Override
        public CartoonInformation[] newArray(int size) {
            return new CartoonInformation[size];
        }
    };

    @Override
    public BookType loadContent() throws ReaderMessageException {
        NdlFile ndl = BookFileValidator.findNdlFile(getCoverUrl());
        // When no descriptor is found, the progress is left untouched and CARTOON is still
        // returned, so loading never fails here.
        if (ndl != null) {
            BookProgress progress = getProgress();
            progress.setReadUrl(ndl.getReadUrl());
            progress.setBookName(ndl.getBookName());
            progress.setBookId(ndl.getBookId());
        }
        return BookType.CARTOON;
    }

    CartoonInformation() {
    }

    /**
     * Hands the Parcel to the NdlInformation constructor; only CREATOR calls this.
     */
    private CartoonInformation(Parcel in) {
        super(in);
    }
}
