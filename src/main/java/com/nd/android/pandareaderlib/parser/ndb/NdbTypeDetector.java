package com.nd.android.pandareaderlib.parser.ndb;

import com.nd.android.pandareaderlib.document.NdbDocument;

/** Which screen an NDB file needs: 1 a text book, 2 a comic, 3 a magazine (its header says). */
public class NdbTypeDetector {
    public static int detect(NdbDocument document) {
        return document.getType();
    }
}
