/*
 * Reads an EPUB's identifier and creator by text matching, not XML parsing. parse takes the
 * package path from the first full-path attribute in container.xml, reads that entry as UTF-8 text
 * and pulls the first dc:identifier and dc:creator values from it with regexes.
 */
package com.baidu.shucheng91.bookread.epub;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An EPUB's book id (dc:identifier) and author (dc:creator) from its package file. */
public class EpubInfo {
    /**
     * Captures the first full-path value in container.xml.
     */
    private static final Pattern ROOT_FILE = Pattern.compile("full-path=\"([^\"]+)\"");
    private String bookId;
    private String author;

    /** Null when the file is no readable EPUB. */
    public static EpubInfo parse(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            // read returns "" for a missing entry, so a zip without container.xml fails find and
            // gives null.
            Matcher root = ROOT_FILE.matcher(read(zip, "META-INF/container.xml"));
            if (!root.find()) {
                return null;
            }
            String opf = read(zip, root.group(1));
            EpubInfo info = new EpubInfo();
            // Either field stays null when its element is absent.
            info.bookId = element(opf, "identifier");
            info.author = element(opf, "creator");
            return info;
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    private static String read(ZipFile zip, String name) throws java.io.IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return "";
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String element(String xml, String name) {
        // Needs the literal "dc:" prefix and text without '<', so a value wrapped in CDATA or
        // nested markup is not found.
        Matcher m = Pattern.compile("<dc:" + name + "[^>]*>([^<]*)</dc:" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return author;
    }
}
