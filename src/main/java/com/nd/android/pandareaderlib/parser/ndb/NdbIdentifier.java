package com.nd.android.pandareaderlib.parser.ndb;

/** NdbUrlParser under the name the online magazine screen uses. */
public class NdbIdentifier extends NdbUrlParser {

    public NdbIdentifier(String url) {
        super(url);
    }
}
