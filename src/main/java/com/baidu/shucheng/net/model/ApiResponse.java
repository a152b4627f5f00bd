package com.baidu.shucheng.net.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The common JSON envelope of the book service: {@code {"code": 0, "msg": "...", "data": ...}}.
 * Code 0 means success. The data is handed out as JSON text (a string value as itself), for the
 * caller to parse into its own bean. The other getters are the callers' names for the same fields.
 */
public class ApiResponse {

    private int code;
    private String msg;
    private JsonElement data;

    public ApiResponse() {
    }

    /** Reads the envelope from its JSON text; text that is no envelope leaves code -1. */
    public ApiResponse(String json) {
        code = -1;
        try {
            JsonElement root = json == null ? null : new JsonParser().parse(json);
            if (root != null && root.isJsonObject()) {
                JsonObject o = root.getAsJsonObject();
                code = o.has("code") ? o.get("code").getAsInt() : -1;
                msg = o.has("msg") && !o.get("msg").isJsonNull() ? o.get("msg").getAsString() : null;
                data = o.get("data");
            }
        } catch (RuntimeException e) {
            code = -1;
        }
    }

    public ApiResponse(byte[] json) {
        this(json == null ? null : new String(json, StandardCharsets.UTF_8));
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public int getStatus() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public String getMsg() {
        return msg;
    }

    /** The data as JSON text, a string value as itself, or null when there is none. */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public String getResult() {
        return getData();
    }

    public String getContent() {
        return getData();
    }

    public String getBody() {
        return getData();
    }
}
