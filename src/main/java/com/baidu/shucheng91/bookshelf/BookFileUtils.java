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

    /** Offers the file to the apps that take a shared file (the system chooser). */
    public static void shareFile(android.app.Activity activity, File file) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        activity.startActivity(android.content.Intent.createChooser(intent,
                activity.getString(com.baidu.shucheng91.R.string.file_browser_share)));
    }

    /** Name, folder, size and date of the file, one per line (the file browser's properties). */
    public static String getFileDetails(File file, android.content.Context context) {
        return context.getString(com.baidu.shucheng91.R.string.file_browser_details, file.getName(),
                file.getParent(), new com.baidu.shucheng91.browser.iconifiedText.FileEntry(file).describe(file),
                com.baidu.shucheng91.filter.FileUtils.getModifiedDate(file));
    }
}
