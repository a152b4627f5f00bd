package com.baidu.shucheng91;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

/**
 * What the reader needs on the device before a book opens: the folder books are unpacked into
 * ("temp/" under the app folder: EPUB and UMD chapters).
 */
public class ReaderEnvironment {

    public static void prepare() {
        String temp = StorageUtils.getFullPath("temp");
        if (temp != null) {
            new File(temp).mkdirs();
        }
    }
}
