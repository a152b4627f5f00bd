/*
 * Lets callers name a request's protocol with ActionType instead of RequestType: nearly every
 * overload maps the type through of() and forwards to the inherited method of the same shape,
 * passing the other arguments through unchanged. Several overloads differ only in name: the
 * pullAsync overloads reach the same inherited pull calls as the matching pull overloads, pullData
 * with a class alone goes through the ActionType pull, and buildSign returns what buildKey
 * returns. buildCacheKey is the only method that builds a value itself, joining a "pull" directory
 * with buildKey's key.
 */
package com.baidu.shucheng91.common.data;

import android.content.ContentValues;
import android.os.Looper;

import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;

/**
 * The request client of the data screens: a {@link NetRequest} whose requests name their protocol
 * with {@link ActionType}. Its callbacks are {@link ActionCallback}s; {@code DataPullover.ResponseInfo}
 * is NetRequest's.
 */
public class DataPullover extends NetRequest {

    /** The protocol of a request. */
    public enum ActionType { ACT, QT }

    public DataPullover() {
        super();
    }

    public DataPullover(Looper looper) {
        super(looper);
    }

    /**
     * QT maps to RequestType.QT, and ACT and a null type both map to RequestType.ACT.
     */
    static RequestType of(ActionType type) {
        return type == ActionType.QT ? RequestType.QT : RequestType.ACT;
    }

    public <T> void pull(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        pull(of(type), id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void pull(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback) {
        pull(of(type), id, url, cls, param, cachePath, callback);
    }

    public <T> void pullData(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        pullData(of(type), id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void pullAsync(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        // This reaches the same inherited pull as the pull overload with forceRefresh, so it
        // behaves exactly like that call.
        pull(of(type), id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void pullAsync(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback) {
        pull(of(type), id, url, cls, param, cachePath, callback);
    }

    /** The parsed answer, or null when the request failed. */
    public <T> T pull(ActionType type, int id, String url, Class<T> cls) {
        // Returns whatever the inherited RequestType pull returns for these four arguments.
        return pull(of(type), id, url, cls);
    }

    public <T> T pullData(ActionType type, int id, String url, Class<T> cls) {
        // Goes through the ActionType pull above, so it ends in the same inherited call.
        return pull(type, id, url, cls);
    }

    public <T> void pullDataAsync(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath,
                                  PullCallback<T> callback, boolean forceRefresh) {
        // Passes through pullAsync, which calls the inherited callback pull, so this equals pull
        // with forceRefresh.
        pullAsync(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> T pullSync(ActionType type, int id, String url, Class<T> cls) {
        return pullSync(of(type), id, url, cls);
    }

    public <T> T requestSync(ActionType type, int id, String url, Class<T> cls) {
        return requestSync(of(type), id, url, cls);
    }

    public <T> void request(ActionType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        request(of(type), id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void pullFromCache(ActionType type, int id, Class<T> cls, Object param, String cachePath, boolean async, PullCallback<T> callback) {
        pullFromCache(of(type), id, cls, param, cachePath, async, callback);
    }

    public String getCachePath(ActionType type, int id, String url, ContentValues params, Class<?> cls) {
        return getCachePath(of(type), id, url, params, cls);
    }

    public static String buildKey(ActionType type, int id, String url, ContentValues params, Class<?> cls) {
        return buildKey(of(type), id, url, params, cls);
    }

    /** The file that keeps the answer of a request with these parts (the one getCachePath names). */
    public static String buildCacheKey(ActionType type, int id, String url, ContentValues params, Class<?> cls) {
        // Uses the app's cache directory when the base context is set, and the JVM temp directory
        // otherwise, with a "pull" subdirectory in both cases; the directory is not created here.
        java.io.File dir = new java.io.File(com.baidu.shucheng91.ApplicationInit.baseContext != null
                ? com.baidu.shucheng91.ApplicationInit.baseContext.getCacheDir() : new java.io.File(System.getProperty("java.io.tmpdir")), "pull");
        // The file name is the key buildKey gives for these parts, placed under that directory.
        return new java.io.File(dir, buildKey(type, id, url, params, cls)).getPath();
    }

    /**
     * Returns the same string as buildKey for these arguments.
     */
    public static String buildSign(ActionType type, int id, String url, ContentValues params, Class<?> cls) {
        return buildKey(of(type), id, url, params, cls);
    }
}
