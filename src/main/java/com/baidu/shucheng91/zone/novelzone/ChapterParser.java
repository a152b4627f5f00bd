package com.baidu.shucheng91.zone.novelzone;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Reads a page of an online book's chapter list ({"list": [chapters], "total": n}), or a whole
 * catalogue given as a plain list of {"id", "index" (from 1), "name", "free"}.
 */
public class ChapterParser {

    /** The chapters of the page, or null when the text is no such page. */
    public ZoneChapter[] parse(String data) {
        try {
            JsonElement page = new JsonParser().parse(data);
            if (page.isJsonArray()) {
                // a whole catalogue: its chapters numbered from 1 ("index") with their names, the service's ids (what a
                // purchase names) and whether they are free (charge type 0, else 1: paid by chapter)
                java.util.List<ZoneChapter> chapters = new java.util.ArrayList<>();
                for (JsonElement item : page.getAsJsonArray()) {
                    int number = ((JsonObject) item).get("index").getAsInt();
                    ZoneChapter chapter = new ZoneChapter(String.valueOf(number), ((JsonObject) item).get("name").getAsString(), number - 1);
                    chapter.setId(((JsonObject) item).get("id").getAsString());
                    chapter.setChargeType(((JsonObject) item).get("free").getAsBoolean() ? 0 : 1);
                    chapters.add(chapter);
                }
                return chapters.toArray(new ZoneChapter[0]);
            }
            if (!page.isJsonObject() || !((JsonObject) page).has("list")) {
                return null;
            }
            return new Gson().fromJson(((JsonObject) page).get("list"), ZoneChapter[].class);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException e) {
            return null;
        }
    }
}
