package com.nd.android.pandareader.zone.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the query of a server page url, such as "Service/Api.ashx?act=7001&id=5".
 */
public class NdActionUrlParser {

    /** The "act" number of the url, or -1 when it has none. */
    public static int parseActionId(String url) {
        String act = parse(url).get("act");
        try {
            return act != null ? Integer.parseInt(act.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The query's pairs, keys in lower case, values decoded. */
    public static Map<String, String> parse(String url) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        int query = url != null ? url.indexOf('?') : -1;
        if (query < 0) {
            return pairs;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pairs.put(pair.substring(0, eq).toLowerCase(), decode(pair.substring(eq + 1)));
            }
        }
        return pairs;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
