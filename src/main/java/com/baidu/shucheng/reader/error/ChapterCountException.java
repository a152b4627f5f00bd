/*
 * Unchecked error for a book read with the wrong chapter count; an empty path is left out of the
 * message.
 */
package com.baidu.shucheng.reader.error;

import android.text.TextUtils;

public class ChapterCountException extends RuntimeException {

    public ChapterCountException(String name, String path, int load, int count) {
        super("Read " + name + (TextUtils.isEmpty(path) ? ":" : "(" + path + "):") + "chapter count is " + load + ", need " + count);
    }

}
