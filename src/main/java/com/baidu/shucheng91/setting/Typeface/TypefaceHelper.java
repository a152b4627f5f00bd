/*
 * Keeps a process-wide cache of the fonts returned by the book service's typeface list.
 * requestTypefaces asks for the first count fonts, parses the list from the response's data JSON,
 * and replaces the cache and the more flag under the class lock. It then hands the fresh list to
 * the callback, or null on an error or a non-zero code. loadTypefaces and hasTypeface read the
 * cache, reset clears it, and isDownloaded looks only at the fonts folder on disk.
 */
package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng.net.model.ApiResponse;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.common.image.PullCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the book service (/api/typeface/list), kept once fetched: loadTypefaces hands out the
 * first of them, requestTypefaces fetches a number of them again; reset forgets them.
 */
final class TypefaceHelper {

    /**
     * Guarded by the class lock; each successful fetch replaces it whole, since every request
     * starts from the first font.
     */
    private static final List<TypefaceEntity> FONTS = new ArrayList<>();
    private static boolean more;

    private TypefaceHelper() {
    }

    static synchronized void reset() {
        FONTS.clear();
        more = false;
    }

    /** The first count fonts fetched so far (fewer, or none, before a fetch). */
    static synchronized ArrayList<TypefaceEntity> loadTypefaces(int count, boolean withMore) {
        // Returns a copy, so callers cannot change the cache; for example, count 10 with 4 cached
        // fonts gives 4.
        return new ArrayList<>(FONTS.subList(0, Math.min(count, FONTS.size())));
    }

    static synchronized boolean hasTypeface(String name) {
        for (TypefaceEntity font : FONTS) {
            if (font.getName() != null && font.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A font file of that name is in the fonts folder. */
    static boolean isDownloaded(String name) {
        return new File(TypefaceUtils.TYPEFACE_DIR, name + ".ttf").isFile() || new File(TypefaceUtils.TYPEFACE_DIR, name + ".otf").isFile();
    }

    /** Fetches the first count fonts; the callback hears them (null after a failure) on the main thread. */
    static void requestTypefaces(String category, int count, final TypefaceLoadCallback callback) {
        // The service is asked for size=count from the start, so loading more means asking again
        // with a larger count and receiving all earlier fonts again.
        String url = UrlBuilder.build("/api/typeface/list?size=" + count);
        new NetRequest().pull(NetRequest.RequestType.ACT, 0, url, ApiResponse.class, null, null, new PullCallback<ApiResponse>() {
            @Override
            public void onPulled(int id, ApiResponse response, NetRequest.ResponseInfo info) {
                if (response == null || response.getCode() != 0) {
                    callback.onLoaded(null, false);
                    return;
                }
                // The data string must be a JSON object holding a list array and a more boolean.
                JsonObject data = new JsonParser().parse(response.getData()).getAsJsonObject();
                ArrayList<TypefaceEntity> fonts = new ArrayList<>();
                JsonArray list = data.getAsJsonArray("list");
                for (int i = 0; i < list.size(); i++) {
                    // Each font's position is its index in this response.
                    fonts.add(toEntity(list.get(i).getAsJsonObject(), i));
                }
                synchronized (TypefaceHelper.class) {
                    FONTS.clear();
                    FONTS.addAll(fonts);
                    more = data.get("more").getAsBoolean();
                }
                // The callback gets this call's own list, not the cache, so later changes to the
                // cache do not reach it.
                callback.onLoaded(fonts, more);
            }

            @Override
            public void onError(int id, int errorCode, NetRequest.ResponseInfo info) {
                callback.onLoaded(null, false);
            }
        }, true);
    }

    private static TypefaceEntity toEntity(JsonObject font, int position) {
        TypefaceEntity entity = new TypefaceEntity();
        entity.setId(text(font.get("id")));
        entity.setName(text(font.get("name")));
        entity.setSize(text(font.get("size")));
        entity.setPrice(text(font.get("price")));
        // priceState must be present and numeric; the other fields may be missing or null.
        entity.setPriceState(font.get("priceState").getAsInt());
        entity.setBaseUrl(text(font.get("url")));
        entity.setPosition(position);
        return entity;
    }

    private static String text(JsonElement element) {
        // Turns a missing or JSON-null field into Java null, so such entity fields stay null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
