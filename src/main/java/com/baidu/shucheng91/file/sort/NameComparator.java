package com.baidu.shucheng91.file.sort;

import android.content.Context;

import com.baidu.shucheng.reader.utils.CompressItem;
import com.baidu.shucheng91.common.comparator.FileNameComparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders archive entries (names or CompressItems) and files by name as a reader expects pages
 * (numbers by value). The rar reader's EntryComparator is this comparator.
 */
public class NameComparator implements Comparator<Object> {

    public NameComparator(Context context) {
    }

    private static String nameOf(Object o) {
        if (o instanceof CompressItem) {
            return ((CompressItem) o).getName();
        }
        if (o instanceof File) {
            return ((File) o).getName();
        }
        return String.valueOf(o);
    }

    @Override
    public int compare(Object a, Object b) {
        return FileNameComparator.compareNames(nameOf(a), nameOf(b));
    }
}
