package com.nd.android.pandareaderlib.parser.chm;

/** One entry of a CHM book's contents: its title and the stored file it shows. */
public class CHMIndex {
    private final String name;
    private final String path;

    public CHMIndex(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
