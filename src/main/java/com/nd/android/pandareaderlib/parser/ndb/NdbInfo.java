package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.document.NdbDocument;

/**
 * What an NDB dispatcher is handed: an NDB address of an online book (types 201 book, 202 comic,
 * 203 magazine, with the chapter and the place read) or a file, type 1 when it is an NDB book (its
 * content decides the screen), 0 when it is neither.
 */
public class NdbInfo {
    private final String filePath;
    private int type;
    private int chapter;
    private int percentage;
    private String fileName;

    public NdbInfo(String filePath) {
        this.filePath = filePath;
        NdbUrlParser address = new NdbUrlParser(filePath);
        if (address.getType() >= 201 && address.getType() <= 203) {
            type = address.getType();
            chapter = address.getChapterIndex();
            percentage = (int) address.getLocation();
        } else if (filePath != null && NdbDocument.open(filePath) != null) {
            type = 1;
        }
    }

    public NdbInfo(String filePath, int chapter, String fileName) {
        this(filePath);
        this.chapter = chapter;
        this.fileName = fileName;
    }

    /** The address of an online magazine (offline: a magazine file) read to percentage. */
    public static String buildPath(int percentage, boolean online) {
        return NdbUrlParser.build(online ? 203 : 103, 0, "") + "?location=" + percentage;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public int getChapter() {
        return chapter;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getFileName() {
        return fileName;
    }
}
