package com.nd.android.pandareaderlib.parser.ndb;

/** NdbUrlParser under the name the online book screen uses. */
public class NdbUri extends NdbUrlParser {

    public NdbUri(String url) {
        super(url);
    }
}
