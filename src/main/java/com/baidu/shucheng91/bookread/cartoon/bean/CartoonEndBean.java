/*
 * Carries the comic end page's data as a Parcelable. writeToParcel writes the four strings and
 * then the int, and the Parcel constructor reads them back through the main constructor. Both
 * sides must keep the same field order.
 */
package com.baidu.shucheng91.bookread.cartoon.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the comic reader hands its end page ("cartoon_end_bean"): the book, the number of the last
 * chapter read, extra information and the book's status (0/2 ongoing, 1 finished, 3 paused).
 */
public class CartoonEndBean implements Parcelable {
    public String bookId;
    public String bookName;
    public String chapterNum;
    public String extraInfo;
    public int status;

    public CartoonEndBean(String bookId, String bookName, String chapterNum, String extraInfo, int status) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterNum = chapterNum;
        this.extraInfo = extraInfo;
        this.status = status;
    }

    /**
     * The arguments are read left to right, which mirrors the writes in writeToParcel.
     */
    protected CartoonEndBean(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(chapterNum);
        dest.writeString(extraInfo);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild the object.
     */
    public static final Creator<CartoonEndBean> CREATOR = new Creator<CartoonEndBean>() {
        @Override
        public CartoonEndBean createFromParcel(Parcel in) {
            return new CartoonEndBean(in);
        }

        @Override
        public CartoonEndBean[] newArray(int size) {
            return new CartoonEndBean[size];
        }
    };
}
