package com.nd.android.pandareaderlib.parser.ndb;

/**
 * Receives the result of a dialog or task (null when there is none, e.g. cancelled).
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
