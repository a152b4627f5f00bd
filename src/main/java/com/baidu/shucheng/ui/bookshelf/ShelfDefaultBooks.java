/*
 * Copies each file in the app's "books" assets into the books folder, skipping files that are
 * already there. Each copy is written to a ".tmp" file first and then renamed. An error on one
 * file is logged and the next file is tried. An error listing the assets ends the install.
 */
package com.baidu.shucheng.ui.bookshelf;

import android.content.res.AssetManager;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The books the app ships (its assets folder "books"), put into the books folder on first start. */
public class ShelfDefaultBooks {
    private static final String ASSET_DIR = "books";

    public static void install() {
        AssetManager assets = ApplicationInit.baseContext.getAssets();
        try {
            String[] names = assets.list(ASSET_DIR);
            if (names == null) {
                return;
            }
            File dir = new File(StorageUtils.getBooksDir());
            dir.mkdirs();
            for (String name : names) {
                File target = new File(dir, name);
                // Existing books are never overwritten, so running this again copies only the
                // missing ones.
                if (target.exists()) {
                    continue;
                }
                // Writing to a side file first means a half-copied book never appears under its
                // real name.
                File part = new File(dir, name + ".tmp");
                try (InputStream in = assets.open(ASSET_DIR + "/" + name); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Logger.e(e);
                    // A failed copy leaves no partial file behind.
                    part.delete();
                    continue;
                }
                // If the rename fails, the finished copy is dropped, and a later run tries again.
                if (!part.renameTo(target)) {
                    part.delete();
                }
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}
