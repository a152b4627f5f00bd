/*
 * Runs each asynchronous request as a task on a shared pool of daemon threads: enqueue tries the
 * cache file unless a refresh is forced, then fetch downloads the answer, parse turns it into the
 * asked type, writeCache keeps a copy and deliver posts the result to the handler. Each instance
 * counts its cancellations in generation. A task records the count current when it was submitted,
 * and a posted callback runs only if that count is still current and release has not been called.
 * The synchronous methods skip the cache and the pool and return the parsed answer directly.
 */
package com.baidu.shucheng91.common.image;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches a URL over HTTP on a worker thread, turns the answer into the asked class (Gson; the
 * text itself for String) and hands it to a {@link PullCallback} on the looper that the request
 * was made for. A {@link ContentValues} parameter is sent as a form POST; any other parameter is
 * handed back in {@link ResponseInfo}. A cache path, when given, keeps a copy of the answer.
 */
public class NetRequest {

    /** The protocol of a request; both are plain HTTP here. */
    public enum RequestType { ACT, QT }

    /** What a callback learns about the request besides its result. */
    public static class ResponseInfo {
        /**
         * The request's parts as the caller gave them; httpCode is 0 and fromCache true when the
         * result came from the cache file, and url is null for pullFromCache.
         */
        private final RequestType type;
        private final String url;
        private final Object param;
        private final String cachePath;
        private final int httpCode;
        private final boolean fromCache;

        public ResponseInfo(RequestType type, String url, Object param, String cachePath, int httpCode, boolean fromCache) {
            this.type = type;
            this.url = url;
            this.param = param;
            this.cachePath = cachePath;
            this.httpCode = httpCode;
            this.fromCache = fromCache;
        }

        public RequestType getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public Object getParam() {
            return param;
        }

        public String getCachePath() {
            return cachePath;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public boolean isFromCache() {
            return fromCache;
        }
    }

    /** Error codes handed to onError besides HTTP status codes. */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;
    /**
     * Only pullFromCache reports this, when the cache path is empty or its file is missing or
     * unreadable.
     */
    public static final int ERROR_NO_CACHE = -3;

    private static final int TIMEOUT_MS = 15000;
    private static final Gson GSON = new Gson();
    /**
     * Shared by every instance; a cached pool starts a new thread whenever none is idle, and
     * daemon threads do not hold the process open.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "net-request");
        t.setDaemon(true);
        return t;
    });

    private final Handler handler;
    private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();
    private volatile boolean released;
    /**
     * Bumped by each cancel; a delivery posted by a task from an older generation is dropped when
     * it reaches the handler.
     */
    private final AtomicInteger generation = new AtomicInteger();
    /**
     * Holds the submitting generation only while a pool task runs, so deliver and deliverError,
     * called from inside the task, can find it without passing it along.
     */
    private final ThreadLocal<Integer> taskGeneration = new ThreadLocal<>();

