package com.nd.android.pandareaderlib.parser.ndb;

/** What a magazine page's layer reports to its screen (an action code, a page). */
public interface NdbCallback<T> {
    void onResult(T value);
}
