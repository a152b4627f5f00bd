/*
 * Turns a page's JSON body into the list of ModuleData that ModuleController binds to cards. parse
 * reads the body once, walks its cards array and hands each element to parseCard. parseCard reads
 * the card's header into a CardBean, asks beanType which class its data goes into, and drops the
 * card when there is none. The one shared instance holds a single Gson used for every read.
 */
package com.baidu.shucheng.modularize.common;

import com.baidu.shucheng.modularize.bean.AuthorTitleBean;
import com.baidu.shucheng.modularize.bean.AutoScrollTextBean;
import com.baidu.shucheng.modularize.bean.BannerBean;
import com.baidu.shucheng.modularize.bean.CardAudioBean;
import com.baidu.shucheng.modularize.bean.CardBean;
import com.baidu.shucheng.modularize.bean.ComboBean;
import com.baidu.shucheng.modularize.bean.ComboBookTitleBean;
import com.baidu.shucheng.modularize.bean.ComboSingleBean;
import com.baidu.shucheng.modularize.bean.CommentBean;
import com.baidu.shucheng.modularize.bean.CoverListBean;
import com.baidu.shucheng.modularize.bean.RBottomBean;
import com.baidu.shucheng.modularize.bean.RankingsBean;
import com.baidu.shucheng.modularize.bean.ReceiveBookBean;
import com.baidu.shucheng.modularize.bean.ScrollImageBean;
import com.baidu.shucheng.modularize.bean.WelfareLifeBannerBean;
import com.baidu.shucheng.modularize.bean.WelfareLifePrivilegeTagBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a module page. The body of the given CardBean is the page's JSON,
 * {@code {"cards": [{"cardid", "cardkey", "type", "bck", "data": {...}}, ...]}}; each card of a
 * known type becomes a ModuleData with the type, the card id as id, the card's data read into
 * the type's bean and its CardBean (page id = the given module's id, body = the card's own JSON)
 * as extend object. Cards of unknown types are skipped.
 */
public class ModuleParser {

    private static final ModuleParser INSTANCE = new ModuleParser();

    private final Gson gson = new Gson();

    public static ModuleParser getInstance() {
        return INSTANCE;
    }

    /** The cards of the page; null when the body is no page. */
    public List<ModuleData> parse(ModuleData<CardBean> page) {
        // A null page, missing data or missing body all give null, the same result as a body that
        // is not a page.
        if (page == null || page.getData() == null || page.getData().getBody() == null) {
            return null;
        }
        JsonArray cards;
        // Malformed JSON, and a "cards" value that is not an array, make Gson throw
        // RuntimeExceptions that are caught here and also give null.
        try {
            JsonElement body = new JsonParser().parse(page.getData().getBody());
            if (!body.isJsonObject() || !body.getAsJsonObject().has("cards")) {
                return null;
            }
            cards = body.getAsJsonObject().getAsJsonArray("cards");
        } catch (RuntimeException e) {
            return null;
        }
        // A page whose cards array is empty, or whose cards are all skipped, gives an empty list
        // rather than null. The list keeps the cards' order.
        List<ModuleData> modules = new ArrayList<>();
        for (JsonElement element : cards) {
            ModuleData module = parseCard(page.getId(), element);
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    private ModuleData parseCard(String pageId, JsonElement element) {
        // Non-object entries, such as strings or nulls in the array, are skipped.
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject card = element.getAsJsonObject();
        // The whole card object fills the CardBean's header fields, and its type decides below
        // whether the card is kept.
        CardBean cardBean = gson.fromJson(card, CardBean.class);
        Type beanType = beanType(cardBean.getType());
        if (beanType == null) {
            return null;
        }
        // The card's CardBean takes the page's id, and the card's own full JSON as its body.
        cardBean.setPageId(pageId);
        cardBean.setBody(card.toString());
        ModuleData<Object> module = new ModuleData<>();
        module.setId(cardBean.getCardid());
        module.setType(cardBean.getType());
        if (beanType != Object.class && card.has("data")) {
            // The data is read outside any try, so data that does not match the bean lets the Gson
            // exception leave parse. A card with no "data" key keeps null data, and blank cards
            // (Object) never read it.
            module.setData(gson.fromJson(card.get("data"), beanType));
        }
        module.setExtendObj(cardBean);
        return module;
    }

    /** The bean a card type's data is read into; Object for a card without data, null for an unknown type. */
    static Type beanType(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case ModuleController.TYPE_SINGLE:
            case ModuleController.TYPE_DUAL:
            case ModuleController.TYPE_QUAD:
            case ModuleController.TYPE_PAIR:
            case ModuleController.TYPE_COVER_LIST:
            case ModuleController.TYPE_TASK_LIST:
            case ModuleController.TYPE_COVER_PAGER:
                return CoverListBean.class;
            case ModuleController.TYPE_BOTTOM_TEXT:
                return RBottomBean.class;
            case ModuleController.TYPE_BLANK:
                // Object marks a known card without data: parseCard keeps it but skips reading
                // "data".
                return Object.class;
            case ModuleController.TYPE_COMBO:
                // A TypeToken keeps the List's element type for Gson; with a raw List.class the
                // elements would come back as Gson's own maps, not ComboSingleBean.
                return new TypeToken<List<ComboSingleBean>>() {
                }.getType();
            case ModuleController.TYPE_BOOK_TITLE:
                return ComboBookTitleBean.class;
            case ModuleController.TYPE_AUTHOR:
                return AuthorTitleBean.class;
            case ModuleController.TYPE_WELFARE_PRIVILEGE:
                return WelfareLifePrivilegeTagBean.class;
            case ModuleController.TYPE_SINGLE_SLOT:
            case ModuleController.TYPE_DOUBLE_SLOT:
            case ModuleController.TYPE_TRIPLE_SLOT:
            case ModuleController.TYPE_QUAD_SLOT:
            case ModuleController.TYPE_IMAGE_GRID:
            case ModuleController.TYPE_SCROLL_IMAGE:
                return ScrollImageBean.class;
            case ModuleController.TYPE_SCALE_BANNER:
            case ModuleController.TYPE_SHELF_BANNER:
                return BannerBean.class;
            case ModuleController.TYPE_RANKING:
                return RankingsBean.class;
            case ModuleController.TYPE_SCROLL_TEXT:
                return AutoScrollTextBean.class;
            case ModuleController.TYPE_AUDIO:
                return CardAudioBean.class;
            case ModuleController.TYPE_COMBO2:
                return ComboBean.class;
            case ModuleController.TYPE_COMMENT:
                return CommentBean.DataBean.class;
            case ModuleController.TYPE_WELFARE_BANNER:
                return WelfareLifeBannerBean.class;
            case ModuleController.TYPE_RECEIVE_BOOK:
                return ReceiveBookBean.class;
            // Unknown types, and a null type, make parseCard drop the card, so a new type needs a
            // case here as well as in ModuleController.createModule.
            default:
                return null;
        }
    }
}
