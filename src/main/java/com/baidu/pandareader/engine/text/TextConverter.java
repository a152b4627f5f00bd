package com.baidu.pandareader.engine.text;

/**
 * Converts text between the script forms the reader can show. The app offers one form only (no
 * simplified/traditional setting exists), so text comes back as the server wrote it.
 */
public class TextConverter {

    public static String convert(String text) {
        return text;
    }
}
