package com.nd.android.pandareaderlib.document;

import com.nd.android.pandareaderlib.parser.ndb.NdbParser;

import java.io.IOException;

import textlib.engine.core.base.io.FileHandle;

/** An NDB file's header as a dispatcher reads it: the book's type (1 text, 2 comic, 3 magazine). */
public class NdbDocument {
    private final String path;
    private final int type;

    private NdbDocument(String path, int type) {
        this.path = path;
        this.type = type;
    }

    /** The document at path, or null when it cannot be read or is no NDB book. */
    public static NdbDocument open(String path) {
        FileHandle fin = null;
        try {
            fin = FileHandle.open(path);
            int type = NdbParser.detectType(fin);
            return type == 0 ? null : new NdbDocument(path, type);
        } catch (IOException e) {
            return null;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
