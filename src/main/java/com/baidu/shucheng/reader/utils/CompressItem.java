/*
 * Holds an archive entry's index and name, and lets them travel in a Parcel: writeToParcel writes
 * them and CREATOR rebuilds the item through the private constructor.
 */
package com.baidu.shucheng.reader.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A readable entry of an archive book: its index in the archive's entry list and its name.
 */
public class CompressItem implements Parcelable {
    private final int index;
    private final String name;

    public CompressItem(int index, String name) {
        this.index = index;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, int then string; changing one order
     * without the other would garble both fields.
     */
    private CompressItem(Parcel in) {
        index = in.readInt();
        name = in.readString();
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * The path is the entry name itself, with nothing added.
     */
    public String getPath() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompressItem> CREATOR = new Creator<CompressItem>() {
        @Override
        public CompressItem createFromParcel(Parcel in) {
            return new CompressItem(in);
        }

        @Override
        public CompressItem[] newArray(int size) {
            return new CompressItem[size];
        }
    };
}
