package com.baidu.shucheng91.zone.novelzone;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** Reads a page of an online book's chapter list ({"list": [chapters], "total": n}). */
public class ChapterParser {

    /** The chapters of the page, or null when the text is no such page. */
    public ZoneChapter[] parse(String data) {
        try {
            JsonElement page = new JsonParser().parse(data);
            if (!page.isJsonObject() || !((JsonObject) page).has("list")) {
                return null;
            }
            return new Gson().fromJson(((JsonObject) page).get("list"), ZoneChapter[].class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
