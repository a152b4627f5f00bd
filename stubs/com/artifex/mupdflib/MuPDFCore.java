// Stand-in for the MuPDF fork's document core (com.artifex.mupdflib.MuPDFCore): it counts a PDF
// file's page objects and gives blank pages of the page size; it renders nothing.
package com.artifex.mupdflib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final int pageCount;
    private final PointF pageSize;

    public MuPDFCore(String path) throws IOException {
        byte[] data = new byte[(int) new File(path).length()];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + path);
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        pageCount = count;
        Matcher box = MEDIA_BOX.matcher(text);
        pageSize = box.find() ? new PointF(Float.parseFloat(box.group(1)), Float.parseFloat(box.group(2)))
                : new PointF(612, 792);
    }

    public int countPages() {
        return pageCount;
    }

    /**
     * The page argument is ignored here: every page reports the first MediaBox in the file, or 612
     * by 792 when none is found, unlike MuPDF, which gives each page its own size.
     */
    public PointF getPageSize(int page) {
        return new PointF(pageSize.x, pageSize.y);
    }

    /** A blank (white) page of the given size. */
    public Bitmap drawPage(int page, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
