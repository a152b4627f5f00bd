package com.nd.android.pandareaderlib.parser.ndb;

import android.net.Uri;

/**
 * The address an online NDB book is kept under on the shelf and in the favourites:
 * ndb://&lt;type&gt;/&lt;id&gt;/&lt;name&gt; (type 201 a book, 202 a comic, 203 a magazine), with
 * the place read as the query chapter, location and sect. Any other text reads as type 0.
 */
public class NdbUrlParser {
    private int type;
    private long id;
    private String name;
    private int chapterIndex;
    private long location;
    private int sectOffset;

    public NdbUrlParser(String url) {
        if (url == null || !url.startsWith("ndb://")) {
            return;
        }
        Uri uri = Uri.parse(url);
        try {
            type = Integer.parseInt(uri.getAuthority());
            id = Long.parseLong(uri.getPathSegments().get(0));
            name = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
            chapterIndex = parse(uri.getQueryParameter("chapter"));
            location = parse(uri.getQueryParameter("location"));
            sectOffset = parse(uri.getQueryParameter("sect"));
        } catch (RuntimeException e) {
            type = 0;
            id = 0;
            name = null;
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static String build(int type, long id, String name) {
        return "ndb://" + type + "/" + id + "/" + Uri.encode(name == null ? "" : name);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getMagazineId() {
        return id;
    }

    public String getMagazineName() {
        return name;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getLocation() {
        return location;
    }

    public int getSectOffset() {
        return sectOffset;
    }
}
