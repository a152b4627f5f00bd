// Stand-in for the native library "miniserver" (the Wi-Fi transfer's HTTP server, reached through
// JNI), which is not shipped: the same calls run a small HTTP server in Java on the machine's
// loopback. GET / shows an upload form and the folder's books; a multipart POST to /upload writes
// each file into the upload folder.
package com.baidu.miniserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * startServer creates one HttpServer on the loopback address, taking its port from the static port
 * field unless that field is -1, and later calls return true without binding again until
 * setServerRunning(false) clears the server. Every request goes through handle on daemon threads.
 * An upload reads the whole body into memory, cuts it at each boundary and counts only the parts
 * that carry a filename, while uploading counts the uploads in progress.
 */
public class JNIInterface {

    /**
     * The port setting: 0 (the default) takes a free local port, any other value is used as it is;
     * -1 takes the port the caller asks for.
     */
    public static int port = 0;

    private static HttpServer server;
    private static File uploadDir;
    private static File rootDir;
    private static final AtomicInteger uploading = new AtomicInteger();

    /** Starts the server (once) serving rootDir and writing uploads into uploadDir. */
    public static synchronized boolean startServer(String upload, String root, int requestedPort) {
        if (server != null) {
            return true;
        }
        uploadDir = new File(upload);
        rootDir = new File(root);
        uploadDir.mkdirs();
        try {
            int chosen = port == -1 ? requestedPort : port;
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), chosen), 0);
        } catch (IOException e) {
            server = null;
            return false;
        }
        server.createContext("/", JNIInterface::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "miniserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return true;
    }

    /** The address a browser reaches the server at; "0.0.0.0" while it is not running. */
    public static synchronized String getIpAddress() {
        return server == null ? "0.0.0.0" : server.getAddress().getAddress().getHostAddress();
    }

    public static synchronized int getListeningPort() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    /** The number of uploads being received now. */
    public static int httpIsUploadfile() {
        return uploading.get();
    }

    /** false stops the server. */
    public static synchronized void setServerRunning(boolean running) {
        if (!running && server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/upload")) {
                uploading.incrementAndGet();
                int saved;
                try {
                    saved = receive(ex);
                } finally {
                    uploading.decrementAndGet();
                }
                answer(ex, saved > 0 ? 200 : 400, "text/plain", saved > 0 ? "Received " + saved + " file(s)" : "No file");
            } else if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/")) {
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Send books</title></head><body>"
                        + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
                        + "<input type=\"file\" name=\"file\" multiple><input type=\"submit\" value=\"Send\"></form><ul>");
                String[] names = rootDir.list();
                if (names != null) {
                    for (String name : names) {
                        page.append("<li>").append(name.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
                    }
                }
                answer(ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
            } else {
                answer(ex, 404, "text/plain", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    /** Writes each file part of a multipart/form-data body into uploadDir; the number written. */
    private static int receive(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return 0;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = readAll(ex.getRequestBody());
        int saved = 0;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = fileName(headers);
            if (name != null && !name.isEmpty()) {
                File out = new File(uploadDir, new File(name).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    // The part's data runs from just after the blank line to two bytes before the
                    // next boundary, which drops the CRLF in front of it; new File(name).getName()
                    // keeps only the last path segment of the sent name.
                    os.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                }
                saved++;
            }
            start = next;
        }
        return saved;
    }

    private static String fileName(String headers) {
        int at = headers.indexOf("filename=\"");
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + 10);
        return end < 0 ? null : headers.substring(at + 10, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
