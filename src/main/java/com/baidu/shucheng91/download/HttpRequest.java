package com.baidu.shucheng91.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request made on the calling thread: a POST of the body when one is set, else a GET,
 * with the given headers. execute answers the response body, or null when the request fails or
 * answers other than 2xx.
 */
public class HttpRequest {

    private final Map<String, Object> headers = new HashMap<>();
    private byte[] body;

    public void setHeaders(HashMap<String, Object> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** timeout in milliseconds; -1 takes the default of 15 seconds. */
    public byte[] execute(String url, int timeout) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int time = timeout > 0 ? timeout : 15000;
            connection.setConnectTimeout(time);
            connection.setReadTimeout(time);
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
