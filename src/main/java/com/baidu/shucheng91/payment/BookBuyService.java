package com.baidu.shucheng91.payment;

import android.content.ContentValues;
import android.text.TextUtils;

import com.baidu.shucheng91.common.CheckBuyResultMessage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.image.NetRequest;
import com.baidu.shucheng91.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Asks the book service whether something can be bought (price, balance, offer) and buys it. The
 * service decides balance and ownership; these calls block, so they run off the main thread.
 * Result codes: the service's code for a check (0 to buy, 5 owned or free, 6 bought already), 5
 * for a buy that went through, -15 when the balance is short, -90 when no answer came.
 */
public class BookBuyService {

    public static final int CODE_NETWORK = -90;
    public static final int CODE_BALANCE_SHORT = -15;
    private static final int SERVICE_BALANCE_SHORT = 10004;

    private static final Gson GSON = new Gson();

    /** The check answer of url; resultCode -90 without an answer. */
    public static CheckBuyResultMessage checkBuy(String url) {
        CheckBuyResultMessage result = requestCheckBuy(url);
        return result != null ? result : new CheckBuyResultMessage(CODE_NETWORK);
    }

    /** The check (or order) answer of url, or null without an answer. */
    public static CheckBuyResultMessage requestCheckBuy(String url) {
        JsonObject envelope = fetch(url, null, null);
        if (envelope == null) {
            return null;
        }
        CheckBuyResultMessage result = read(envelope, CheckBuyResultMessage.class);
        int code = result.getCode();
        result.setResultCode(code == SERVICE_BALANCE_SHORT ? CODE_BALANCE_SHORT : code);
        return result;
    }

    /**
     * Buys what url names (the check's buy link); params, when given, are added to its query, and
     * the answer is kept in savePath when given. resultCode 5 when bought.
     */
    public static ResultMessage buy(String url, ContentValues params, String savePath, boolean fromCache) {
        JsonObject envelope = fetch(url, params, savePath);
        if (envelope == null) {
            return new ResultMessage(CODE_NETWORK);
        }
        ResultMessage result = read(envelope, ResultMessage.class);
        int code = result.getCode();
        result.setResultCode(code == 0 ? 5 : code == SERVICE_BALANCE_SHORT ? CODE_BALANCE_SHORT : code);
        return result;
    }

    private static <T extends ResultMessage> T read(JsonObject envelope, Class<T> cls) {
        JsonElement data = envelope.get("data");
        T result = GSON.fromJson(data != null && data.isJsonObject() ? data : new JsonObject(), cls);
        JsonElement code = envelope.get("code");
        result.setCode(code == null ? "-1" : code.getAsString());
        JsonElement msg = envelope.get("msg");
        result.setMessage(msg == null || msg.isJsonNull() ? null : msg.getAsString());
        return result;
    }

    private static JsonObject fetch(String url, ContentValues params, String savePath) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                url = Utils.addUrlParam(url, key, params.getAsString(key));
            }
        }
        String body = new NetRequest().request(NetRequest.RequestType.ACT, 7001, url, String.class);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        if (!TextUtils.isEmpty(savePath)) {
            save(body, savePath);
        }
        try {
            JsonElement json = new JsonParser().parse(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void save(String body, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The copy is only kept for later reading; the answer is used either way.
        }
    }

    /** Keeps the ids of the chapters bought for key (UserLoginCache) so the chapter list can mark them. */
    public static void preload(String key, boolean refresh) {
        UserLoginCache.putSet(key, new java.util.HashSet<>(getBoughtChapterIds(key, refresh)), true);
    }

    /** Forgets the bought sets kept by preload (they are read again on the next use). */
    public static void clear() {
        UserLoginCache.clear();
    }

    /** The ids of the book's chapters bought on this device (FavoriteChapterStore); the flag asks no server. */
    public static java.util.List<String> getBoughtChapterIds(String bookId, boolean refresh) {
        String ids = com.baidu.shucheng91.favorite.FavoriteChapterStore.getChapterIds(bookId);
        return ids.isEmpty() ? new java.util.ArrayList<String>() : java.util.Arrays.asList(ids.split(","));
    }
}