    public NetRequest() {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Callbacks of this instance run on this looper; the no-argument form uses the calling
     * thread's looper, or the main one when the thread has none.
     */
    public NetRequest(Looper looper) {
        this.handler = new Handler(looper);
    }

    // ---- asynchronous requests (the callers' names for one operation) ----

    public <T> void pull(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void pull(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback) {
        enqueue(type, id, url, cls, param, cachePath, callback, false);
    }

    /** The second flag has no effect here. */
    public <T> void pull(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh, boolean flag) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    /**
     * The short forms use ACT, id 0, no parameter and no cache file.
     */
    public <T> void pull(String url, Class<T> cls, PullCallback<T> callback) {
        enqueue(RequestType.ACT, 0, url, cls, null, null, callback, false);
    }

    public <T> void pullData(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void request(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void request(String url, Class<T> cls, PullCallback<T> callback) {
        enqueue(RequestType.ACT, 0, url, cls, null, null, callback, false);
    }

    public <T> void load(String url, Class<T> cls, PullCallback<T> callback) {
        enqueue(RequestType.ACT, 0, url, cls, null, null, callback, false);
    }

    public <T> void requestData(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    /** The second flag has no effect here. */
    public <T> void requestData(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh, boolean flag) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    /** The second flag has no effect here. */
    public <T> void requestWithFlags(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh, boolean flag) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void send(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    public <T> void send(String url, Class<T> cls, PullCallback<T> callback) {
        enqueue(RequestType.ACT, 0, url, cls, null, null, callback, false);
    }

    public <T> void sendRequest(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        enqueue(type, id, url, cls, param, cachePath, callback, forceRefresh);
    }

    // ---- synchronous requests: the parsed answer, or null when it failed ----

    public <T> T pull(RequestType type, int id, String url, Class<T> cls) {
        // The id is not used; these always send a GET with no parameter, read and write no cache,
        // and run on the calling thread.
        return fetchSync(type, url, cls, null);
    }

    public <T> T request(RequestType type, int id, String url, Class<T> cls) {
        return fetchSync(type, url, cls, null);
    }

    public <T> T requestSync(RequestType type, int id, String url, Class<T> cls) {
        return fetchSync(type, url, cls, null);
    }

    public <T> T pullSync(RequestType type, int id, String url, Class<T> cls) {
        return fetchSync(type, url, cls, null);
    }

    public <T> T syncRequest(RequestType type, int id, String url, Class<T> cls) {
        return fetchSync(type, url, cls, null);
    }

    // ---- cache ----

    /** Reads a cached answer and hands it to the callback (onError ERROR_NO_CACHE when there is none). */
    public <T> void pullFromCache(RequestType type, int id, Class<T> cls, Object param, String cachePath, boolean async, PullCallback<T> callback) {
        Runnable work = () -> {
            // With async false this runs on the calling thread, yet the callback is still posted
            // to the handler, and with no generation recorded it takes the current one.
            ResponseInfo info = new ResponseInfo(type, null, param, cachePath, 0, true);
            String text = readCache(cachePath);
            if (text == null) {
                deliverError(callback, id, ERROR_NO_CACHE, info);
                return;
            }
            try {
                deliver(callback, id, parse(text, cls), info);
            } catch (JsonParseException e) {
                deliverError(callback, id, ERROR_PARSE, info);
            }
        };
        if (async) {
            submit(work);
        } else {
            work.run();
        }
    }

    /** The file that keeps the answer of a request with these parts. */
    public String getCachePath(RequestType type, int id, String url, ContentValues params, Class<?> cls) {
        // The folder is pull under the app's cache folder, or under the system temp folder while
        // the base context is not set.
        File dir = new File(ApplicationInit.baseContext != null ? ApplicationInit.baseContext.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir")), "pull");
        return new File(dir, buildKey(type, id, url, params, cls)).getPath();
    }

    /** A key naming a request with these parts; equal parts give equal keys. */
    public static String buildKey(RequestType type, int id, String url, ContentValues params, Class<?> cls) {
        StringBuilder sb = new StringBuilder();
        sb.append(type).append('_').append(id).append('_').append(cls == null ? "" : cls.getSimpleName());
        // Example: type ACT, id 5, class Foo, url "u" and no params give "ACT_5_Foo_75", since
        // "u".hashCode() is 117, hex 75; with neither url nor params the key ends after the class
        // name, as "ACT_5_Foo".
        String rest = (url == null ? "" : url) + (params == null ? "" : params.toString());
        if (!rest.isEmpty()) {
            sb.append('_').append(Integer.toHexString(rest.hashCode()));
        }
        return sb.toString();
    }

    // ---- life cycle ----

    /** Runs the task on the looper that callbacks are delivered on. */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /** Drops the pending requests; their callbacks are not called. */
    public void cancel() {
        // The generation is bumped before the handler is cleared so that results a still-running
        // task posts afterwards are dropped too, not only those already queued.
        generation.incrementAndGet();
        for (Future<?> f : tasks) {
            f.cancel(true);
        }
        tasks.clear();
        // This also removes anything queued with post or postDelayed.
        handler.removeCallbacksAndMessages(null);
    }

    /** Cancels all and delivers nothing any more. */
    public void release() {
        // pullFromCache does not check this flag, but its callbacks are dropped like any other.
        released = true;
        cancel();
    }

    public boolean isReleased() {
        return released;
    }

    // ---- the work ----

    private <T> void enqueue(RequestType type, int id, String url, Class<T> cls, Object param, String cachePath, PullCallback<T> callback, boolean forceRefresh) {
        if (released) {
            return;
        }
        submit(() -> {
            // An empty cache path skips the cache both for reading and writing; a copy that fails
            // to parse falls through to the network.
            if (!forceRefresh && !TextUtils.isEmpty(cachePath)) {
                String cached = readCache(cachePath);
                if (cached != null) {
                    try {
                        deliver(callback, id, parse(cached, cls), new ResponseInfo(type, url, param, cachePath, 0, true));
                        return;
                    } catch (JsonParseException ignored) {
                        // a bad copy is fetched again
                    }
                }
            }
            int[] status = new int[1];
            String body;
            try {
                // status stays 0 if the connection fails before a status arrives, so onError then
                // sees ERROR_NETWORK with httpCode 0.
                body = fetch(url, param, status);
            } catch (IOException e) {
                deliverError(callback, id, ERROR_NETWORK, new ResponseInfo(type, url, param, cachePath, status[0], false));
                return;
            }
            ResponseInfo info = new ResponseInfo(type, url, param, cachePath, status[0], false);
            if (body == null) {
                // A non-2xx answer reports its HTTP status itself as the error code, for example
                // 404.
                deliverError(callback, id, status[0], info);
                return;
            }
            T result;
            try {
                result = parse(body, cls);
            } catch (JsonParseException e) {
                deliverError(callback, id, ERROR_PARSE, info);
                return;
            }
            // The copy is written only after the answer parsed, so an unparsable answer never
            // replaces a cached one, and it is written on this worker thread before delivery.
            writeCache(cachePath, body);
            deliver(callback, id, result, info);
        });
    }

    private void submit(Runnable work) {
        // The task must remove its own Future, which exists only once submit returns; the array
        // lets the lambda see it, and holder[0] can still be null if the task finishes first.
        Future<?>[] holder = new Future<?>[1];
        int gen = generation.get();
        holder[0] = POOL.submit(() -> {
            taskGeneration.set(gen);
            try {
                work.run();
            } finally {
                taskGeneration.remove();
                if (holder[0] != null) {
                    tasks.remove(holder[0]);
                }
            }
        });
        tasks.add(holder[0]);
        // A task that finished before it was added could not remove itself, so it is taken out
        // here.
        if (holder[0].isDone()) {
            tasks.remove(holder[0]);
        }
    }

    /**
     * The type is not used; any failure, network or parse, comes back as null.
     */
    private <T> T fetchSync(RequestType type, String url, Class<T> cls, Object param) {
        try {
            String body = fetch(url, param, new int[1]);
            return body == null ? null : parse(body, cls);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private <T> void deliver(PullCallback<T> callback, int id, T result, ResponseInfo info) {
        if (callback == null) {
            return;
        }
        // Called on a pool thread during a task, this finds that task's generation; called
        // elsewhere it takes the current one.
        Integer g = taskGeneration.get();
        int gen = g != null ? g : generation.get();
        handler.post(() -> {
            if (!released && gen == generation.get()) {
                callback.onPulled(id, result, info);
            }
        });
    }

    private void deliverError(PullCallback<?> callback, int id, int code, ResponseInfo info) {
        if (callback == null) {
            return;
        }
        Integer g = taskGeneration.get();
        int gen = g != null ? g : generation.get();
        handler.post(() -> {
            if (!released && gen == generation.get()) {
                callback.onError(id, code, info);
            }
        });
    }

    /** The answer's text, or null when the server answered with a status other than 2xx. */
    static String fetch(String url, Object param, int[] status) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        // Any parameter other than ContentValues is not sent, and the request stays a GET.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (param instanceof ContentValues) {
                byte[] form = formBody((ContentValues) param).getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            // getResponseCode completes the exchange; a status outside 200 to 299, such as 304 or
            // 500, returns null rather than throwing.
            status[0] = conn.getResponseCode();
            if (status[0] < 200 || status[0] >= 300) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // A binary protocol answer is carried byte for byte (ISO-8859-1) to parse.
                String contentType = conn.getContentType();
                boolean binary = contentType != null && contentType.startsWith("application/octet-stream");
                return new String(readAll(in), binary ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String formBody(ContentValues values) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each pair becomes key=value, URL-encoded in UTF-8 and joined by an ampersand: a with "x
        // y" and b with 1 give a=x+y&b=1, in whatever order valueSet yields; a null value is sent
        // as the text null.
        for (Map.Entry<String, Object> e : values.valueSet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T parse(String body, Class<T> cls) {
        // A null, String or Object class takes the text unchanged, so the caller gets the raw
        // answer.
        if (cls == null || cls == String.class || cls == Object.class) {
            return (T) body;
        }
        T result;
        java.lang.reflect.Constructor<T> binary = binaryConstructor(cls);
        if (binary != null) {
            try {
                // The ISO-8859-1 text maps back to the exact bytes received; reflective and
                // constructor failures become JsonParseException so callers need one catch to
                // report ERROR_PARSE.
                result = binary.newInstance((Object) body.getBytes(StandardCharsets.ISO_8859_1));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new JsonParseException("bad protocol answer", e);
            }
        } else {
            result = GSON.fromJson(body, cls);
        }
        // Gson returns null for an empty body, which is reported as a parse failure rather than
        // delivered.
        if (result == null) {
            throw new JsonParseException("empty answer");
        }
        return result;
    }

    /** The (byte[]) constructor of a binary protocol data class (BaseNdData), or null. */
    private static <T> java.lang.reflect.Constructor<T> binaryConstructor(Class<T> cls) {
        if (!com.nd.netprotocol.BaseNdData.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            // getConstructor finds only a public byte[] constructor; without one the class is
            // parsed as JSON by Gson.
            return cls.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String readCache(String cachePath) {
        if (TextUtils.isEmpty(cachePath) || !new File(cachePath).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(cachePath)) {
            // The file holds the decoded answer written as UTF-8, so reading it as UTF-8 gives the
            // same String back, including the byte-per-char text of a binary answer.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeCache(String cachePath, String body) {
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        // Missing folders are made first, since FileOutputStream does not create them.
        File file = new File(cachePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the answer is still delivered; only its copy is missing
        }
    }
}
