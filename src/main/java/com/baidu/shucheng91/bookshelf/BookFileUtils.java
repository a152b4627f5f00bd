package com.baidu.shucheng91.bookshelf;

import com.baidu.netprotocol.NdlFile;
import com.google.gson.Gson;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The shelf's book file types. */
public class BookFileUtils {

    public static boolean isNdlFile(String path) {
        return path != null && path.toLowerCase().endsWith(".ndl");
    }

    public static boolean isEpubFile(String path) {
        return path != null && path.toLowerCase().endsWith(".epub");
    }

    /** The online book entry a .ndl file holds (written as JSON), or null. */
    public static NdlFile parseNdl(String path) {
        try {
            String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, NdlFile.class);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }
}
