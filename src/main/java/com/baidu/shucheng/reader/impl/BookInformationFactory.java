/*
 * Picks a BookInformation subclass from the lowercased file extension and fills in the same
 * context, name, extension and progress setters on every result. Extensions with no case,
 * including a missing one, get a DummyInformation. createNdlInformation builds the NDL kind
 * directly, without looking at the name.
 */
package com.baidu.shucheng.reader.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.pandareader.engine.bean.BookProgress;
import com.baidu.shucheng.reader.BookInformation;

public class BookInformationFactory {
    public static BookInformation createInformation(Context context, String fileName, BookProgress progress) {
        BookInformation info;
        // The switch relies on getFileExtension never returning null; a null or extensionless name
        // arrives here as an empty string and falls to the default case.
        String type = getFileExtension(fileName);
        switch (type) {
            case "nda":
                info = new AudioInformation();
                break;
            case "ndb":
                info = new NdbInformation();
                break;
            case "ndc":
                info = new CartoonInformation();
                break;
            case "ndd":
                info = new NddInformation();
                break;
            case "ndl":
                info = new NdlInformation();
                break;
            case "ndz":
                info = new NdzInformation();
                break;
            case "txt":
            case "htm":
            case "html":
            case "xml":
            case "xhtml":
                info = new TextInformation();
                break;
            case "epub":
                info = new EpubInformation();
                break;
            case "pdf":
                info = new PdfInformation();
                break;
            case "umd":
                info = new UmdInformation();
                break;
            case "rar":
                info = new RarInformation();
                break;
            case "zip":
                info = new ZipInformation();
                break;
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
                info = new ImageInformation();
                break;
            case "chm":
                info = new ChmInformation();
                break;
            case "cbz":
            case "cbr":
                info = new ComicInformation();
                break;

            default:
                info = new DummyInformation();
                break;
        }

        // setBookPath receives the lowercased extension computed above, for example "epub" for
        // "Novel.EPUB".
        info.setContext(context);
        info.setBookName(fileName);
        info.setBookPath(type);
        info.setProgress(progress);
        return info;
    }

    /**
     * Returns the text after the last dot in lowercase, or an empty string. "Book.TXT" gives "txt"
     * and "a.b.zip" gives "zip". "notes." gives "" because the dot is the last character, and
     * "README" gives "" because lastIndexOf returns -1.
     */
    private static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        int idx = filePath.lastIndexOf('.');
        if (idx < 0 || idx >= filePath.length() - 1) {
            return "";
        }
        return filePath.substring(idx + 1).toLowerCase();
    }

    /**
     * Builds an NdlInformation the same way as the ndl case of createInformation, with the path
     * fixed to "ndl" whatever bookFilePath holds.
     */
    public static BookInformation createNdlInformation(Context applicationContext, String bookFilePath, BookProgress data, boolean checked) {
        AbstractBookInformation information = new NdlInformation();
        information.setContext(applicationContext);
        information.setBookName(bookFilePath);
        information.setBookPath("ndl");
        information.setProgress(data);
        if (TextUtils.isEmpty(bookFilePath)) {
            information.setChecked(checked);
        }
        return information;
    }
}
