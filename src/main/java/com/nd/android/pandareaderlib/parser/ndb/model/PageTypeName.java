package com.nd.android.pandareaderlib.parser.ndb.model;

/** The name a magazine page's type shows in the page label: 1 cover, 2 contents, 3 picture page; others none. */
public class PageTypeName {
    private static final String[] NAMES = {"", "Cover", "Contents", "Pictures"};

    private final int type;

    public PageTypeName(int type) {
        this.type = type;
    }

    /** The type's name, or "" for a type without one. */
    public String getName() {
        return type > 0 && type < NAMES.length ? NAMES[type] : "";
    }
}
